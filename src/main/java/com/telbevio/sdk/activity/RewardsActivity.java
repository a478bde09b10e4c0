/*
 * Lists rewards in a ListView backed by RewardsAdapter, loading them page by page. initTopMenu
 * builds the adapter and binds the list, and setupListeners gives the adapter a load callback and
 * the list a click listener. loadContent requests the first page, page 0, with a loading dialog
 * shown.
 */
package com.telbevio.sdk.activity;

import android.content.res.Configuration;
import android.widget.ListView;

import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.RewardClickListener;
import com.telbevio.sdk.RewardsAdapter;
import com.telbevio.sdk.RewardsLoadCallback;
import com.telbevio.sdk.RewardsRequest;
import com.telbevio.sdk.RewardsResponseCallback;
import com.telbevio.sdk.ui.MenuMode;
import com.telbevio.sdk.ui.MenuType;

/**
 * Список призов 
 */
public class RewardsActivity extends AbstractActivity {

    /**
     * Created once in initTopMenu; setupList attaches this same adapter each time the list is
     * bound again.
     */
    private RewardsAdapter rewardsAdapter;
    private LoadingDialog progressDialog;
    private ListView rewardsListView;

    public static RewardsAdapter getRewardsAdapter(final RewardsActivity a) {
        return a.rewardsAdapter;
    }

    /**
     * Returns the dialog shown by the latest loadRewards call, or null before the first one.
     */
    public static LoadingDialog getProgressDialog(final RewardsActivity a) {
        return a.progressDialog;
    }

    @Override
    protected final int getLayoutResId() {
        return ResourceHelper.getResourceId(this, "layout", "rewards");
    }

    @Override
    protected final void setupListeners() {
        // Uses rewardsAdapter and rewardsListView, which initTopMenu sets.
        super.setupListeners();
        // Обработчик загрузки призов
        this.rewardsAdapter.setLoadCallback(new RewardsLoadCallback(this));
        // Обработчик просмотра данного приза
        this.rewardsListView.setOnItemClickListener(new RewardClickListener(this));
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();
        rewardsAdapter = new RewardsAdapter(this);
        setupList();
        this.topMenu.setMenuType(MenuType.NON_LOGINED, MenuMode.LOGINED);
    }

    @Override
    protected final void loadContent() {
        super.loadContent();
        // Загрузка первой порции призов
        loadRewards(Integer.valueOf(0));
    }

    private void setupList() {
        // Конфигурация листа
        if (rewardsListView != null) {
            // Перепривязка удаленного
            rewardsListView.removeAllViewsInLayout();
            rewardsListView = null;
        }
        rewardsListView = (ListView)this.findViewById(
                ResourceHelper.getId(this, "rewardsList"));
        rewardsListView.setAdapter(rewardsAdapter);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles configuration changes itself; the list
        // is then looked up and bound again.
        this.setupList();
    }

    /**
     * Static entry that lets other classes request a given page number.
     */
    public static void loadRewards(final RewardsActivity a, final Integer p) {
        a.loadRewards(p);
    }

    private void loadRewards(final Integer p) {
    	// Загрузка призов
        final RewardsRequest request = new RewardsRequest(7, p);
        request.setImageSize(128, 128);
        this.progressDialog = LoadingDialog.show(this);
        this.progressDialog.setCancelable(true);
        request.setCallback(new RewardsResponseCallback(this));
        RequestManager.getInstance().execute(request);
    }

}
