/*
 * Axis-aligned integer rectangle made of a corner point and a size, with edge setters,
 * containment, intersection, clipping and growth, plus a pool of reusable instances. Right and
 * bottom are computed as corner plus size, and the tests treat those edges as inside.
 */
package com.jalrorel.sdk.external.gui;

class GUIRect
{ 
	private static final Pool pool = new Pool();

	/**
	 * Both members are final and are changed in place by the setters, so a rect never swaps them
	 * for new objects.
	 */
	public final GUIPoint point = new GUIPoint();
	public final GUISize  size = new GUISize();

	public GUIRect()
	{
		super();
	}
	
	public GUIRect(int x, int y, int width, int height)
	{
		super();
		set(x, y, width, height);
	}

	public GUIRect(GUIPoint p)
	{
		super();
		setPoint(p);
	}
	
	public GUIRect(GUIPoint p, GUISize s)
	{
		super();
		set(p, s);
	}
	
	public GUIRect(GUIRect r)
	{
		super();
		set(r);
	}

	public GUIRect(GUISize s)
	{
		super();
		setSize(s);
	}

	public void set(GUIRect r)
	{
		set(r.point, r.size);
	}
	
	public void set(GUIPoint p, GUISize s)
	{
		point.set(p);
		size.set(s);
	}
	
	public void set(int x, int y, int width, int height)
	{
		point.set(x, y);
		size.set(width, height);
	}
	
	public void setPoint(GUIPoint p)
	{
		point.set(p);
	}
	
	public void setSize(GUISize s)
	{
		size.set(s);
	}
	
	public boolean isEmpty()
	{
		return size.isEmpty();
	}
	
	public boolean equals(int x, int y, int width, int height)
	{
		return x == point.x && y == point.y && width == size.width && height == size.height;
	}
	
	public boolean equals(GUIRect r)
	{
		return equals(r.point.x, r.point.y, r.size.width, r.size.height);
	}

	public void setLeft(int left)
	{
		// Moves the left edge while the right edge stays fixed: x 10 with width 20 (right 30) and
		// setLeft(5) gives width 25, with the right edge still at 30.
		size.width += point.x-left;
		point.x = left;
	}

	public int getLeft()
	{
		return point.x;
	}

	public void setTop(int top)
	{
		size.height += point.y-top;
		point.y = top;
	}

	public int getTop()
	{
		return point.y;
	}

	public void setRight(int right)
	{
		// Unlike setLeft, only the width changes and the left edge stays put.
		size.width = right-point.x;
	}

	public int getRight()
	{
		return point.x+size.width;
	}

	public void setBottom(int bottom)
	{
		size.height = bottom-point.y;
	}

	public int getBottom()
	{
		return point.y+size.height;
	}

	public int getWidth()
	{
		return size.width;
	}

	public int getHeight()
	{
		return size.height;
	}

	public int getHCenter()
	{
		// Halves with a shift, which rounds down: width 5 gives an offset of 2.
		return point.x + (size.width >> 1);
	}

	public int getVCenter()
	{
		return point.y + (size.height >> 1);
	}

	/**
	 * Checks if given point is inside current rect.
	 * 
	 * @param p Point to check.
	 * @return <code>true</code> if this rect contains given point or <code>false</code> if not.
	 */
	public boolean contains(GUIPoint p)
	{
		// Inclusive at all four edges: (0,0,10,10) contains (10,10).
		return
			p.x >= point.x && 
			p.y >= point.y && 
			p.x<=getRight() &&
			p.y<=getBottom();
	}

	public boolean contains(GUIRect r)
	{
		return
			r.point.x >= point.x &&
			r.point.y >= point.y &&
			r.getRight()<=getRight() &&
			r.getBottom()<=getBottom();
	}

	public boolean intersects(GUIRect r)
	{
    	// Rects that only touch at an edge count as intersecting.
    	if (getRight() < r.point.x ||
    		point.x > r.getRight() ||
    		getBottom() < r.point.y ||
    		point.y > r.getBottom())
    	{
    		return false;
    	}
		return true;
	}
	
	public GUIRect clip(GUIRect r)
	{
		// Left is adjusted before right is tested, so the right check sees the updated width.
		if (point.x < r.point.x)
			setLeft(r.point.x);
		if (getRight() > r.getRight())
			setRight(r.getRight());
		if (point.y < r.point.y)
			setTop(r.point.y);
		if (getBottom() > r.getBottom())
			setBottom(r.getBottom());
		// A rect clipped to nothing keeps its corner but gets size 0 by 0.
		if (size.isEmpty())
			size.empty();
		return this;
	}
	
	public GUIRect expand(GUIRect r)
	{
		// An empty r leaves this rect unchanged.
		if (r.size.isEmpty())
			return this;
		if (point.x > r.point.x)
			setLeft(r.point.x);
		if (getRight() < r.getRight())
			setRight(r.getRight());
		if (point.y > r.point.y)
			setTop(r.point.y);
		if (getBottom() < r.getBottom())
			setBottom(r.getBottom());
		return this;
	}
	
	@Override
	public String toString()
	{
		return "{RECT:(" + point.x + "," + point.y + "," + size.width + "," + size.height + ")}";
	}
	
	public static final Pool getPool() { return pool; }
	
	static final class Pool extends AbstractPool
	{   
		private Pool() { } 
	    
	    /**
	     * Lock cached instance of GUIRect
	     */
	    public final synchronized GUIRect lock()
	    {
	        return (GUIRect)lockObject();
	    }

	    /**
	     * Free cached instance of GUIRect
	     */
	    public final synchronized void free(GUIRect r)
        {
    		// Resets the corner and size before the rect goes back to the pool.
    		r.set(0, 0, 0, 0);
            freeObject(r);
        }

	    @Override
	    protected Object createObject()
	    {
	        return new GUIRect();
	    }
	}
}
