/*
 * Wraps a root widget built by a subclass in a controller that the GUI engine can open, place,
 * refresh and close. open gets the widget from createRootWidget, makes this controller its action
 * callback so each user action reaches processAction through invoke, runs the
 * setupRootWidgetBounds hook and opens the widget in the engine; close reverses that and clears
 * the reference. Setting scheduleClose defers closing to the next update. setPosition only records
 * the target point and anchor, and refresh later applies them by moving the base widget.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

import java.util.Hashtable;
import java.util.Vector;

abstract class GUILibWidgetController extends WidgetController implements GUIAction.GUIActionCallback
{	
	/**
	 * Set by open and cleared by close; the size, hit-test and modality queries dereference it, so
	 * they need an open controller.
	 */
	private GUIWidget rootWidget = null;

	protected boolean scheduleClose = false;
	protected int x                 = -1;
	protected int y                 = -1;
	protected int anchor            = -1;
		
	/**
	 * Scratch objects reused by each refresh; refresh is synchronized, so two calls never use them
	 * at the same time.
	 */
	private final GUIPoint refresh_tmp_GUIPoint                  = new GUIPoint();
	private final GUIRect  refresh_tmp_Bounds                    = new GUIRect();
	private final GUIRect  refresh_tmp_BoundsWithChildren        = new GUIRect();


	public GUILibWidgetController(GUIController controller)
	{
		super(controller);
	}
	
	@Override
	public void open(boolean animated)
	{
		// create root widget and register it with the engine
		rootWidget = createRootWidget();
		// Set before the engine opens the widget, so actions from the widget already reach invoke.
		rootWidget.setUserActionCallback(this);
		setupRootWidgetBounds();
		GUIEngine.getGUIEngine().openWidget(rootWidget, animated);
	}

	@Override
	public void close()
	{
		if (rootWidget != null)
		{
			// Unregisters from the engine before destroying the widget tree; the null check lets a
			// repeated close skip this block.
			GUIEngine.getGUIEngine().closeWidget(rootWidget);
			rootWidget.destroyWithChildren();
			rootWidget = null;
		}
		super.close();
	}

	@Override
	public void update(long t)
	{
		if (scheduleClose)
		{
			close();
		}
	}

	protected GUIWidget getWidget(GUIWidget root, Hashtable widgetIDTable, String widgetName)
	{
		// The name must map to an Integer in widgetIDTable; a missing name yields null, and
		// unboxing it throws NullPointerException.
		return root.findChildByID(((Integer) widgetIDTable.get(widgetName)).intValue(), true);
	}

	void setWidgetHeightByFontHeight(GUIWidget widget, float factor)
	{
		GUIFont font = widget.getText().getFont();
		if (font == null)
		{
			font = GUIEngine.getGUIEngine().getFont();
		}
		// Keeps the minimum width and sets the minimum height to factor times the font height,
		// truncated: factor 1.5 with a 13 px font gives 19.
		widget.setMinSize(new GUISize(widget.getMinSize().width, (int) (factor * font.getHeight())));
	}
	
	void setWidgetBorders(GUILayout layout, int borderWidth)
	{
		Vector vec = layout.getChildren(0);
		int count = vec.size();
		for (int i = 0; i < count; i++)
		{
			GUILayout.GUILayoutItem layoutItem = (GUILayout.GUILayoutItem)vec.elementAt(i);
			layoutItem.setBorder(borderWidth);
			GUIWidget currentWidget = layoutItem.getChild();
			// Recursing into nested layouts gives every level the same border.
			if (currentWidget instanceof GUILayout)
				setWidgetBorders((GUILayout)currentWidget, borderWidth);
		}
	}

	@Override
	public boolean isProcessPointerEvent(int x, int y)
	{
		// accept pointer events when not closing and either full screen or inside the root widget
		final GUIRect rootBounds = GUIRect.getPool().lock();
		final GUIPoint point = GUIPoint.getPool().lock();

		rootWidget.getBounds(rootBounds);
		point.set(x, y);

		boolean processPointerEvent = (scheduleClose == false) && (isFullScreen() || rootBounds.contains(point));

		GUIPoint.getPool().free(point);
		GUIRect.getPool().free(rootBounds);
		return processPointerEvent;
	}

	@Override
	public boolean isProcessKeyEvent(int key, int keyEventType)
	{
		return scheduleClose;
	}

	void setSize(GUIRect bounds)
	{
		rootWidget.setSize(new GUISize(bounds.size.width, bounds.size.height));
	}
	
	protected abstract void processAction(GUIAction action);

	@Override
	public boolean processPointerEvent(int event, int x, int y)
	{
		return isProcessPointerEvent(x, y);
	}

	@Override
	public int getAnchor()
	{
		return anchor;
	}

	@Override
	public int getHeight()
	{
		final GUISize s = GUISize.getPool().lock();
		rootWidget.getSize(s);
		int height = s.height;
		GUISize.getPool().free(s);
		return height;
	}

	@Override
	public int getWidth()
	{
		final GUISize s = GUISize.getPool().lock();
		rootWidget.getSize(s);
		int width = s.width;
		GUISize.getPool().free(s);
		return width;
	}

	@Override
	public int getX()
	{
		return x;
	}

	@Override
	public int getY()
	{
		return y;
	}

	@Override
	public synchronized void refresh()
	{
		final GUIWidget baseWidget = getBaseWidget();
		if (baseWidget != null && rootWidget != null)
		{
			rootWidget.refresh();
			baseWidget.getBounds(refresh_tmp_Bounds);
			getPositionBounds(refresh_tmp_BoundsWithChildren);
			// reposition base widget
			refresh_tmp_BoundsWithChildren.point.moveBy(-refresh_tmp_Bounds.point.x, -refresh_tmp_Bounds.point.y);

         // After the move above, the extent's corner is relative to the base widget: a base at
         // (10,20) and an extent at (5,15) give (-5,-5). With x 100 and anchor offset d from
         // GUIUtils.getDX, the base lands at 100 + d + 5, so the extent's left edge sits at 100 +
         // d.
         refresh_tmp_GUIPoint.set(x + GUIUtils.getDX(anchor, refresh_tmp_BoundsWithChildren.size.width) - refresh_tmp_BoundsWithChildren.point.x,
        		 				  y + GUIUtils.getDY(anchor, refresh_tmp_BoundsWithChildren.size.height) - refresh_tmp_BoundsWithChildren.point.y);
			
			baseWidget.setPosition(refresh_tmp_GUIPoint);
		}
	}
	
	protected void getPositionBounds(GUIRect g) {
		getBaseWidget().getBoundsWithChildren(true, g);		
	}

	@Override
	public synchronized void setPosition(int x, int y, int anchor)
	{
		this.x = x;
		this.y = y;
		this.anchor = anchor;
	}

	@Override
	public boolean isPointOnWidget(int x, int y)
	{
		final GUIPoint point = GUIPoint.getPool().lock();
		point.set(x, y);
		boolean isPointOnWidget = rootWidget.isContainsPoint(point);
		GUIPoint.getPool().free(point);
		return isPointOnWidget;
	}

	@Override
	public boolean isModal()
	{
		return GUIEngine.getGUIEngine().isModalWidget(getRootWidget());
	}

	protected GUIWidget getRootWidget()
	{
		return rootWidget;
	}
	
	protected void setRootWidget(GUIWidget widget)
	{
		rootWidget = widget;
	}
	
	/**
	 * Defaults to the root; overriding this or getPositionBounds changes which widget refresh
	 * measures and moves.
	 */
	protected GUIWidget getBaseWidget()
	{
		return rootWidget;
	}

	@Override
	public boolean invoke(GUIAction action)
	{
		// Always reports the action as handled.
		processAction(action);
		return true;
	}

	protected void setupRootWidgetBounds() { };


	/**
	 * Widget creation function is called during open phase and should return ready-to use widget
	 */
	protected abstract GUIWidget createRootWidget();

	/**
	 * Overrides superclass drawing function to do nothing
	 */
	@Override
	public void draw(RenderContext renderer)
	{
		// nothing to do here
	};
}
