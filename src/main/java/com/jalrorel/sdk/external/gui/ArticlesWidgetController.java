/*
 * Shows a full-screen, scrollable list of articles, one row widget per article, each with a title,
 * text, an optional image and a goto button. open builds a row for every article, starts icon
 * loads with a loader animation as placeholder, sizes image panels to the widest icon and marks
 * already-shown articles. After that, update polls icons through checkIcons and advances the
 * per-row animators on each frame. Clicking a row expands or collapses its full text through an
 * ArticleWidgetAnimator and marks the article read. The goto button opens the URL of the article's
 * "download" button. close clears the row lists and hands the articles, with their updated shown
 * flags, back to the observer.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.AsyncImage;
import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.gui.Article;
import com.jalrorel.sdk.gui.Button;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

class ArticlesWidgetController extends GUILibWidgetController {
    /**
     * ACTION_ELEMENT_CLICK and ACTION_GOTO_BTN_CLICK carry the article index as action data, set
     * in createArticleWidget.
     */
    private final static int ACTION_BASE = 0x10000;
    private final static int ACTION_BACK_BTN_CLICK = ACTION_BASE + 1;
    private final static int ACTION_ELEMENT_CLICK = ACTION_BASE + 2;
    private final static int ACTION_GOTO_BTN_CLICK = ACTION_BASE + 3;

    /**
     * Index i means the same article here, in articleWidgets, in widgetAnimators and in
     * imageLoadingCompleted.
     */
    private Article[] articles = null;
    private OnResultListener observer = null;

    Hashtable rootWidgetIDs = null;
    /**
     * Taken from the first parsed row and reused for lookups inside every row, because all rows
     * are parsed from the same layout file.
     */
    Hashtable articleWidgetIDs = null;

    GUILayout articlesContainer = null;
    final Vector articleWidgets = new Vector();
    /**
     * One width shared by all image panels: the widest icon seen so far.
     */
    private int imagePanelWidth = 0;
    final Vector widgetAnimators = new Vector();
    /**
     * Set once every icon has either loaded or failed. After that, checkIcons returns immediately.
     */
    private boolean bImagesLoadingCompleted = false;
    private boolean[] imageLoadingCompleted = null;

    public ArticlesWidgetController(GUIController controller, Article[] articles, OnResultListener observer) {
        super(controller);
        this.articles = articles;
        this.observer = observer;

        if (articles != null) {
            // When articles is null this stays null, which turns checkIcons into a no-op.
            imageLoadingCompleted = new boolean[articles.length];
        }
    }

    public void open(boolean fast) {
        Utils.track("news_show");
        super.open(fast);

        GUIWidget rootWidget = getRootWidget();

        GUIWidget backBtn = getWidget(rootWidget, rootWidgetIDs, "backButton");
        backBtn.setTextID("YC-T-28");

        articlesContainer = (GUILayout)getWidget(rootWidget, rootWidgetIDs, "scrollerContainer");
        // The bottom scroll margin is screenHeight / 64; for example, 320 gives 5.
        articlesContainer.getParent().setRightBottomScrollMargin(new GUISize(0, screenHeight >> 6));

        int count = articles.length;
        for (int i = 0; i < count; ++i) {
            GUIWidget a = createArticleWidget(i);
            articleWidgets.addElement(a);
            articlesContainer.addChild(a, 4098, 0);

            if (articles[i].icon != null) {
                // Only starts the load. The finished image is picked up later by checkIcons.
                articles[i].icon.load();
                GUIWidget imageWidget = getWidget(a, articleWidgetIDs, "image");

                ImageManager imageManager = controllerWeakPtr.getGUIImageManager();
                int aid = imageManager.getAnimationId("loader");
                // With a loader animation present, the image panel takes the loader's size as a
                // placeholder. The imagePanelWidth set here is replaced by
                // calculateImagePanelWidth after the loop.
                if (aid >= 0) {
                    imagePanelWidth = imageManager.getAnimation(aid).getWidth();
                    GUIWidget imagePanel = getWidget(a, articleWidgetIDs, "imagePanel");
                    imagePanel.setFitBackground(false);
                    imagePanel.setSize(new GUISize(imageManager.getAnimation(aid).getWidth(), imageManager.getAnimation(aid).getHeight()));
                    imagePanel.setMinSize(new GUISize(imageManager.getAnimation(aid).getWidth(), imageManager.getAnimation(aid).getHeight()));
                    imageWidget.setFitBackground(true);
                    imageWidget.setAnimation(8, imageManager, aid);
                    imageWidget.updateAnimations();
                }
            }
        }
        // Order matters. The panel width is computed first. updateArticles needs every row to
        // exist. Thread.yield gives other threads a turn before the first checkIcons poll handles
        // any icons that are already ready. Refresh and relayout come last.
        calculateImagePanelWidth();
        updateArticles();
        Thread.yield();
        checkIcons();
        rootWidget.refresh();
        rootWidget.relayoutChildren();
    }

    public void close() {
        // The lists are emptied before the superclass close. The observer gets the same array
        // whose shown flags were set while the list was open.
        articleWidgets.removeAllElements();
        widgetAnimators.removeAllElements();
        super.close();
        if (observer != null) {
            observer.onResult(articles);
        }
    }

    public void update(long dt) {
        // While a close is scheduled, icon polling and animators stop, but the superclass update
        // still runs.
        if (!scheduleClose) {
            checkIcons();
            int count = widgetAnimators.size();
            for (int i = 0; i < count; ++i) {
                ArticleWidgetAnimator anim = (ArticleWidgetAnimator)widgetAnimators.elementAt(i);
                anim.update(dt);
            }
        }

        super.update(dt);
    }

    /**
     * Needs a row in articleWidgets for each article, so it only works after open has built them.
     */
    void updateArticles() {
        int count = articles.length;

        for (int i = 0; i < count; ++i) {
            GUIWidget a = (GUIWidget)articleWidgets.elementAt(i);
            Article article = articles[i];
            GUIWidget title = getWidget(a, articleWidgetIDs, "titleTextField");
            title.setText(article.title);
            GUIWidget text = getWidget(a, articleWidgetIDs, "textPanel");
            text.setText(article.text);

            // The goto button is hidden when the article has no icon, whatever its buttons are.
            if (article.icon == null) {
                GUIWidget btn = getWidget(a, articleWidgetIDs, "gotoBtn");
                btn.setVisible(false);
            }
            // Articles already marked as shown get the read styling as soon as the list opens.
            if (articles[i].shown) {
                // Setup viewed article.
                markReadedArticle(i);
            }
        }
    }

    public GUIWidget createRootWidget() {
        Hashtable actions = new Hashtable();
        actions.put("OnBackButtonClick", new GUILoader.GUIEventParams(ACTION_BACK_BTN_CLICK));

        GUIController controller = controllerWeakPtr;
        GUIImageManagerHash imageHash = controller.getGUIImageManagerHash();
        GUIFontHash fontHash = controller.getGUIFontHash();

        GUILoader loader = GUILoader.getLoader(Config.getGUIResPath("/gui/listWidget.wxs"));
        GUIWidget w = loader.parse(actions, fontHash, imageHash);
        rootWidgetIDs = loader.getWidgetIDs();
        return w;
    }

    GUIWidget createArticleWidget(int articleIndex) {
        Hashtable actions = new Hashtable();
        // Both events carry articleIndex, which is how processAction knows which article was
        // clicked.
        actions.put("OnElementClick", new GUILoader.GUIEventParams(ACTION_ELEMENT_CLICK, articleIndex));
        actions.put("OnGotoBtnClick", new GUILoader.GUIEventParams(ACTION_GOTO_BTN_CLICK, articleIndex));
        
        GUIController controller = controllerWeakPtr;
        GUIImageManagerHash imageHash = controller.getGUIImageManagerHash();
        GUIFontHash fontHash = controller.getGUIFontHash();
        GUILoader loader = GUILoader.getLoader(Config.getGUIResPath("/gui/listElement.wxs"));
        GUIWidget w = loader.parse(actions, fontHash, imageHash);

        if (articleWidgetIDs == null) {
            articleWidgetIDs = loader.getWidgetIDs();
        }
        GUIWidget fullTextContainer = getWidget(w, articleWidgetIDs, "fullTextContainer");
        // The full text starts hidden. Its visibility is what isArticleExpanded reports.
        fullTextContainer.setVisible(false);

        return w;
    }

    public void processAction(GUIAction a) {
        int type = a.getType();
        switch(type) {
        case ACTION_BACK_BTN_CLICK: {
            close();
            break;
        }
        case ACTION_ELEMENT_CLICK: {
            int articleIndex = a.getActionDataInt();
            processArticleClick(articleIndex);
            break;
        }
        case ACTION_GOTO_BTN_CLICK: {
            int articleIndex = a.getActionDataInt();
            // Nothing happens when the article has no button with ID "download". A tracking
            // failure is printed so it cannot abort the jump.
            Button  btn = findButtonByID(articles[articleIndex], "download");
            if (btn != null) {
                Utils.openBrowser(btn.URL);
                try {
                    Utils.track("news_jump", "" + articles[articleIndex].id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
        }
    }

    void expandArticle(int articleIndex) {
        // The full text is made visible and the root processed before the animator starts. Lazy
        // init then runs only on the first expand. The callback gets the article index as an
        // Integer.
        getWidget((GUIWidget)articleWidgets.elementAt(articleIndex), articleWidgetIDs, "fullTextContainer").setVisible(true);
        getRootWidget().process();
        ArticleWidgetAnimator anim = (ArticleWidgetAnimator)widgetAnimators.elementAt(articleIndex);
        if (!anim.isInited()) {
            anim.init();
        }
        anim.expand(1000, new OnResultListener() {
            public void onResult(Object result) {
                onExpandComplete(((Integer)result).intValue());
            }
        });
    }

    void collapseArticle(int articleIndex) {
        ((ArticleWidgetAnimator)widgetAnimators.elementAt(articleIndex)).collapse(1000, new OnResultListener() {
            public void onResult(Object result) {
                onCollapseComplete(((Integer)result).intValue());
            }
        });
    }

    void onExpandComplete(int articleIndex) {
    }

    boolean isArticleExpanded(int articleIndex) {
        return getWidget((GUIWidget)articleWidgets.elementAt(articleIndex), articleWidgetIDs, "fullTextContainer").getVisible();
    }

    /**
     * Example: with the panel width at 40 and a new image 64 wide, doResize is true and the width
     * becomes 64. This article's image is updated, then every panel is widened to 64. A null image
     * counts as width 0 and never resizes.
     */
    void onImageLoaded(AsyncImage image, Object articleIndex) {
        int w = 0;
        if (image == null) w = 0; else w = image.getWidth();
        boolean doResize = imagePanelWidth < w;
        if (doResize) {
            imagePanelWidth = w;
        }

        updateArticleImage(((Integer)articleIndex).intValue());

        if (doResize) {
            // the widest image grew, so all image panels get the new width
            updateIconsWidth();
        }
    }

    /**
     * Keeps each panel's current height and changes only the width. The pooled size object is
     * returned afterwards.
     */
    private final void updateIconsWidth() {
        GUISize imageWidgetSize = (GUISize)GUISize.getPool().lock();

        int count = articles.length;
        for (int i = 0; i < count; ++i) {
            GUIWidget a = (GUIWidget)articleWidgets.elementAt(i);
            GUIWidget imagePanel = getWidget(a, articleWidgetIDs, "imagePanel");
            imagePanel.setFitBackground(false);
            imagePanel.getSize(imageWidgetSize);
            imagePanel.setSize(new GUISize(imagePanelWidth, imageWidgetSize.height));
            imagePanel.setMinSize(new GUISize(imagePanelWidth, imageWidgetSize.height));
        }

        GUISize.getPool().free(imageWidgetSize);
    }

    void updateArticleImage(int articleIndex) {
        // An index outside the built rows is ignored.
        if (articleIndex < 0 || articleIndex >= articleWidgets.size()) {
            return;
        }
        if (articles[articleIndex].icon != null) {
            int w = articles[articleIndex].icon.getWidth();
            int h = articles[articleIndex].icon.getHeight();

            GUIWidget a = (GUIWidget)articleWidgets.elementAt(articleIndex);

            GUIWidget imagePanel = getWidget(a, articleWidgetIDs, "imagePanel");
            imagePanel.setFitBackground(false);
            // The panel uses the shared width and the icon's height. The image widget itself gets
            // the icon's exact size.
            imagePanel.setSize(new GUISize(imagePanelWidth, h));
            imagePanel.setMinSize(new GUISize(imagePanelWidth, h));

            GUIWidget imageWidget = getWidget(a, articleWidgetIDs, "image");
            Image image = articles[articleIndex].icon.getImage();
            imageWidget.setFitBackground(false);
            imageWidget.setSize(new GUISize(w, h));
            imageWidget.setMinSize(new GUISize(w, h));
            // The image animation is set only once the image exists; sizes are applied either way.
            if (image != null) {
                imageWidget.setFitBackground(true);
                imageWidget.setAnimation(8, image);
                imageWidget.updateAnimations();
            }
        }
    }

    /**
     * Recomputes from scratch. The result is the widest icon width, or 0 when no article has an
     * icon.
     */
    void calculateImagePanelWidth() {
        imagePanelWidth = 0;
        int count = articles.length;
        for (int i = 0; i < count; ++i) {
            if (articles[i].icon != null) {
                int w = articles[i].icon.getWidth();
                if (w > imagePanelWidth) {    
                    imagePanelWidth = w;
                }
            }
        }
    }

    /**
     * Sets the shown flag that the observer later sees, sets state 32768 on the row and switches
     * the title to the YCHeadlineRed font.
     */
    void markReadedArticle(int articleIndex) {
        articles[articleIndex].shown = true;
        GUIWidget a = (GUIWidget)articleWidgets.elementAt(articleIndex);

        a.setState(32768, true);

        GUIController controller = controllerWeakPtr;
        GUIFontHash fontHash = controller.getGUIFontHash();
        ImageFont headlineFontRed = (ImageFont)fontHash.getBy(Config.getGraphicResPath("/img/YCHeadlineRed"));
        GUIWidget title = getWidget(a, articleWidgetIDs, "titleTextField");
        title.getText().setFont(headlineFontRed);
    }

    void onCollapseComplete(int articleIndex) {
        getWidget((GUIWidget)articleWidgets.elementAt(articleIndex), articleWidgetIDs, "fullTextContainer").setVisible(false);
    }

    /**
     * Creates one animator per row, built with that row's index, so animator indices line up with
     * articles.
     */
    void createWidgetAnimators() {
        int count = articleWidgets.size();
        for (int i = 0; i < count; ++i) {
            ArticleWidgetAnimator anim = new ArticleWidgetAnimator(this, i);
            widgetAnimators.addElement(anim);
        }
    }

    void processArticleClick(int articleIndex) {
        // Animators are created on the first click. Until then update has nothing to advance.
        if (widgetAnimators.size() == 0) {
            createWidgetAnimators();
        }
        ArticleWidgetAnimator anim = (ArticleWidgetAnimator)widgetAnimators.elementAt(articleIndex);
        // animator states 1 and 2 collapse the article, 0, 3 and 4 expand it
        switch (anim.getState()) {
        case 0 :
        case 3 :
        case 4 :
        {
            expandArticle(articleIndex);
            markReadedArticle(articleIndex);

            try {
                Utils.track("news_details", "" + articles[articleIndex].id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        case 1 :
        case 2 :
        {
            collapseArticle(articleIndex);
            break;
        }
        // Any other animator state throws.
        default:
            throw new IllegalStateException();
        }
    }

    /**
     * Each pending icon is checked once per call. A ready icon is flagged and handed to
     * onImageLoaded. A failed icon is only flagged. Anything else keeps polling going. Null
     * articles and articles without an icon never block completion. Example: three articles with
     * one icon ready, one loading and none on the third. The first pass handles the ready one and
     * stays incomplete. Completion is reached on the pass that sees the second icon finish.
     */
    private final void checkIcons() {
        if (articles == null || imageLoadingCompleted == null || bImagesLoadingCompleted) {
            return;
        }

        boolean allLoadingCompleted = true;

        for (int i = 0; i < articles.length; ++i) {
            if (!imageLoadingCompleted[i]) {
                Article a = articles[i];
                if (a != null && a.icon != null) {
                    if (articles[i].icon.isReady()) {
                        imageLoadingCompleted[i] = true;
                        onImageLoaded(articles[i].icon, new Integer(i));
                    } else if (articles[i].icon.isLoadingError()) {
                        imageLoadingCompleted[i] = true;
                    } else {
                        allLoadingCompleted = false;
                    }
                }
            }
        }

        if (allLoadingCompleted) {
            onImagesLoadingCompleted();
            bImagesLoadingCompleted = true;
        }
    }
    private final void onImagesLoadingCompleted() {
    }

    /**
     * Returns the first button whose ID matches, or null when the article or its buttons are null.
     */
    private final static Button findButtonByID(Article article, String id) {
        if (article != null && article.buttons != null) {
            for (int i = 0; i < article.buttons.length; ++i) {
                if (((Button)article.buttons[i]).ID.equals(id)) {
                    return (Button)article.buttons[i];
                }
            }
        }
        return null;
    }

    public boolean isProcessKeyEvent( int eventType, int keyCode ) {
        // key code 7 is consumed; event type 1 schedules closing
        if (!scheduleClose && keyCode == 7) {
            // Once a close is scheduled, key 7 is no longer consumed here and goes to the
            // superclass.
            if (eventType == 1) {
                scheduleClose = true;
            }
            return true;
        }

        return super.isProcessKeyEvent(eventType, keyCode);
    }

    public boolean isFullScreen() {
        return true;
    }
}
