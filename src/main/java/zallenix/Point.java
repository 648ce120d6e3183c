/*
 * Mutable integer coordinate pair; the copy constructor makes an independent copy.
 */
package zallenix;

public class Point
{
	public int x;
	public int y;

	public Point(int x_, int y_)
	{ x = x_; y = y_; }

	public Point(Point src)
	{ x = src.x; y = src.y; }

	public int getx()
	{ return x; }

	public int gety()
	{ return y; }
}
