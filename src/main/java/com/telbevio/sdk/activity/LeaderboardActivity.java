/*
 * Leaderboard screen. initTopMenu binds a LeaderboardAdapter to the list. loadContent runs last in
 * AbstractActivity.onCreate and queues one request for 20 entries with 100 by 100 images, answered
 * through a LeaderboardResponseCallback. The static accessors expose the private adapter and
 * loading dialog to code outside the class.
 */
package com.telbevio.sdk.activity;

import android.widget.ListView;

import com.telbevio.sdk.LeaderboardAdapter;
import com.telbevio.sdk.LeaderboardRequest;
import com.telbevio.sdk.LeaderboardResponseCallback;
import com.telbevio.sdk.ImageSize;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ui.MenuMode;
import com.telbevio.sdk.ui.MenuType;

/**
 * Leaderboard activity.
 */
public class LeaderboardActivity extends AbstractActivity
{
    private LeaderboardAdapter adapter;

    private LoadingDialog loadingDialog;

    public static LoadingDialog getLoadingDialog( LeaderboardActivity activity ) {
        return activity.loadingDialog;
    }

    public static LeaderboardAdapter getAdapter( LeaderboardActivity activity ) {
        return activity.adapter;
    }

    @Override
    protected final int getLayoutResId() {
        return ResourceHelper.getResId( this, "layout", "leaderboard" );
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();
        adapter = new LeaderboardAdapter( this );
        ListView leaderboard = (ListView)findViewById( ResourceHelper.getResId( this, "leaderboardList" ) );
        leaderboard.setAdapter( adapter );
        topMenu.setMenuType( MenuType.NON_LOGINED, MenuMode.NO_POINTS );
    }

    @Override
    protected final void loadContent() {
        super.loadContent();
        Integer page = 0;
        // The request carries only a count of 20 and an image size of 100 by 100.
        LeaderboardRequest request = new LeaderboardRequest( 20, new ImageSize( 100, 100 ) );
        // show progress indicator
        loadingDialog = LoadingDialog.create( this );
        // The dialog stays cancelable so the user can close it before the response arrives.
        loadingDialog.setCancelable( true );
        LeaderboardResponseCallback callback = new LeaderboardResponseCallback( this );
        request.setCallback( callback );

        // send request
        RequestManager.getInstance().enqueue( request );
    }

}
