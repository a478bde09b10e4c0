/*
 * Main SDK screen. It places a gallery fragment and a featured-rewards fragment, then fills one of
 * two content areas depending on whether SdkConfig enables the games wall. Fragments and views are
 * set up in initTopMenu, which AbstractActivity.onCreate calls before setupListeners and
 * loadContent, so featuredButton and handler exist by the time those run. onRefresh reuses
 * loadContent. Each resume checks the launch intent for a request to open the login or register
 * form after a short delay.
 */
package com.telbevio.sdk.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.telbevio.sdk.FeaturedButtonClick;
import com.telbevio.sdk.FeaturedProgressCallback;
import com.telbevio.sdk.FeaturedOffersRequest;
import com.telbevio.sdk.GameOffersRequest;
import com.telbevio.sdk.GameProgressCallback;
import com.telbevio.sdk.LoginDelayedTask;
import com.telbevio.sdk.MenuHelper;
import com.telbevio.sdk.RegisterDelayedTask;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.SdkConfig;
import com.telbevio.sdk.fragment.FeaturedRewardsFragment;
import com.telbevio.sdk.fragment.ZeeGalleryFragment;
import com.telbevio.sdk.ui.MenuMode;
import com.telbevio.sdk.ui.MenuType;

/**
 * Main activity of the SDK.
 */
public class EntryActivity extends AbstractActivity
{
    /**
     * Created in initTopMenu and used in onResume to post the delayed login or register task on
     * the main thread.
     */
    private Handler handler;
    private Button featuredButton;

    @Override
    protected final int getLayoutResId() {
        return ResourceHelper.getResId( this, "layout", "zr_main" );
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();

        handler = new Handler();

        // add gallery and featured-rewards fragments
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();

        ZeeGalleryFragment zeeGalleryFragment = new ZeeGalleryFragment();
        // replace removes whatever fragment already sits in the container, such as one the
        // fragment manager restored, before adding the new one.
        tran.replace( ResourceHelper.getResId( this, "mainGallery" ), zeeGalleryFragment );

        // create rewards fragment
        String name = FeaturedRewardsFragment.class.getName();
        Fragment instantiate = Fragment.instantiate( this, name, null );
        FeaturedRewardsFragment fragment = (FeaturedRewardsFragment)instantiate;

        // set offers title color
        int rgb = getResources().getColor( ResourceHelper.getResourceId( this, "offer_text" ) );
        // The title color comes from the offer_text resource and is handed to the fragment before
        // the transaction is committed.
        fragment.setOfferTitleColor( rgb );

        int resId = ResourceHelper.getResId( this, "featuredRewards" );
        tran.replace( resId, fragment );
        tran.commit();

        // load featured button
        featuredButton = (Button)findViewById( ResourceHelper.getResId( this, "mainFeaturedButton" ) );

        // Setting filterEnabled here, before onResume, makes refreshActionBar show and enable the
        // filter controls on this screen.
        topMenu.setMenuType( MenuType.NON_LOGINED, MenuMode.LOGINED );
        actionBar.filterEnabled = true;
    }

    @Override
    protected final void setupListeners() {
        super.setupListeners();

        actionBar.menuHelper = new MenuHelper( this );
        featuredButton.setOnClickListener( new FeaturedButtonClick( this ) );
    }

    @Override
    public final void onRefresh() {
        loadContent();
    }

    @Override
    protected final void loadContent() {

        // check if games wall enabled in application configuration
        if ( SdkConfig.getInstance().gamesEnabled ) {

            // Only one of the two areas is shown at a time; the games branch asks for 10 game
            // offers from page 0 with 142 by 142 images and reports progress on the
            // mainGameProgress bar.
            View popularOffersView = findViewById( ResourceHelper.getResId( this, "mainPopularOffers" ) );
            popularOffersView.setVisibility( View.GONE );
            View gamesView = findViewById( ResourceHelper.getResId( this, "mainGames" ) );
            gamesView.setVisibility( View.VISIBLE );
            ProgressBar progress = (ProgressBar)findViewById( ResourceHelper.getResId( this, "mainGameProgress" ) );
            GameOffersRequest request = new GameOffersRequest( 10, 0 );
            request.setImageSize( 142, 142 );

            GameProgressCallback callback = new GameProgressCallback( this, progress );
            request.setCallback( callback );

            RequestManager.getInstance().enqueue( request );

        }
        else {

            // Otherwise 10 featured offers from page 0 are requested at 180 by 144, with progress
            // shown on the mainFeature bar.
            View gamesView = findViewById( ResourceHelper.getResId( this, "mainGames" ) );
            gamesView.setVisibility( View.GONE );
            View popularOffersView = findViewById( ResourceHelper.getResId( this, "mainPopularOffers" ) );
            popularOffersView.setVisibility( View.VISIBLE );

            ProgressBar progress = (ProgressBar)findViewById( ResourceHelper.getResId( this, "mainFeature" ) );
            FeaturedOffersRequest request = new FeaturedOffersRequest( 10, 0 );
            request.setImageSize( 180, 144 );

            FeaturedProgressCallback featuredProgressCallback = new FeaturedProgressCallback( this, progress );
            request.setCallback( featuredProgressCallback );

            RequestManager.getInstance().enqueue( request );

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        if ( intent != null ) {
            // showLogin takes priority, so if both extras are present only the login task is
            // posted. Either task waits 1000 ms, and because this runs on every resume, the task
            // is posted again each time the screen returns while the intent still carries the
            // extra.
            String login = intent.getStringExtra( "showLogin" );
            if ( login != null ) {
                handler.postDelayed( new LoginDelayedTask( this ), 1000 );
            }
            else {
                String register = intent.getStringExtra( "showRegister" );
                if ( register != null ) {
                    handler.postDelayed( new RegisterDelayedTask( this ), 1000 );
                }
            }
        }

    }
}
