package javax.microedition.lcdui;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Vector;

import com.jalrorel.sdk.android.AppCtrl;

/**
 * Screen holding a column of items. Each appended item gets its Android view in the dialog's
 * scrolling layout, built on the UI thread through Screen's action().
 */
public class Form extends Screen
{
	// Screen's own actions use 0 to 6.
	private final static byte ACT_APPEND_ITEM	= 7;
	/**
	 * Redraws an item's widget after its content changed.
	 */
	private final static byte ACT_UPDATE_ITEM	= 8;
	
	private final Vector	items	= new Vector();

// ------------------------------------------------------------------------------------------------------------------------------------
public	Form(String title)
{
	super();
	setTitle(title);
}
// ------------------------------------------------------------------------------------------------------------------------------------
/**
 * Returns the index of the appended item.
 */
public	int append(Item item)
{
	final int index;
	// The lock ties the returned index to this exact add when several threads append at once.
	synchronized(items)
	{
	items.addElement(item);
	index	= items.size() - 1;
	}
	item.owner	= this;
	// The item's view is built in onAction on the UI thread, not here.
	action(ACT_APPEND_ITEM, item);
	
	return index;
}
// ------------------------------------------------------------------------------------------------------------------------------------
public	Item get(int itemNum)
{
	synchronized(items)
	{
	// An itemNum outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
	return (Item)items.elementAt(itemNum);
	}
}
// ------------------------------------------------------------------------------------------------------------------------------------
public	int size()
{
	return items.size();
}
// ------------------------------------------------------------------------------------------------------------------------------------
void updateItem(Item item)
{
	action(ACT_UPDATE_ITEM, item);
}
// ------------------------------------------------------------------------------------------------------------------------------------
// Runs on the UI thread
protected void onAction(byte action, Object param)
{
	// Any other action code is ignored here.
	switch(action)
	{
	// ----------------------------------------------------
	case ACT_APPEND_ITEM:
		{
		Item	item	= (Item)param;
		View	view	= item.createView(AppCtrl.context);
		
		// An expanding item takes the whole width; any other keeps its own width at the left.
		int		width	= (item.iLayout & Item.LAYOUT_EXPAND) != 0 ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		// Views are added in the order the append actions run.
		layoutScreen.addView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		break;
	// ----------------------------------------------------
	case ACT_UPDATE_ITEM:
		((Item)param).updateWidget();
		break;
	}
}
}
