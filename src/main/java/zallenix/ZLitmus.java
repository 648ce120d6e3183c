/*
 * Drives a native recognition engine from the zlitmus library; no native handle is kept in Java. A
 * caller creates the object, may set a data file, then runs process or process2 on image files,
 * and the region, color, gap and histogram getters fetch results through native calls. The mode
 * passed to the latest process call is remembered and decides how many big regions getColorInfo
 * reports. Flat int arrays from native code are unpacked into TiltedRect corners or RGB Color
 * triples.
 */
package zallenix;

public class ZLitmus
{
  public static final int SMALLBIG_5A5B = 0;
  public static final int SMALLBIG_5A4B = 1;
  public static final int BIG5          = 2;
  public static final int BIG10         = 3;
  public static final int SMALLBIG_5A5C = 4;
  public static final int U2            = 5;
  public static final int U10a          = 6;
  public static final int P5a	        = 7;
  public static final int P9	        = 8;
  public static final int U1	        = 9;
  public static final int U2ka	        = 10;
  public static final int O1	        = 11;
  
  /**
   * Defaults to 0, which equals SMALLBIG_5A5B, so getColorInfo called before any process run
   * reports five big regions.
   */
  private int _recog_mode;
  
  /**
   * Passed to native code as its ordinal, so reordering these constants changes the code the
   * native comparison receives.
   */
  public static enum HistCompareType {
	  HDT_correlation, HDT_chisquare, HDT_intersect, HDT_bhattacharyya
  };
  
  public ZLitmus()
  { create_ndk(); }

  public void release()
  { release_ndk(); }
  
  public boolean isLoaded()
  { return isLoaded_ndk(); }
  
  private native void create_ndk();
  private native void release_ndk();
  private native boolean isLoaded_ndk();
  
  public void setDataFile(String fileName, int recog_mode)
  { setDataFile_ndk(fileName, recog_mode); }
  
  private native void setDataFile_ndk(String fileName, int recog_mode);
  
  public boolean process(String fileName, int recog_mode)
  { 
	  boolean ret;
	  ret = process_ndk(fileName, recog_mode);
	  // Stored after the native call whether or not it succeeded.
	  _recog_mode= recog_mode;
	  return ret;
  }

  public boolean process2(String fileName, String fileName2, int recog_mode)
  { 
	  boolean ret;
	  ret = process2_ndk(fileName, fileName2, recog_mode);
	  _recog_mode= recog_mode;
	  return ret;
  }

  private native boolean process_ndk(String fileName, int recog_mode);
  private native boolean process2_ndk(String original, String placeholder, int recog_mode);

  public TiltedRect getTotalRegion()
  {
	  int[] pts = getTotalRegion_ndk();
	  return new TiltedRect(pts);
  }
  
  private native int[] getTotalRegion_ndk();
  
  // number of big regions depends on the recognition mode of the last process call
  public ZColorInfo getColorInfo()
  { 
	  ZColorInfo colinfo = new ZColorInfo(getColorInfo_ndk());
	  // Maps the mode to a big-region count; for example BIG10 gives 10 and U1 gives 2. A mode
	  // outside this chain leaves nbigCount at its default of 0.
	  if (_recog_mode == SMALLBIG_5A5B)
	  	colinfo.nbigCount = 5;
	  else if (_recog_mode == SMALLBIG_5A4B)
	  	colinfo.nbigCount = 5;
	  else if (_recog_mode == BIG5)
	  	colinfo.nbigCount = 5;
	  else if (_recog_mode == BIG10)
	  	colinfo.nbigCount = 10;
	  else if (_recog_mode == SMALLBIG_5A5C)
	  	colinfo.nbigCount = 5;
	  else if (_recog_mode == P5a)
	  	colinfo.nbigCount = 5;
	  else if (_recog_mode == U2)
	  	colinfo.nbigCount = 2;
	  else if (_recog_mode == U10a)
	  	colinfo.nbigCount = 10;
	  else if (_recog_mode == P9)
	  	colinfo.nbigCount = 9;
	  else if (_recog_mode == U1)
	  	colinfo.nbigCount = 2;
	  else if (_recog_mode == U2ka)
	  	colinfo.nbigCount = 3;
	  else if (_recog_mode == O1)
	  	colinfo.nbigCount = 2;

	  
	  return colinfo;
  }
  
  private native long getColorInfo_ndk();
  
  public Color[] getGapColors()
  {
	  int[] colors = getGapColors_ndk();
	  // Native output is packed as r,g,b triples, so integer division counts whole colors; 9 ints
	  // give 3 colors, and 7 give 2 with the last int ignored.
	  int nGap = colors.length/3;
	  Color[] res = new Color[nGap];
	  for (int i = 0; i < nGap; i++)
		  res[i] = new Color(colors[i*3], colors[i*3+1], colors[i*3+2]);
	  
	  return res;
  }
  
  private native int[] getGapColors_ndk();
  
  public Color[] extractBigGapColors(int big_idx)
  {
	  int[] colors = extractBigGapColors_ndk(big_idx);
	  int nGap = colors.length/3;
	  Color[] res = new Color[nGap];
	  for (int i = 0; i < nGap; i++)
		  res[i] = new Color(colors[i*3], colors[i*3+1], colors[i*3+2]);
	  
	  return res;
  }
  
  private native int[] extractBigGapColors_ndk(int big_idx);
  
  public Color[] extractSmallGapColors(int big_idx, int small_idx)
  {
	  int[] colors = extractSmallGapColors_ndk(big_idx, small_idx);
	  int nGap = colors.length/3;
	  Color[] res = new Color[nGap];
	  for (int i = 0; i < nGap; i++)
		  res[i] = new Color(colors[i*3], colors[i*3+1], colors[i*3+2]);
	  
	  return res;
  }
  
  private native int[] extractSmallGapColors_ndk(int big_idx, int small_idx);
  
  public float[] calcHistogramOfBig(int big_idx)
  { return calcHistogramOfBig_ndk(big_idx); }
  
  public float[] calcHistogramOfSmall(int big_idx, int small_idx)
  { return calcHistogramOfSmall_ndk(big_idx, small_idx); }
  
  public float compareHistogram(float[] ref_hist, float[] cur_hist, HistCompareType type)
  { return compareHistogram_ndk(ref_hist, cur_hist, type.ordinal(), ref_hist.length); }
  
  
  private native float[] calcHistogramOfBig_ndk(int big_idx);
  private native float[] calcHistogramOfSmall_ndk(int big_idx, int small_idx);
  private native float compareHistogram_ndk(float[] ref_hist, float[] cur_hist, int type, int dims);
  
  
  static {
	    // Runs once at class initialization, so the library is loaded before any native method of
	    // this class is called.
	    System.loadLibrary("zlitmus");
	  }
}
