/*
 * Controller for a small wait panel: createRootWidget builds the widget tree from
 * waitDialogPanel.wxs and keeps its ID table, which open and refresh then use to find "mainLayout"
 * and "titleLabel". The panel is centred on screen, gets a minimum size derived from the smaller
 * screen side, and shows the text of the given Label. Actions are ignored, and close drops the ID
 * table before the base class closes.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.Label;

import java.util.Hashtable;

class WaitDialogController extends GUILibWidgetController 
{
    /**
     * Filled by createRootWidget and cleared by close; the widget lookups in open and refreshText
     * rely on it being set.
     */
    private Hashtable       rootWidgetIDs;
    final float             LABEL_SCALE_HEIGHT = 1.5f;
    
    private final int       ACTION_BASE = 0x00010000;
    private final int       ACTION_CLOSE_BTN_CLICK = ACTION_BASE+1;

    private Label           text;
    private String          closeBtnCaptionID;

    public WaitDialogController(GUIController controller, Label text, String closeBtnCaptionID) 
    {
        super( controller );
        this.text = text;
        this.closeBtnCaptionID = closeBtnCaptionID;
        // Uses half the screen size on each axis, which places the panel at the centre of the
        // screen.
        setPosition(GUIController.screenWidth >> 1, GUIController.screenHeight >> 1, 3 );
    }

    @Override
    public void open(boolean bInvokeModal)
    {
		super.open(bInvokeModal);
		// The border is one sixty-fourth of the screen width, for example 480 >> 6 = 7 pixels.
		setWidgetBorders( (GUILayout)getWidget(getRootWidget(), rootWidgetIDs, "mainLayout"), GUIController.screenWidth >> 6 );
        // Sets the text before the relayout, so the layout accounts for the new label contents.
        refresh();
		getRootWidget().relayoutChildren();
    }

    @Override
    public void close()
    { 
        rootWidgetIDs = null; 
        super.close();
    }
    
	@Override
	public void processAction( GUIAction action )
	{
	}

	@Override
	public GUIWidget createRootWidget()
	{
        final Hashtable properties = new Hashtable();
        GUILoader loader = GUILoader.getLoader( Config.getGUIResPath("/gui/waitDialogPanel.wxs") );
        GUIController imgManager = controllerWeakPtr();
        GUIWidget root = loader.parse( properties, imgManager.getGUIFontHash(), imgManager.getGUIImageManagerHash() );
        rootWidgetIDs = loader.getWidgetIDs();
        
        return root;
    }

	@Override
	public void setupRootWidgetBounds() 
	{
		int screenWidth = GUIEngine.getGUIEngine().getScreenWidth();
		int screenHeight = GUIEngine.getGUIEngine().getScreenHeight();
		
		// The smaller side sets the size: on a 480x800 screen the minimum is 160 wide and
		// (int)(160 / 1.618) = 98 high.
		int minDimension = Math.min( screenWidth, screenHeight );
        final int prefWidth = minDimension / 3;
        final int prefHeight = (int)(prefWidth / 1.618f);
        getRootWidget().setMinSize( new GUISize(prefWidth, prefHeight));
	}

    private final void refreshText()
    {
        GUIWidget newTextWidget = null;
        
        newTextWidget = getWidget( getRootWidget(), rootWidgetIDs, "titleLabel" );    
        // A null Label sets null text on the title widget.
        newTextWidget.setText( text == null ? null : text.text );
    }

    @Override
    public synchronized void refresh() 
    {
        refreshText();

		super.refresh();
    }

	@Override
	public boolean isFullScreen() {
		return false;
	}

}
