/*
 * Mutable integer point with in-place setters, plus a shared pool of reusable instances that
 * callers take with lock and must give back with free when done.
 */
package com.jalrorel.sdk.external.gui;

class GUIPoint
{
    private static final Pool pool = new Pool();
	
	public int x = 0;
	public int y = 0;

	public GUIPoint()
	{
		super();
	}

	public GUIPoint(int x, int y)
	{
		super();
		set(x, y);
	}

	public GUIPoint(GUIPoint p)
	{
		super();
		set(p);
	}

	public GUIPoint(GUIRect r)
	{
		// Copies the rectangle's corner values, so later changes to the rectangle do not move this
		// point.
		this(r.point);
	}

	public void set(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void set(GUIPoint p)
	{
		this.x = p.x;
		this.y = p.y;
	}

	public void moveBy(int dx, int dy)
	{
		x += dx;
		y += dy;
	}

	public void moveBy(GUIPoint p)
	{
		moveBy(p.x, p.y);
	}

	public boolean equals(int x, int y)
	{
		return this.x == x && this.y == y;
	}

	public boolean equals(GUIPoint p)
	{
		return this.x == p.x && this.y == p.y;
	}
	
	@Override
	public String toString()
	{
		return "{POINT(" + x + ", " + y + ")}";
	}
	
	public static final Pool getPool() { return pool; }
	
	static final class Pool extends AbstractPool
	{   
		private Pool() { } 
	    
	    /**
	     * Lock cached instance of GUIPoint
	     */
	    public final synchronized GUIPoint lock()
	    {
	        return (GUIPoint)lockObject();
	    }

	    /**
	     * Free cached instance of GUIPoint
	     */
	    public final synchronized void free(GUIPoint p)
        {
    		// Zeroes the point before it goes back to the pool, so a reused instance carries no
    		// old coordinates.
    		p.set(0, 0);
            freeObject(p);
        }

	    @Override
	    protected Object createObject()
	    {
	        return new GUIPoint();
	    }
	}
}
