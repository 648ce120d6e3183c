/*
 * Wraps a native color-analysis result held by the handle ptr; each getter passes ptr to a native
 * call and turns the returned int array into a TiltedRect or Color. The big-region count is not
 * fetched natively but assigned from outside, while small counts come from native code.
 */
package zallenix;

public class ZColorInfo 
{
	private long ptr;
	public static final int BIG_MAX_COUNT = 10;
    public static final int SMALL_MAX_COUNT = 6;

	public int nbigCount;

	public ZColorInfo()
	{
		ptr = create_ndk();
		nbigCount = 0;
	}

	/**
	 * Adopts an existing handle; nbigCount stays at its default of 0 until the caller assigns it.
	 */
	public ZColorInfo(long ptr_)
	{ ptr = ptr_; }

	public void release()
	{ release_ndk(ptr); }

	private native long create_ndk();
	private native void release_ndk(long ptr_);

    private native int[] getBigRegion_ndk(long ptr_, int bigIndex_);
    private native int[] getSmallRegion_ndk(long ptr_, int bigIndex_, int smallIndex_);
	private native int[] getBigColor_ndk(long ptr_, int bigIndex_);
	private native int[] getSmallColor_ndk(long ptr_, int bigIndex_, int smallIndex_);
	private native int getSmallCount_ndk(long ptr_, int bigIndex_);
	
	public TiltedRect getBigRegion(int idx_)
	{ 
		// Expects eight ints, an x,y pair per corner, as TiltedRect reads them.
		int[] pts = getBigRegion_ndk(ptr, idx_);
		return new TiltedRect(pts);
	}
	public TiltedRect getSmallRegion(int big_idx_, int small_idx_)
	{
		int[] pts = getSmallRegion_ndk(ptr, big_idx_, small_idx_);
		return new TiltedRect(pts);
	}
	
	public Color getBigColor(int idx_)
	{ 
		int[] col = getBigColor_ndk(ptr, idx_);
		return new Color(col);
	}
	public Color getSmallColor(int big_idx_, int small_idx_)
	{ 
		int[] col = getSmallColor_ndk(ptr, big_idx_, small_idx_);
		return new Color(col);
	}

	public int getBigCount()
	{ return nbigCount; }
	public int getSmallCount(int big_idx_)
	{ return getSmallCount_ndk(ptr, big_idx_); }

}
