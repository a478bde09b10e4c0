package com.telbevio.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.BarClickListener;
import com.telbevio.sdk.BarInfo;
import com.telbevio.sdk.CardContext;
import com.telbevio.sdk.RefreshListener;
import com.telbevio.sdk.RegionManager;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ScoreEventType;
import com.telbevio.sdk.UserChangedEvent;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * Base class for bars. Concrete subclasses must provide
 * layouts, by implementing {@link AbstractBar#getRegisteredLayoutName} and {@link
 * AbstractBar#getUnregisteredLayoutName} methods.
 *
 */
public abstract class AbstractBar extends LinearLayout implements Handler.Callback, RefreshListener {

    /**
     * Flag denoting that the bar status was logged-in last time the UI was rebuilt.
     *
     * @see ApiClient#isLoggedIn()
     */
    private boolean isRegistered;

    /**
     * Current score of the user.
     */
    public int score;

    /**
     * Handler bound to the UI thread
     */
    public Handler messageHandler;

    private ProfileListener profileListener;

    private RebuildListener rebuildListener;


    /**
     * Both constructors wrap the context in a CardContext and build the layout at once.
     * rebuildLayout calls the abstract layout-name getters before a subclass constructor body has
     * run, so those getters must not depend on subclass fields.
     */
    public AbstractBar(Context context, AttributeSet ats) {
        super(new CardContext(context), ats);
        initialize();
        rebuildLayout();
    }

    public AbstractBar(Context context) {
        super(new CardContext(context));
        initialize();
        rebuildLayout();
    }

    /**
     * The Handler is bound to the looper of the thread that constructs the bar, so messages sent
     * through messageHandler are handled on that thread.
     */
    private final void initialize() {
        profileListener = new ProfileListener(this);
        rebuildListener = new RebuildListener(this);
        messageHandler = new Handler(this);
        RegionManager.getInstance().addRefreshListener(this);
        setOnClickListener(new BarClickListener(this));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // A new layout is needed only when the login status differs from the one the current
            // layout was built for. The content is refreshed on every return to visibility either
            // way.
            if (ApiClient.getInstance().isLoggedIn() != isRegistered) {
                rebuildLayout();
            }
            refreshContent();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the bar is attached; each register here is matched by an
        // unregister in onDetachedFromWindow.
        RequestManager.init();
        RequestManager.register(ScoreEventType.class, profileListener);
        RequestManager.register(UserChangedEvent.class, rebuildListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RequestManager.init();
        RequestManager.unregister(ScoreEventType.class, profileListener);
        RequestManager.unregister(UserChangedEvent.class, rebuildListener);
    }

    /**
     * Rebuilds the layout by inflating different layouts depending on the login status.
     */
    final void rebuildLayout() {
        // Old children are removed first; otherwise the registered and unregistered layouts would
        // stack inside this LinearLayout.
        removeAllViews();
        final Context context = getContext();
        final LayoutInflater inflater = InflaterFactory.from(context);
        if (ApiClient.getInstance().isLoggedIn()) {
            inflater.inflate(ResourceHelper.getResId(context, "layout", getRegisteredLayoutName()),
                    this);
            // Records the status this layout was built for, which onWindowVisibilityChanged
            // compares against.
            isRegistered = true;
        } else {
            inflater.inflate(ResourceHelper.getResId(context, "layout",
                    getUnregisteredLayoutName()), this);
            isRegistered = false;
        }
    }

    /**
     * Binds the barInfo to GUI. Don't forget to call it AFTER the {@link #rebuildLayout} method.
     */
    public final void bindBarInfo(final BarInfo barInfo) {
        // A null barInfo leaves the views untouched.
        if (barInfo != null) {
            String barName;
            final TextView barNameText = (TextView) findViewById(ResourceHelper.getId(
                    getContext(), "barName"));
            barName = barInfo.getName();
            // Names over 8 characters keep their first 8 and gain "...", e.g. "Downtown Pub"
            // becomes "Downtown...".
            if (barName.length() > 8) {
                barName = new StringBuilder(String.valueOf(barName.substring(0, 8)))
                        .append("...")
                        .toString();
            }
            // The label's current text is the format pattern. After one bind it holds the
            // filled-in text, so binding again without rebuildLayout formats that text instead of
            // the pattern.
            barNameText.setText(String.format(barNameText.getText().toString(), barName));
            showScore(barInfo.getScore());
        }
    }

    private void showScore(final int score) {
        final Context context = getContext();
        final TextView scoreView = (TextView) findViewById(ResourceHelper.getId(
                context, "banner_reg_score"));
        scoreView.setText(String.format(
                ResourceHelper.getString(context, "bar_reg_short_score"), String.valueOf(score)));
    }

    @Override
    public boolean handleMessage(final Message message) {
        // Unknown codes return false, so the Handler falls back to its own handleMessage.
        boolean handled = true;
        switch (message.what) {
        case -91:
            // score changed
            showScore(score);
            break;
        case -90:
            // refresh requested
            refreshContent();
            break;
        default:
            handled = false;
            break;
        }
        return handled;
    }

    /**
     * Concrete subclass should provide the name of the layout resource representing the layout
     * for unregistered user.
     * @return The name of the layout resource
     */
    protected abstract String getUnregisteredLayoutName();

    /**
     * Concrete subclass should provide the name of the layout resource representing the layout
     * for registered user.
     * @return The name of the layout resource
     */
    protected abstract String getRegisteredLayoutName();

    /**
     * Declared final, so subclasses cannot react to a reset.
     */
    @Override
    public final void onReset() {
        // empty default implementation
    }

    @Override
    public final void requestRefresh() {
        // Posting the message moves refreshContent onto the handler's thread, whichever thread
        // asked for the refresh.
        messageHandler.sendEmptyMessage(-90);
    }

    /**
     * Subclasses should implement this method to refresh their content.
     */
    protected abstract void refreshContent();
}
