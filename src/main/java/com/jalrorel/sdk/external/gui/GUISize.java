/*
 * Mutable integer width and height with emptiness and equality tests, plus a pool of reusable
 * instances handed out by lock and returned by free.
 */
package com.jalrorel.sdk.external.gui;

class GUISize
{
    private static final Pool pool = new Pool();
	
	public int width = 0;
	public int height = 0;

	public GUISize()
	{
		super();
	}

	public GUISize(int width, int height)
	{
		super();
		set(width, height);
	}

	public GUISize(GUISize s)
	{
		super();
		set(s);
	}

	public void set(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void set(GUISize s)
	{
		this.width = s.width;
		this.height = s.height;
	}

	boolean isEmpty()
	{
		// Either side at or below zero counts as empty, so (5,0) is empty although isZero is false
		// for it.
		return width <= 0 || height <= 0;
	}

	boolean isZero()
	{
		// True only when both sides are exactly zero.
		return width == 0 && height == 0;
	}

	int area()
	{
		return width * height;
	}

	void empty()
	{
		width = 0;
		height = 0;
	}

	boolean equals(int width, int height)
	{
		return this.width == width && this.height == height;
	}

	boolean equals(GUISize s)
	{
		return this.width == s.width && this.height == s.height;
	}

	@Override
	public String toString()
	{
        return "{GUISize (" + width + ", " + height + ")}";
	}
	
	public static final Pool getPool() { return pool; }
	
	static final class Pool extends AbstractPool
	{   
		private Pool() { } 
	    
	    /**
	     * Lock cached instance of GUISize
	     */
	    public final synchronized GUISize lock()
	    {
	        return (GUISize)lockObject();
	    }

	    /**
	     * Free cached instance of GUISize
	     */
	    public final synchronized void free(GUISize s)
        {
    		// Clears both fields before the instance goes back to the pool.
    		s.set(0, 0);
            freeObject(s);
        }

	    @Override
	    protected Object createObject()
	    {
	        return new GUISize();
	    }
	}
}
