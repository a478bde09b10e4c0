/*
 * Base for SDK screens that share a custom action bar and a TopMenu view. onCreate sets up the
 * support action bar once. Each onResume then calls refreshActionBar, which rebuilds the top menu,
 * inflates the bar layout for the current login state, rewires the menu handlers and queues a
 * profile and points load for a signed-in user. The topMenu field is filled by initTopMenu, which
 * AbstractActivity.onCreate calls after the content view is set, so it is bound before the first
 * onResume; onPause collapses any open top-menu forms.
 */
package com.telbevio.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telbevio.sdk.ActionBarHelper;
import com.telbevio.sdk.AuthorizedDataCallback;
import com.telbevio.sdk.BatchRequest;
import com.telbevio.sdk.FilterClickHandler;
import com.telbevio.sdk.LoginClickHandler;
import com.telbevio.sdk.ProfileRequest;
import com.telbevio.sdk.RegisterClickHandler;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.PointsRequest;
import com.telbevio.sdk.WelcomeClickListener;
import com.telbevio.sdk.WelcomeTag;
import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.locale.LocalizedActivity;
import com.telbevio.sdk.ui.PendingImageView;
import com.telbevio.sdk.ui.TopMenu;

public abstract class BarActivity extends LocalizedActivity
{
    /**
     * Holds the support action bar, its inflater and the views refreshActionBar binds; a subclass
     * sets its filterEnabled flag (EntryActivity does so in initTopMenu) before the first resume.
     */
    public ActionBarHelper actionBar;

    public TopMenu topMenu;

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Built in super.onCreate, which AbstractActivity calls before setting the content view,
        // so the helper exists before any subclass hook or refreshActionBar runs.
        actionBar = new ActionBarHelper(  getSupportActionBar(), getLayoutInflater());
        actionBar.supportActionBar.setDisplayShowTitleEnabled( false );
        actionBar.supportActionBar.setIcon( ResourceHelper.getNamedResId( this, "color", "transparent" ) );//set the app icon to transparent
        actionBar.supportActionBar.setHomeButtonEnabled( false );
        actionBar.supportActionBar.setDisplayShowHomeEnabled( false ); //for hiding application icon
        actionBar.supportActionBar.setBackgroundDrawable( getResources().getDrawable( ResourceHelper.getResourceId( this, "top_menu_bg_1" ) ) );
        actionBar.supportActionBar.setDisplayShowCustomEnabled( true );

    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshActionBar();
    }


    protected void initTopMenu() {
        // The lookup searches the content view, so it finds the menu only after setContentView;
        // subclasses override this to bind their own views and call super first so topMenu is
        // ready for them.
        this.topMenu = (TopMenu)findViewById( ResourceHelper.getResId( this, "id", "mainTopMenu" ) );
    }

    /**
     * For screens whose content is a fragment: binds the top menu of the content shown now, once
     * the fragment's view exists (from onStart on, and again when the fragment changes).
     */
    protected void initActionBar() {
        initTopMenu();
    }

    public void onRefresh() {
    }

    public void onFilterClick() {
    }

    public final void refreshActionBar() {
        topMenu.rebuild();

        // inflate the custom action bar content for the current login state
        Context context = actionBar.inflater.getContext();
        // Read before the layout is replaced; when set, the filter view and button of the newly
        // bound layout are shown and enabled, otherwise they keep the layout's own state.
        boolean filterEnabled = actionBar.filterEnabled;
        View view;
        // The login state picks the layout: signed-in users also get the name and personal image
        // views bound, others get a welcome text tagged with a WelcomeTag holding the current time
        // and a count of 0.
        if ( TelbeVio.isAuthorized() ) {
            view = actionBar.inflater.inflate( ResourceHelper.getResId( context, "layout", "action_bar_logined" ), null );
            actionBar.nameView = (TextView)view.findViewById( ResourceHelper.getResId( context, "topMenuName" ) );
            actionBar.bindCommonViews( view );
            actionBar.personalImage = (PendingImageView)view.findViewById( ResourceHelper.getResId( context, "topMenuPersonalImg" ) );
        }
        else {
            view = actionBar.inflater.inflate( ResourceHelper.getResId( context, "layout", "action_bar" ), null );
            View welcomeText = view.findViewById( ResourceHelper.getResId( context, "topPanelWelcomeText" ) );
            if ( welcomeText != null ) {
                welcomeText.setTag( new WelcomeTag( System.currentTimeMillis(), 0 ) );
                welcomeText.setOnClickListener( new WelcomeClickListener( actionBar ) );
            }
            actionBar.bindCommonViews( view );
        }
        if ( filterEnabled ) {
            actionBar.filterView.setVisibility( View.VISIBLE );
            actionBar.filterButton.setEnabled( true );
        }
        actionBar.supportActionBar.setCustomView( view );

        topMenu.setOnRegister( new RegisterClickHandler( this ) );
        topMenu.setOnLogin( new LoginClickHandler( this ) );
        topMenu.setOnFilterClick( new FilterClickHandler( this ) );

        loadUserData( this );

        // Invalidating makes AbstractActivity.onPrepareOptionsMenu run again, so the rewards and
        // account items follow the login state just rebuilt.
        this.supportInvalidateOptionsMenu();
    }


    public static void clearCachedState() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        //here we collapse filter panels if opened
        if ( this.topMenu != null ) {
            this.topMenu.collapseOpenForms();
        }
    }

    public final void loadUserData( Context context ) {
        boolean userLoggedIn = TelbeVio.isAuthorized();
        // Nothing is loaded for signed-out users; otherwise the profile and points requests and
        // the callback that receives both go into one batch, queued as a single unit on the shared
        // RequestManager.
        if ( userLoggedIn ) {
            BatchRequest request = new BatchRequest();
            ProfileRequest profileRequest = new ProfileRequest();
            request.add( profileRequest );
            PointsRequest rewardsRequest = new PointsRequest();
            request.add( rewardsRequest );
            AuthorizedDataCallback callback = new AuthorizedDataCallback( this, profileRequest, context, rewardsRequest );
            request.add( callback );
            RequestManager.getInstance().enqueue( request );
        }
    }

}
