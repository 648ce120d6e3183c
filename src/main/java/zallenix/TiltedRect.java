/*
 * Stores a quadrilateral as four corner Points, built from eight flat coordinates or copied from
 * another rect's coordinates.
 */
package zallenix;

public class TiltedRect
{
	Point[] pts;

	public TiltedRect(int[] pointList)
	{
		pts = new Point[4];

		// pointList holds x,y pairs for the four corners
		for (int i = 0; i < 4; i++)
			pts[i] = new Point(pointList[i*2], pointList[i*2+1]);
	}

	public TiltedRect(TiltedRect src)
	{
		pts = new Point[4];
		for (int i = 0; i < 4; i++) {
			 pts[i] = new Point(src.pts[i].x, src.pts[i].y);
		}
	}
	/**
	 * Leaves all four corners null until assigned.
	 */
	public TiltedRect()
	{ pts = new Point[4]; }

	public Point getPoint(int idx_)
	{ return new Point(pts[idx_]); }
}
