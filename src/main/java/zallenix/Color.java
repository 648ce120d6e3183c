package zallenix;

public class Color
{
	public int r;
	public int g;
	public int b;

	// rgb holds r, g, b in that order
	public Color(int[] rgb)
	{ this(rgb[0], rgb[1], rgb[2]); }

	public Color(int r_, int g_, int b_)
	{ r = r_; g = g_; b = b_; }
}
