/*
 * Holds an immutable left and top pixel position, both set once in the constructor.
 */
package common;

/**
 * A point in whole pixels.
 */
public class Point2D
{
	private final int left;
	private final int top;

	public Point2D(int left, int top)
	{
		this.left = left;
		this.top = top;
	}

	public int getLeft()
	{
		return left;
	}

	public int getTop()
	{
		return top;
	}
}
