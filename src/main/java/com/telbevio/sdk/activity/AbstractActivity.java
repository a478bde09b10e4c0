package com.telbevio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.TelbeVio;

/**
 * Template base for SDK screens: onCreate runs the hooks in a fixed order that subclasses rely on,
 * so views exist before state, the top menu and listeners are touched.
 */
public abstract class AbstractActivity extends BarActivity
{

    /////////////////////////////////////////////////////////////////////////////////
    // override methods

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // set the content view
        setContentView( getLayoutResId() );

        // initialize child views
        initViews();

        // do we have saved instance state (for restarted activity)?
        if ( savedInstanceState != null ) {
            // restore saved state after application was terminated and restarted
            restoreState( savedInstanceState );
        }
        else {
            // initialize (or read from preferences) activity state data
            initData();
        }

        // Comes after the state is restored or initialized and before setupListeners, because
        // subclasses build their fragments, adapters and topMenu settings here and later hooks use
        // them.
        initTopMenu();

        // set listeners on view components
        setupListeners();

        // update view components content
        onPostInit();

        // load content for the activity
        loadContent();

    }

    /**
     * Inflates the shared main menu, looked up by resource name, so every screen has the same
     * Offers, Rewards and Account entries.
     */
    public boolean onCreateOptionsMenu( Menu menu ) {
        MenuInflater mi = getMenuInflater();
        mi.inflate( ResourceHelper.getResId( this, "menu", "main_menu" ), menu );
        return true;
    }

    /**
     * Rewards and Account stay disabled until the user is authorized; this runs again each time
     * refreshActionBar invalidates the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
        boolean logined = TelbeVio.isAuthorized();
        MenuItem rewards = menu.findItem( ResourceHelper.getResId( this, "id", "mainMenuRewards" ) );
        rewards.setEnabled( logined );
        MenuItem account = menu.findItem( ResourceHelper.getResId( this, "id", "mainMenuAccount" ) );
        account.setEnabled( logined );

        return true;
    }

    /**
     * Offers brings back an existing EntryActivity and clears the screens above it, while Rewards
     * and Account push a new screen. Unknown items return false so the platform can handle them.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        Intent intent = null;
        if ( item.getItemId() == ResourceHelper.getResId( this, "id", "mainMenuOffers" ) ) {
            intent = new Intent( getApplicationContext(), EntryActivity.class );
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        }
        else if ( item.getItemId() == ResourceHelper.getResId( this, "id", "mainMenuRewards" ) ) {
            intent = new Intent( getApplicationContext(), RewardsActivity.class );
        }
        else if ( item.getItemId() == ResourceHelper.getResId( this, "id", "mainMenuAccount" ) ) {
            intent = new Intent( getApplicationContext(), PersonalActivity.class );
        }

        if ( intent != null ) {
            startActivity( intent );
            return true;
        }

        return false;
    }

    /**
     * When the user is not authorized and a top menu form is open, Back only collapses the form
     * and is consumed (false is returned without dispatching). In every other case the key goes to
     * normal handling.
     */
    @Override
    public boolean dispatchKeyEvent( KeyEvent event ) {
        // for unauthorized users the back button first collapses open top menu forms
        boolean logined = TelbeVio.isAuthorized();
        if ( logined ) {
            return super.dispatchKeyEvent( event );
        }
        else {
            int keyCode = event.getKeyCode();
            if ( keyCode == KeyEvent.KEYCODE_BACK ) {
                // topMenu is set in initTopMenu, so this expects onCreate to have finished.
                if ( this.topMenu.isFormExpanded() ) {
                    this.topMenu.collapseOpenForms();
                    return false;
                }
            }
            return super.dispatchKeyEvent( event );
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    // methods to override

    /**
     * Override this method to specify layout resource id
     *
     * @return layout resource id
     */
    protected abstract int getLayoutResId();


    /////////////////////////////////////////////////////////////////////////////////
    // protected methods

    /**
     * Override this method to initialize child views.
     */
    protected void initViews() {
    }

    /**
     * Override this method to restore saved activity state.
     * <p/>
     * WARNING: method is executed only for activities that were
     * already created and for some reason restarted by the system.
     *
     * @param savedInstanceState Bundle
     */
    protected void restoreState( Bundle savedInstanceState ) {
    }

    /**
     * Override this method to initialize or read from the preferences
     * the activity state data.
     */
    protected void initData() {
    }

    /**
     * Override this method to set listeners on view components.
     */
    protected void setupListeners() {
    }

    /**
     * Override this method to inflate view components content.
     */
    protected void onPostInit() {
    }

    /**
     * Override this method to load content for this view
     */
    protected void loadContent() {
    }

}
