/*
 * Lays out widgets by wrapping each one in a GUILayoutItem cell that holds per-side border flags,
 * a border width and fit/expand flags; box, flex-grid and uniform-grid subclasses then position
 * and size those cells. Relayout is lazy: adding, removing or resizing content calls
 * scheduleDeepRelayout, which sets shouldLayout here and walks up through the enclosing item to
 * every outer layout. Action 19 (and 20 and 52 on wrapped widgets) is hooked so such changes also
 * schedule relayout. layoutChildren then runs layoutYourself and pushes the result into the parent
 * via resizeParentToFit. Sizes flow upward through getOptimalSize and downward through getMinSize
 * taken from the parent.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class GUILayout extends GUIWidget
{
	/**
	 * Fit bits: bit 0 is VERT and bit 1 is HORZ, and BOTH is their union, so (flags & FIT_BOTH)
	 * always yields one of these four values.
	 */
	public static final int GUI_LAYOUT_FIT_NONE		= 0x0;
	public static final int GUI_LAYOUT_FIT_VERT		= 0x1;
	public static final int GUI_LAYOUT_FIT_HORZ		= 0x2;
	public static final int GUI_LAYOUT_FIT_BOTH		= 0x3;
	
    /**
     * Item flag bits sit above the low byte, so they can be OR-ed with the fit bits and the 0xc
     * bits read by GUILayoutItem.layoutChildren; each set border bit adds the item's border once
     * on that side.
     */
    public static final int GUI_LAYOUT_BORDER_LEFT	   = 0x100;
    public static final int GUI_LAYOUT_BORDER_RIGHT	   = 0x200;
    public static final int GUI_LAYOUT_BORDER_TOP	   = 0x400;
    public static final int GUI_LAYOUT_BORDER_BOTTOM   = 0x800;
    public static final int GUI_LAYOUT_EXPAND          = 0x1000;
    public static final int GUI_LAYOUT_SHAPED          = 0x2000;
	
    /**
     * Copied into every item by addItem; a value of 1 makes GUILayoutItem.draw paint outlines.
     */
    protected int showBorder;
    /**
     * Dirty flag: set by scheduleDeepRelayout or a forced relayoutChildren, and cleared at the
     * start of layoutChildren.
     */
    protected boolean shouldLayout;
    /**
     * Selects how resizeParentToFit mixes this layout's own size with the parent's size;
     * GUIFlexGridLayout.getOptimalSize also reads its bits.
     */
    protected int parentFitType;

    /**
     * One shared instance, so the same callback object is registered on this layout and chained
     * onto the parent.
     */
    final GUIAction.GUIActionCallback callback_onResizeStub = new GUIAction.GUIActionCallback()
	{
		public boolean invoke(GUIAction action) { return onResizeStub(action); }
    };

	/**
	 * Marks the layout transparent to clicks and drags and registers the resize stub for action
	 * 19; shouldLayout ends up true, so the first layoutChildren call does real work.
	 */
	public GUILayout(int drawIndex)
	{
		super(drawIndex);
		setTransparentForClicks(true);
		setTransparentForDrag(true);
		
		showBorder = 0;
		shouldLayout = false;
		parentFitType = GUI_LAYOUT_FIT_BOTH;
		shouldLayout = true;
		
		setAction(19, 0, 0, null, callback_onResizeStub);
	}
	
	/**
	 * Chains the resize stub onto the parent's action 19. onResizeStub then resolves the layout as
	 * the parent's child at index 0, so this layout has to be that first child.
	 */
	void setParent(GUIWidget parent)
	{
		parent.chainAction(19, 0, 0, null, callback_onResizeStub);
	}
	
    /**
     * Walks backwards so each removal does not shift the indices still to be visited; with destroy
     * set, each removed item also gets destroyWithChildren.
     */
    void removeAllChildren(boolean destroy)
    {
    	Vector children = getChildren(0);
    	children.size();
    	int L = children.size();
        for (int i=L-1;i>=0;i--) {
        	GUIWidget w = (GUIWidget)children.elementAt(i);
        	removeChild(w);
        	if (destroy){
        		w.destroyWithChildren();
        	}
        }
    }

    /**
     * The index counts items in list 0. A spacer item that wraps no widget yields null, because
     * getChild finds its list 1 empty.
     */
    GUIWidget getChildAt(int index)
	{
    	GUILayoutItem lychild = (GUILayoutItem)getChildren(0).elementAt(index);
		return lychild.getChild();
	}
    
	public int getChildrenCount()
	{
		return getChildren(0).size();
	}
	
    /**
     * Removes the item itself, which removeChild passes on unchanged because it is already a
     * GUILayoutItem.
     */
    void removeChildAt(int index)
	{
		Vector children = getChildren(0);
		GUIWidget widget = (GUIWidget)children.elementAt(index);
		removeChild(widget);
	}

    /**
     * Accepts either an item or the widget it wraps; a wrapped widget is swapped for its item by
     * scanning every cell. A widget matching no cell is handed to the superclass unchanged. Every
     * removal schedules a relayout.
     */
    void removeChild(GUIWidget child)
	{
    	if (!(child instanceof GUILayoutItem)) {
    		int n = getChildrenCount();
        	for(int i=0;i<n;i++){
        		if (child==getChildAt(i)){
        			Vector v = getChildren(0);
        			child = (GUIWidget)v.elementAt(i);
        		}
        	}
    	}
    	
    	super.removeChild(child);
    	scheduleDeepRelayout();
	}

    /**
     * Does nothing while live is false. The target is the activated widget if it is a layout;
     * otherwise it is that widget's child at index 0 across lists 0, 1 and 2. getChild throws
     * IllegalArgumentException if the widget has no children, and the cast fails if that child is
     * not a layout. The return value is always true.
     */
    boolean onResizeStub(GUIAction a)
	{
		if (!live)
			return true;
		
		GUILayout layout;
		if (a.getActivatedWidget() instanceof GUILayout)
			layout = (GUILayout)a.getActivatedWidget();
		else	
			layout = (GUILayout)getChild(a.getActivatedWidget(), 0);
		
		if (layout == null)
			return true;
	
		layout.scheduleDeepRelayout();
	
		return true;
	}

    boolean isClassNameW(String name)
	{
		return ("GUILayout".equals(name));
	}

	/**
	 * Affects only items added afterwards, since addItem copies the value at insertion time.
	 */
	void setShowBorder(boolean show)
	{
		showBorder = (show ? 1 : 0);
	}

	void addChildToFront(GUIWidget child, int flags, int border)
	{
		addChild(child, flags, border, false);
	}

    public void addChild(GUIWidget child, int flags, int border)
    {
        addChild(child, flags, border, true);
    }
	
    /**
     * A child whose min size has a zero dimension gets its current size (after updateAnimations
     * when it fits its background) as its min size, so cells never start from 0. For example, min
     * 0x0 and size 40x10 give min 40x10. sz comes from the pool and goes back to it at the end.
     */
    public void addChild(GUIWidget child, int flags, int border, boolean back)
	{
		GUISize sz = GUISize.getPool().lock();
		
		if ((child.getMinSize().width==0) || (child.getMinSize().height==0))
        {
			if (child.getFitBackground())
				child.updateAnimations();
			child.getSize(sz);
			
			child.setMinSize(sz);
        }
		
		GUILayoutItem lychild = new GUILayoutItem();
		lychild.addChild(child);
		lychild.setFlags(flags);
		lychild.setBorder(border);
		
        addItem(lychild, back);

        GUISize.getPool().free(sz);
	}

    /**
     * A 0x0 size gives an item with no widget at all; a non-zero size wraps a plain GUIWidget of
     * that size. An empty item reports 0x0 from getOptimalSize and only its borders as min size.
     */
    public void addSpacer(GUISize size, int flags, int border)
	{
		GUILayoutItem lychild = new GUILayoutItem();
		if ((size.width!=0) || (size.height!=0))
		{
			GUIWidget child = new GUIWidget();
			child.setSize(size);
			lychild.addChild(child);
		}
		lychild.setFlags(flags);
		lychild.setBorder(border);
	
		addItem(lychild);
	}

    void addItem(GUILayoutItem itm)
	{
		addItem(itm, true);
	}
	
    /**
     * addChild puts the item at the end of list 0. For front insertion it is moved to index 0,
     * which makes it first in layout order for every subclass.
     */
    void addItem(GUILayoutItem itm, boolean back)
	{
		itm.setShowBorder(showBorder);
		addChild(itm);
	
		//Reorder list items
		if (!back)
		{
			Vector children = getChildren(0);
			children.removeElement(itm);
			children.insertElementAt(itm, 0);
		}
	
		scheduleDeepRelayout();
	}

    /**
     * The min size comes from the parent, not from content. It is 0x0 without a parent, otherwise
     * the parent's min size. When the parent, or the grandparent for an intermediate wrapper, is
     * an EXPAND item, the item's inner size is used instead. Example: an item of 100x50 with left
     * and right borders of 5 gives 90x50.
     */
    public GUISize getMinSize()
	{
		GUISize sz = new GUISize();
	
		if ((m_parent==null))
			return sz;
	
		sz = m_parent.getMinSize();
	
		if ((m_parent instanceof GUILayoutItem))
		{
			GUILayoutItem lyp = (GUILayoutItem)m_parent;
			if ((lyp.getFlags() & GUI_LAYOUT_EXPAND)!=0)
				sz = lyp.getSizeWOBorder();
		} else
		if ((m_parent.m_parent!=null) && (m_parent.m_parent instanceof GUILayoutItem))
		{
			GUILayoutItem lyp = (GUILayoutItem)m_parent.m_parent;
			if ((lyp.getFlags() & GUI_LAYOUT_EXPAND)!=0)
				sz = lyp.getSizeWOBorder();
		}
	
		return sz;
	}

    /**
     * Starts from the size layoutYourself just set. FIT_NONE takes the parent size whole, FIT_VERT
     * takes the parent width, FIT_HORZ takes the parent height, and BOTH keeps its own size; the
     * result is then raised to the min size. Example: own 120x80, parent 200x60 and FIT_VERT give
     * 200x80.
     */
    private void resizeParentToFit()
	{
		if ((m_parent==null))
			return;
	
		GUISize sz = GUISize.getPool().lock();
	
		getSize(sz);
	
		GUISize cellsize = getMinSize();
		GUISize parentres = getParentSize();
	
		switch(parentFitType)
		{
		case GUI_LAYOUT_FIT_NONE:
			sz.set(parentres);
			break;
		case GUI_LAYOUT_FIT_VERT:
			sz.width = parentres.width;
			break;
		case GUI_LAYOUT_FIT_HORZ:
			sz.height = parentres.height;
			break;
		case GUI_LAYOUT_FIT_BOTH:
			break;
		}
	
		if (sz.width < cellsize.width)
			sz.width = cellsize.width;
		if (sz.height < cellsize.height)
			sz.height = cellsize.height;
	
		// An item parent is written only when it has EXPAND, and then via setSizeWOBorder, which
		// adds the borders back. Any other parent is sized directly after its background fit is
		// switched off.
		if ((m_parent instanceof GUILayoutItem))
		{
			GUILayoutItem lyp = (GUILayoutItem)m_parent;
			if ((lyp.getFlags() & GUI_LAYOUT_EXPAND)!=0)
				lyp.setSizeWOBorder(sz);
		} else
		{
			if (m_parent.getFitBackground())
				m_parent.setFitBackground(false);
			m_parent.setSize(sz);
		}
		
		GUISize.getPool().free(sz);
	}

    /**
     * Takes the per-axis maximum of every item's optimal size, or 0x0 with no items. Example:
     * items of 30x10 and 20x25 give 30x25.
     */
    GUISize getMinCellSize()
	{
		int i;
		Vector children = getChildren(0);
		int L = children.size();
		
		GUISize res = new GUISize(0,0);
		for (i=0;i<L;i++)
		{
			GUILayoutItem lychild = (GUILayoutItem)children.elementAt(i);

			GUISize sz = lychild.getOptimalSize();
			if (res.width<sz.width)
				res.width = sz.width;
			if (res.height<sz.height)
				res.height = sz.height;
		}
	
		return res;
	}

    /**
     * The flag is cleared before any work is done. A layout with no items keeps its current size.
     * The order matters: layoutYourself sets this layout's size, and resizeParentToFit reads it.
     */
    public void layoutChildren()
	{
		if (!shouldLayout)
			return;
	
		shouldLayout = false;
	
		if (getChildrenCount()==0)
			return;
	
		layoutYourself();
		resizeParentToFit();
	}

    /**
     * Gives the room this layout may grow into. Under a non-expanding item that room is the
     * layout's own size, so nothing grows. Under an expanding item, or a wrapper inside one, it is
     * that item's inner size; otherwise it is the plain parent size.
     */
    GUISize getParentSize()
	{
		GUISize res = new GUISize();
	
		if ((m_parent==null))
			return res;
	
		m_parent.getSize(res);
	
		if ((m_parent instanceof GUILayoutItem))
		{
			GUILayoutItem lyp = (GUILayoutItem)m_parent;
			if ((lyp.getFlags() & GUI_LAYOUT_EXPAND)!=0)
				res =  lyp.getSizeWOBorder();
			else
				getSize(res);
		} else
		if ((m_parent.m_parent!=null) && (m_parent.m_parent instanceof GUILayoutItem))
		{
			GUILayoutItem lyp = (GUILayoutItem)m_parent.m_parent;
			if ((lyp.getFlags() & GUI_LAYOUT_EXPAND)!=0)
				res =  lyp.getSizeWOBorder();
		}
	
		return res;
	}

    /**
     * Marks this layout dirty and forwards to the enclosing item (parent, or grandparent through a
     * wrapper). The item then forwards to its own parent layout, so the flag reaches each layout
     * up the chain.
     */
    void scheduleDeepRelayout()
	{
		shouldLayout = true;

		if ((m_parent!=null) && (m_parent instanceof GUILayoutItem))
			((GUILayoutItem)m_parent).scheduleDeepRelayout();
		else if ((m_parent!=null) && ((m_parent.m_parent!=null)) &&
				(m_parent.m_parent instanceof GUILayoutItem))
			((GUILayoutItem)m_parent.m_parent).scheduleDeepRelayout();
	}
	
    void setParentFitType(int fitType)
	{
		parentFitType = fitType;
	}
	
    public  abstract void layoutYourself();
    public  abstract GUISize getOptimalSize();

    /**
     * Forcing sets shouldLayout, so the next layoutChildren runs even if nothing was scheduled.
     */
    public void relayoutChildren(boolean forceLayout, boolean recursive)
	{
		if (forceLayout)
		{
			shouldLayout = true;
		}
		super.relayoutChildren(forceLayout, recursive);
	}

    
    /**
     * Counts children across lists 0, 1 and 2, and getChild indexes them as one concatenated list.
     * Example: list sizes 2, 1 and 3 with n=4 give n=2 after list 0, then n=1 after list 1, so the
     * result is element 1 of list 2.
     */
    private static int getChildrenCount(GUIWidget w)
	{
		return w.getChildren(0).size() + w.getChildren(1).size() + w.getChildren(2).size();
	}

	private static GUIWidget getChild(GUIWidget w, int n)
	{
		if ((n < 0) || (n >= getChildrenCount(w)))
			throw new IllegalArgumentException();
		
		Vector children = w.getChildren(0);
		
		if (n < children.size())
			return (GUIWidget)children.elementAt(n);
		
		n -= children.size();
		
		children = w.getChildren(1);
		
		if (n < children.size())
			return (GUIWidget)children.elementAt(n);
		
		n -= children.size();
		
		children = w.getChildren(2);
		
		return (GUIWidget)children.elementAt(n);		
	}
	
    
	/**
	 * Uses orientation 0 for a horizontal row; any other value gives a vertical column.
	 */
	static class GUIBoxLayout extends GUILayout
	{
		protected int orientation;
				
		public GUIBoxLayout(int drawIndex)
		{
			super(drawIndex);
			orientation = 0;
		}
		
	    void setOrientation(int orient)
		{
			orientation = orient;
		}
		
		public void layoutYourself()
		{
			if (orientation == 0)
				layoutHorizontally();
			else
				layoutVertically();
		}
		
	    /**
	     * Every cell gets the same size: the largest optimal size, stretched so the L cells
	     * together fill the min size along the main axis and at least the min size across it.
	     * Example: a horizontal row of 3 items, widest 30, min width 150, gives 90 < 150, so the
	     * width becomes 50. It needs at least one item, which layoutChildren ensures.
	     */
	    GUISize getCellSize()
		{
			GUISize res = getMinCellSize();
			GUISize sz = getMinSize();
			Vector children = getChildren(0);
			int L = children.size();
		
			if (orientation == 0)
			{
				if (res.width*L < sz.width)
					res.width = sz.width/L;
				if (res.height<sz.height)
					res.height = sz.height;
			}
			else
			{
				if (res.width < sz.width)
					res.width = sz.width;
	
				if (res.height*L < sz.height)
					res.height = sz.height/L;
			}
	
			return res;
		}
		
	    /**
	     * Hidden items are skipped without advancing cx, yet the cell size still counts them. The
	     * layout's size is the visible extent or the min size, whichever is larger. Example: 3
	     * visible cells 50 wide give a width of 150.
	     */
	    void layoutHorizontally()
		{
			int i;
			int cx = 0;
			Vector children = getChildren(0);
			int L = children.size();
			GUISize cellsize = getCellSize();
	
			for (i=0;i<L;i++)
			{
				GUILayoutItem lychild = (GUILayoutItem)(children.elementAt(i));
				
				if (!(lychild.getChild().getVisible()))
				{
					continue;
				}
	
				lychild.setPosition(new GUIPoint(cx, 0));
				lychild.setSize(cellsize);
	
				cx += cellsize.width;
			}
	
			GUISize sz = getMinSize();
			int cy = cellsize.height;
			if (cx < sz.width)	cx = sz.width;
			if (cy < sz.height) 	cy = sz.height;
			setSize(new GUISize(cx, cy));
		}
		
	    /**
	     * Mirrors layoutHorizontally, stacking cells downward instead.
	     */
	    void layoutVertically()
		{
			int i;
			int cy = 0;
			Vector children = getChildren(0);
			int L = children.size();
			GUISize cellsize = getCellSize();
	
			for (i=0;i<L;i++)
			{
				GUILayoutItem lychild = (GUILayoutItem)children.elementAt(i);
	
				if (!(lychild.getChild().getVisible()))
				{
					continue;
				}
	
				lychild.setPosition(new GUIPoint(0, cy));
				lychild.setSize(cellsize);
	
				cy += cellsize.height;
			}
	
			GUISize sz = getMinSize();
			int cx = cellsize.width;
			if (cx < sz.width)	cx = sz.width;
			if (cy < sz.height) 	cy = sz.height;
			setSize(new GUISize(cx, cy));
		}
		
	    /**
	     * Uses the largest cell times the item count on the main axis, clamped to the parent's min
	     * size; m_parent must be set. Example: 4 vertical items with a largest cell of 25x12 give
	     * 25x48.
	     */
	    public GUISize getOptimalSize()
		{
			GUISize res = getMinCellSize();
			Vector children = getChildren(0);
			int L = children.size();
	
			if (orientation == 0)
				res.width *= L;
			else
				res.height *= L;
	
			GUISize parentmin = m_parent.getMinSize();
			if (res.width < parentmin.width) 	res.width = parentmin.width;
			if (res.height < parentmin.height) 	res.height = parentmin.height;
			
			return res;
		}
	}

	
	/**
	 * Rows and columns take the size of their largest item rather than one shared cell, and
	 * growable rows or columns take any spare parent space.
	 */
	static class GUIFlexGridLayout extends GUILayout
	{
		
	    /**
	     * Cached arrays reused while their length still matches, so each call overwrites the array
	     * returned by the previous call.
	     */
	    protected int[] cols;
	    protected int[] rows;
	    /**
	     * Indices of the columns and rows that receive spare space; indices not below the count
	     * are ignored.
	     */
	    protected int[] colsGrowable;
	    protected int[] rowsGrowable;
	    protected int colsFixed;
	    protected int rowsFixed;
	    protected int hgap;
	    protected int vgap;

		GUIFlexGridLayout(int drawIndex)
		{
			super(drawIndex);
            	this.colsFixed = 0;
            	this.rowsFixed = 0;
            	this.hgap = 0;
            	this.vgap = 0;
		}
		
	    void setColumnsCount(int n)
		{
			colsFixed = n;
		}
		
	    void setRowsCount(int n)
		{
			rowsFixed = n;
		}
	
	    void setGrowableColumns(int[] cols)
		{
			colsGrowable = cols;
		}
		public void setGrowableRows(int[] rows)
		{
			rowsGrowable = rows;
		}	
	
	    void setHGap(int hgap)
		{
			this.hgap = hgap;
		}
		
	    void setVGap(int vgap)
		{
			this.vgap = vgap;
		}
		
	    /**
	     * Fills h[0] with the column count, h[1] with the row count, h[2] with the index step
	     * between columns and h[3] with the step between rows. A fixed column count gives
	     * row-major order and a fixed row count gives column-major order. Example: colsFixed=3 and
	     * 7 items give 3 columns, 7/3=2 rows raised to 3, and item index row*3+col. With items
	     * present, the else branch divides by rowsFixed, so one of the counts must be positive.
	     */
	    void getGridHints(int h[])
		{
			int L = getChildren(0).size();
	
			if (colsFixed > 0)
			{
				if (L <= colsFixed)
				{
					h[3] = L;
					h[0] = L;
					h[2] = 1;
					h[1] = 1;
				}
				else 
				{
					h[3] = colsFixed;
					h[0] = colsFixed;
					h[2] = 1;
					h[1] = L/colsFixed;
					if (colsFixed*h[1]<L)
						h[1]++;
				}
			}
			else
			{
				if (L <= rowsFixed)
				{
					h[2] = L;
					h[1] = L;
					h[3] = 1;
					h[0] = 1;
				}
				else 
				{
					h[2] = rowsFixed;
					h[1] = rowsFixed;
					h[3] = 1;
					h[0] = L/rowsFixed;
					if (rowsFixed*h[0]<L)
						h[0]++;
				}
			}
		}

		/**
		 * Gives each column the width of its widest item, stopping at the item count when the last
		 * row or column is only partly filled.
		 */
		int[] getMinColumns()
		{
			int h[] = new int[]{0, 0, 0, 0};
			getGridHints(h);
	
			int i, j;
			int col;
			int idx;
			Vector children = getChildren(0);
			int L = children.size();
	
			if ((cols==null) || (cols.length!=h[0]))
			{
				cols = new int[h[0]];
			}
	
			for (i=0;i<h[0];i++)
			{
				col = 0;
				idx = i*h[2];
				for (j=0;(j<h[1]) && (idx<L);j++)
				{
					GUISize sz = ((GUILayoutItem)children.elementAt(idx)).getOptimalSize();
					if (col<sz.width)
						col = sz.width;
					idx += h[3];
				}
	
				cols[i] = col;
			}
	
			return cols;
		}
		
	    /**
	     * Adds gaps only between columns. If the parent is wider, the surplus is split evenly
	     * among the valid growable columns, dropping the remainder. Example: mins 40 and 60 with
	     * hgap 4 total 104; a parent width of 150 leaves 46, so growable {1} gives 106, and {0,1}
	     * adds 23 to each. It edits the cached cols array in place.
	     */
	    int[] getColumns()
	    	{
			int h[] = getMinColumns();
			int i;
	
			int sz = 0;
			for (i=0;i<h.length;i++)
				sz += h[i] + hgap;
			if (h.length > 0)
				sz -= hgap;
	
			GUISize res = getParentSize();
			if (sz < res.width)
			{
				sz = res.width-sz;
				if (colsGrowable != null)
				{
					int L = colsGrowable.length;
					int M = 0;
					for(i=0;i<L;i++)
						if (h.length > colsGrowable[i])
							M++;
	
					for(i=0;(i<L) && (M>0);i++)
					{
						if (h.length > colsGrowable[i])
							h[colsGrowable[i]] += sz/M;
					}
				}
			}
	
			return h;
			}
	
	    /**
	     * Gives each row the height of its tallest item, stepping through the same index pattern
	     * as getMinColumns with the axes swapped.
	     */
	    int[] getMinRows()
		{
			int h[] = new int[]{0, 0, 0, 0};
			getGridHints(h);
	
			int i, j;
			int row;
			int idx;
			Vector children = getChildren(0);
			int L = children.size();
	
			if ((rows==null) || (rows.length!=h[1]))
			{
				rows = new int[h[1]];
			}
	
			for (i=0;i<h[1];i++)
			{
				row = 0;
				idx = i*h[3];
				for (j=0;(j<h[0]) && (idx<L);j++)
				{
					GUISize sz = ((GUILayoutItem)children.elementAt(idx)).getOptimalSize();
					if (row<sz.height)
						row = sz.height;
					idx += h[2];
				}
	
				rows[i] = row;
			}
			return rows;
		}
		
	    /**
	     * Same surplus split as getColumns, using the parent height, vgap and the growable rows.
	     */
	    int[] getRows()
		{
			int h[] = getMinRows();
			int i;
	
			int sz = 0;
			for (i=0;i<h.length;i++)
				sz += h[i] + vgap;
			if (h.length > 0)
				sz -= vgap;
	
			GUISize res = getParentSize();
			if (sz < res.height)
			{
				sz = res.height-sz;
				if (rowsGrowable != null)
				{
					int L = rowsGrowable.length;
					int M = 0;
					for(i=0;i<L;i++)
						if (h.length > rowsGrowable[i])
							M++;
	
					for(i=0;(i<L) && (M>0);i++)
					{
						if (h.length > rowsGrowable[i])
							h[rowsGrowable[i]] += sz/M;
					}
				}
			}
	
			return h;
		}
	
		/**
		 * Places each item at the running column and row offsets with that column's width and that
		 * row's height; hidden items are not skipped. The layout's size is the sum of columns and
		 * rows plus the gaps between them, raised to the min size.
		 */
		public void layoutYourself()
		{
			int h[] = getColumns();
			int v[] = getRows();
			int i, j;
			int cx = 0;
			int cy;
			int idx;
			int maxcx;
			int maxcy;
	
			int horzHints[] = new int[]{0, 0, 0, 0};
			getGridHints(horzHints);
	
			Vector children = getChildren(0);
			int L = children.size();

			for (i=0;i<horzHints[0];i++)
			{
				cy = 0;
				idx = horzHints[2]*i;
				for (j=0;(j<horzHints[1]) && (idx<L);j++)
				{
					GUILayoutItem lychild = (GUILayoutItem)getChildren(0).elementAt(idx);
	
					lychild.setBounds(new GUIRect(cx, cy, h[i], v[j]));
	
					idx += horzHints[3];
					cy += v[j] + vgap;
				}
	
				cx += h[i] + hgap;
			}
	
			maxcx = 0;
			for (i=0;i<h.length;i++)
				maxcx += h[i] + hgap;
			if (h.length > 0)
				maxcx -= hgap;
	
			maxcy = 0;
			for (i=0;i<v.length;i++)
				maxcy += v[i] + vgap;
			if (v.length > 0)
				maxcy -= vgap;
	
			GUISize sz = getMinSize();
			if (maxcx < sz.width)
				maxcx = sz.width;
			if (maxcy < sz.height)
				maxcy = sz.height;
	
			setSize(new GUISize(maxcx, maxcy));
		}
		
	    /**
	     * Only axes whose fit bit is set in parentFitType report content size; the other axis
	     * stays 0 until it is raised to the parent's min size. Example: FIT_HORZ gives columns
	     * plus gaps for width, while height comes from the parent's min size.
	     */
	    public GUISize getOptimalSize()
		{
			int h[] = getMinColumns();
			int v[] = getMinRows();
			int i;
	
			GUISize res = new GUISize();
			if ((parentFitType & GUI_LAYOUT_FIT_HORZ)!=0)
			{
				for (i=0;i<h.length;i++)
				res.width += h[i] + hgap;
				if (h.length!=0)
					res.width -= hgap;
			}
	
			if ((parentFitType & GUI_LAYOUT_FIT_VERT)!=0)
			{
				for (i=0;i<v.length;i++)
					res.height += v[i] + vgap;
				if (v.length!=0)
					res.height -= vgap;
			}
	
			GUISize parentmin = m_parent.getMinSize();
			if (res.width < parentmin.width) 	res.width = parentmin.width;
			if (res.height <parentmin.height)	res.height = parentmin.height;
			
			return res;
		}
		
	    int[] getGrowableColumns()
		{
			return colsGrowable;
		}
		
	    int[] getGrowableRows()
		{
			return rowsGrowable;
		}

	}

	
	/**
	 * Gives all cells one size, stretched so the grid fills the min size.
	 */
	static class GUIGridLayout extends GUILayout
	{
		protected int colsFixed;
		protected int rowsFixed;
		protected int hgap;
		protected int vgap;

		GUIGridLayout(int drawIndex)
		{
			super(drawIndex);
			this.colsFixed = 0;
			this.rowsFixed = 0;
			this.hgap = 0;
			this.vgap = 0;
		}
		
		void setColumnsCount(int n)
		{
			colsFixed = n;
		}
		
		void setRowsCount(int n)
		{
			rowsFixed = n;
		}
		
	    void setHGap(int hgap)
		{
			this.hgap = hgap;
		}
	    
		void setVGap(int vgap)
		{
			this.vgap = vgap;
		}
		
		/**
		 * Same hint layout as GUIFlexGridLayout.getGridHints: h[0] columns, h[1] rows, h[2] column
		 * step and h[3] row step.
		 */
		void getGridHints(int h[])
		{
			int L = getChildren(0).size();
			
			if (colsFixed > 0)
			{
				if (L <= colsFixed)
				{
					h[3] = L;
					h[0] = L;
					h[2] = 1;
					h[1] = 1;
				}
				else 
				{
					h[3] = colsFixed;
					h[0] = colsFixed;
					h[2] = 1;
					h[1] = L/colsFixed;
					if (colsFixed*h[1]<L)
						h[1]++;
				}
			}
			else
			{
				if (L <= rowsFixed)
				{
					h[2] = L;
					h[1] = L;
					h[3] = 1;
					h[0] = 1;
				}
				else 
				{
					h[2] = rowsFixed;
					h[1] = rowsFixed;
					h[3] = 1;
					h[0] = L/rowsFixed;
					if (rowsFixed*h[0]<L)
						h[0]++;
				}
			}
		}
		
		/**
		 * Example: 3 columns, hgap 2, widest cell 20 and min width 100 give 64 < 100, so the width
		 * becomes (100-4)/3 = 32. The clamps cover a min size smaller than the gaps.
		 */
		GUISize getCellSize()
		{
			GUISize res = getMinCellSize();
			GUISize sz = getMinSize();
			int h[] = new int[] { 0, 0, 0, 0 };
	
			getGridHints(h);
			if ((h[0] > 0) && (h[1] > 0)) {
				if ((res.width*h[0] + hgap*(h[0]-1)) < sz.width)
					res.width = (sz.width - hgap*(h[0]-1))/h[0];
				if ((res.height*h[1] + vgap*(h[1]-1))   < sz.height)
					res.height = (sz.height - vgap*(h[1]-1))/h[1];
			}
	
			if (res.width < 0)	res.width = 0;
			if (res.height<0)	res.height = 0;
	
			return res;
		}
		
		/**
		 * Advances by cell size plus gap on each axis. The final size counts h[0] cells and h[1]
		 * rows with gaps only between them, raised to the min size.
		 */
		public void layoutYourself()
		{
			GUISize cellsize = getCellSize();
			int h[] = {0, 0, 0, 0};
	
			getGridHints(h);
	
			Vector children = getChildren(0);
			int L = children.size();
	
			int cx = 0;
			for (int i=0;i<h[0];i++){
				int cy = 0;
				int idx = h[2]*i;
				for(int j=0;(j<h[1]) && (idx<L);j++){
					GUILayoutItem lychild = (GUILayoutItem)children.elementAt(idx);
	
					lychild.setPosition(new GUIPoint(cx, cy));
					lychild.setSize(cellsize);
	
					idx += h[3];
					cy += cellsize.height + vgap;
				}

				cx += cellsize.width+hgap;
			}
	
			GUISize parentmin = getMinSize();
			int maxcx = h[0]*cellsize.width + (h[0]-1)*hgap;
			int maxcy = h[1]*cellsize.height + (h[1]-1)*vgap;
	
			if (maxcx < parentmin.width)
				maxcx = parentmin.width;
			if (maxcy < parentmin.height)
				maxcy = parentmin.height;
	
			setSize(new GUISize(maxcx, maxcy));
		}
		
		/**
		 * Uses the largest cell times the row and column counts plus the inner gaps, clamped to
		 * the parent's min size.
		 */
		public GUISize getOptimalSize()
		{
			int h[] = {0, 0, 0, 0};
			getGridHints(h);
			
			Vector children = getChildren(0);
			int L = children.size();
	
			GUISize res = getMinCellSize();
			res.width = h[0]*res.width + hgap*(h[0]-1);
			res.height = h[1]*res.height + vgap*(h[1]-1);
	
			GUISize parentmin = m_parent.getMinSize();
			if (res.width < parentmin.width) 	res.width = parentmin.width;
			if (res.height < parentmin.height) 	res.height = parentmin.height;
			
			return res;
		}
	}

	
	/**
	 * A cell holding at most one widget in child list 1; it adds border space on the flagged sides
	 * and places the widget inside it.
	 */
	static class GUILayoutItem extends GUIWidget
	{
    	/**
    	 * Border width added once for each set BORDER bit.
    	 */
    	protected int border;
    	protected int flags;
    	protected int showBorder;
    	/**
    	 * Min size of the wrapped widget, refreshed by addChild and by expanding layoutChildren.
    	 */
    	protected GUISize childMinSize;
    	protected boolean shouldLayout;

		public GUILayoutItem(int drawIndex)
		{
			super(drawIndex);
			setTransparentForClicks(true);
			setTransparentForDrag(true);
		
			showBorder = 0;
			childMinSize = null;
			border = 0;
			flags = 0;
			shouldLayout = true;
			setAction(19, 0, 0, null, new GUIAction.GUIActionCallback()
			{
				public boolean invoke(GUIAction action) { return onResizeStub(action); }
			});
		}
			
		public GUILayoutItem()
		{
			this(-1);
		}

		/**
		 * The target is the activated widget if it is an item, otherwise that widget's m_parent,
		 * which is the cell wrapping it. The return value is always true.
		 */
		public boolean onResizeStub(GUIAction a)
		{
			GUILayoutItem layout;
			if (a.getActivatedWidget() instanceof GUILayoutItem)
				layout = (GUILayoutItem)a.getActivatedWidget();
			else
				layout = (GUILayoutItem)a.getActivatedWidget().m_parent;
		
			if (layout == null)	return true;
		
			layout.scheduleDeepRelayout();
		
			return true;
		}
		
		public boolean isClassNameW(String name){
			return ("GUILayoutItem".equals(name));
		}
		
		public void setShowBorder(int show)
		{
			showBorder = show;
		}
		
		public void setShowBorder(boolean show)
		{
			showBorder = (show ? 1 : 0);
		}
		
		/**
		 * Layer 1 puts the widget in list 1, where getChild and the size helpers look for it. The
		 * min size is recomputed after adding, and actions 19, 20 and 52 on the widget schedule a
		 * relayout of this cell.
		 */
		public GUIWidget addChild(GUIWidget child)
		{
			child.setBindingAndAlignment(10);
			child.setLayer(1);
	
			childMinSize = child.getMinSize();
			
			super.addChild(child);
			recalcMinSize();
			
			child.chainAction(19, 0, 0, null, new GUIAction.GUIActionCallback()
			{
				public boolean invoke(GUIAction action) { return onResizeStub(action); }
			});
			child.setAction(20, 0, 0, null, new GUIAction.GUIActionCallback()
			{
				public boolean invoke(GUIAction action) { return onResizeStub(action); }
			});
			child.setAction(52, 0, 0, null, new GUIAction.GUIActionCallback()
			{
				public boolean invoke(GUIAction action) { return onResizeStub(action); }
			});
			
	
			return null;
		}
		
		/**
		 * Throws if list 1 holds more than one widget. With no widget the result is 20x20, a
		 * hidden widget gives 0x0, and otherwise it is the widget's size plus the flagged borders.
		 */
		public GUISize getChildSize()
		{
			GUISize res = null; 
			
			int L = getChildren(1).size();
			
			if (L > 1)	throw new IllegalStateException();
			
			if (L == 1)
			{
			
				GUIWidget child = getChild();
				
				res = new GUISize();
				
				if (child.getVisible() == true)
				{
					child.getSize(res);
				
					if ((flags & GUI_LAYOUT_BORDER_LEFT)!=0)
						res.width += border;
					if ((flags & GUI_LAYOUT_BORDER_RIGHT)!=0)
						res.width += border;
					if ((flags & GUI_LAYOUT_BORDER_TOP)!=0)
						res.height += border;
					if ((flags & GUI_LAYOUT_BORDER_BOTTOM)!=0)
						res.height += border;
				}
			}
			else
			{
				res = new GUISize(20, 20);
			}
			
			return res;
		}
		
		/**
		 * Same cases as getChildSize but without borders: a hidden widget gives 0x0.
		 */
		public GUISize getChildMinSize()
		{
			GUISize res = null;
			
			int L = getChildren(1).size();
			
			if (L > 1)	throw new IllegalStateException();
			
			if (L == 1)
			{
				res = new GUISize();

				GUIWidget child = getChild();
				
				if (child.getVisible() == true)
				{
					res = child.getMinSize();
				}
			}
			else
			{
				res = new GUISize(20, 20);
			}
			
			return res;		
		}
	
		/**
		 * Returns null for a hidden widget, and 20x20 when there is none.
		 */
		public GUISize getChildMinSizeWBorders()
		{
			GUISize res = null;
			
			int L = getChildren(1).size();
			
			if (L > 1)	throw new IllegalStateException();
			
			if (L == 1)
			{
				GUIWidget child = getChild();
			
				if (child.getVisible() == true)
				{
					res = child.getMinSize();
					if ((flags & GUI_LAYOUT_BORDER_LEFT)!=0)
						res.width += border;
					if ((flags & GUI_LAYOUT_BORDER_RIGHT)!=0)
						res.width += border;
					if ((flags & GUI_LAYOUT_BORDER_TOP)!=0)
						res.height += border;
					if ((flags & GUI_LAYOUT_BORDER_BOTTOM)!=0)
						res.height += border;
				}
			}
			else
			{
				res = new GUISize(20, 20);
			}
				
			return res;
		}
	
		/**
		 * Subtracts the border per flagged side and clamps at 0.
		 */
		public GUISize getSizeWOBorder()
		{
			GUISize res = new GUISize();
		
			getSize(res);
		
			if ((flags & GUI_LAYOUT_BORDER_LEFT)!=0)
				res.width -= border;
			if ((flags & GUI_LAYOUT_BORDER_RIGHT)!=0)
				res.width -= border;
			if ((flags & GUI_LAYOUT_BORDER_TOP)!=0)
				res.height -= border;
			if ((flags & GUI_LAYOUT_BORDER_BOTTOM)!=0)
				res.height -= border;
		
			if (res.width < 0)	res.width = 0;
			if (res.height < 0)	res.height = 0;
		
			return res;
		}
		
		/**
		 * Adds the borders to sz in place before sizing, so the caller's object changes.
		 */
		public void setSizeWOBorder(GUISize sz)
		{
			if ((flags & GUI_LAYOUT_BORDER_LEFT)!=0)
				sz.width += border;
			if ((flags & GUI_LAYOUT_BORDER_RIGHT)!=0)
				sz.width += border;
			if ((flags & GUI_LAYOUT_BORDER_TOP)!=0)
				sz.height += border;
			if ((flags & GUI_LAYOUT_BORDER_BOTTOM)!=0)
				sz.height += border;
		
			setSize(sz);
		}	
	
		/**
		 * The min size depends on the border, so it is recomputed.
		 */
		public void setBorder(int border)
		{
			this.border = border;
	
			recalcMinSize();
		}
		
		public int getBorder()
		{
			return border;
		}	
		
		/**
		 * The min size depends on the border bits, so it is recomputed.
		 */
		public void setFlags(int flags)
		{
			this.flags = flags;
	
			recalcMinSize();
		}
		
		public int getFlags()
		{
			return flags;
		}
	
		public GUIWidget getChild()
		{
			if (getChildren(1).size() > 0)
				return (GUIWidget)getChildren(1).elementAt(0);
			return null;
		}
		
	    /**
	     * Computes an offset from the border bits and the fit or 0xc bits, then places the widget.
	     * Example: BORDER_LEFT|BORDER_TOP with no fit or 0xc bits and border 6 gives an offset of
	     * (6,6). With FIT_HORZ, left and right borders each shift by border/2.
	     */
	    public void layoutChildren()
		{
			if (!shouldLayout)
				return;
		
			shouldLayout = false;
		
			GUIWidget child = getChild();
		
			if (child == null)
				return;
		
			GUIPoint offset = GUIPoint.getPool().lock();
		
			// horizontal fit bits plus vertical binding bits
			int align = (flags & (GUI_LAYOUT_FIT_BOTH))|(flags & 0xc);
		
			if ((flags & GUI_LAYOUT_BORDER_LEFT)!=0)
			{
				if ((flags & (GUI_LAYOUT_FIT_BOTH))==0)
					offset.x += border;
				else if ((flags & (GUI_LAYOUT_FIT_BOTH))==GUI_LAYOUT_FIT_HORZ)
					offset.x += border/2;
			}
			
			if ((flags & GUI_LAYOUT_BORDER_RIGHT)!=0)
			{
				if ((flags & (GUI_LAYOUT_FIT_BOTH))==GUI_LAYOUT_FIT_VERT)
					offset.x -= border;
				else if ((flags & (GUI_LAYOUT_FIT_BOTH))==GUI_LAYOUT_FIT_HORZ)
					offset.x -= border/2;
			}
	
			if ((flags & GUI_LAYOUT_BORDER_TOP)!=0)
			{
				if ((flags & 0xc)==0)
					offset.y += border;
				else if ((flags & 0xc)==8)
					offset.y += border/2;
			}
	
	
			if ((flags & GUI_LAYOUT_BORDER_BOTTOM)!=0)
			{
				if ((flags & 0xc)==4)
					offset.y -= border;
				else if ((flags & 0xc)==8)
					offset.y -= border/2;
			}
		
			child.setBindingAndAlignment(align);
			GUISize childSize = new GUISize();
			child.getSize(childSize);
			// Nested layouts keep the size they gave themselves. Other widgets in an EXPAND cell
			// fill the inner size but never go below their min size.
			if (!(child instanceof GUILayout))
			{
				if ((flags & GUI_LAYOUT_EXPAND)!=0)
				{
					childSize = getSizeWOBorder();
		
					childMinSize = getChildMinSize();
					if (childSize.width < childMinSize.width) 	childSize.width = childMinSize.width;
					if (childSize.height < childMinSize.height) 	childSize.height = childMinSize.height;
		
					if (child.getFitBackground())
						child.setFitBackground(false);
				}
			}
		
			child.setBounds(new GUIRect(offset, childSize));
		
			GUIPoint.getPool().free(offset);
		}
		
		/**
		 * When showBorder is 1, draws a debug overlay: a green outline for the cell, then red for
		 * an expanding widget or blue otherwise.
		 */
		public void draw(RenderContext rc, GUIRect clip)
		{
			Graphics g = rc.graphics;
			
			super.draw(rc, clip);
		
			if (showBorder == 1)
			{
				GUIPoint offset = GUIPoint.getPool().lock();
				GUIPoint scr = GUIPoint.getPool().lock();
				
				g.setColor(0x00FF00);
		
				windowToScreen(scr,offset);
				
				GUISize sz = new GUISize();
				getSize(sz);
				
				g.drawRect (offset.x,offset.y,sz.width-1,sz.height-1);

				if (getChild()!=null)
				{
					if ((flags & GUI_LAYOUT_EXPAND)!=0)
						g.setColor(0xFF0000);
					else
						g.setColor(0x0000FF);
		
					getChild().windowToScreen(new GUIPoint(0,0),offset);
					getChild().getSize(sz);
					
					g.drawRect (offset.x,offset.y,sz.width-1,sz.height-1);
				}
			
				GUIPoint.getPool().free(scr);
				GUIPoint.getPool().free(offset);
			}
		}

		/**
		 * Takes the widget's min size (0x0 with no widget or a hidden one) plus the flagged
		 * borders. Example: min 30x20, border 4 and LEFT|TOP|BOTTOM give 34x28.
		 */
		public void recalcMinSize()
		{
			GUISize res = new GUISize();
		
			int L = getChildren(1).size();

			if (L == 1)
				res = getChildMinSize();
		
			if ((flags & GUI_LAYOUT_BORDER_LEFT)!=0)
				res.width += border;
			if ((flags & GUI_LAYOUT_BORDER_RIGHT)!=0)
				res.width += border;
			if ((flags & GUI_LAYOUT_BORDER_TOP)!=0)
				res.height += border;
			if ((flags & GUI_LAYOUT_BORDER_BOTTOM)!=0)
				res.height += border;
		
			setMinSize(res);
		}
		
		/**
		 * Reports 0x0 unless the widget exists and getState(1) is true. A layout child, or a
		 * wrapper whose sole child is a layout, gives that layout's optimal size; any other widget
		 * gives its min size. Borders are then added.
		 */
		public GUISize getOptimalSize()
		{
			GUISize res = new GUISize();
			int L = getChildren(1).size();
		
			if (L == 1)
			{
				GUIWidget child = getChild();
		
				if (child.getState(1))
				{
					if (child instanceof GUILayout)
					{
						GUILayout l = (GUILayout)child;
						res = l.getOptimalSize();
					}
					else
					{
						if (GUILayout.getChildrenCount(child)==1)
						{
							GUIWidget subchild = GUILayout.getChild(child,0);
							if (subchild instanceof GUILayout)
							{
								GUILayout l = (GUILayout)subchild;
								res = l.getOptimalSize();
							}
							else
								res = child.getMinSize();
						}
						else
							res = child.getMinSize();
					}
		
					if ((flags & GUI_LAYOUT_BORDER_LEFT)!=0)
						res.width += border;
					if ((flags & GUI_LAYOUT_BORDER_RIGHT)!=0)
						res.width += border;
					if ((flags & GUI_LAYOUT_BORDER_TOP)!=0)
						res.height += border;
					if ((flags & GUI_LAYOUT_BORDER_BOTTOM)!=0)
						res.height += border;
				}
			}
		
			return res;
		}
	
		/**
		 * The cast requires the parent to be a GUILayout; the flag then travels up through it.
		 */
		public void scheduleDeepRelayout()
		{
			shouldLayout = true;
			GUILayout parent = (GUILayout)m_parent;
			if (parent!=null)
				parent.scheduleDeepRelayout();
		}
		
		/**
		 * Forcing sets shouldLayout, so this cell repositions its widget on the next pass.
		 */
		public void relayoutChildren(boolean forceLayout, boolean recursive)
		{
			if (forceLayout)
			{
				shouldLayout = true;
			}
			super.relayoutChildren(forceLayout, recursive);
		}
	}
	
}
