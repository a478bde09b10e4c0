/*
 * Hosts a SingleRewardFragment in the content container, handing it the intent extras as
 * arguments, and keeps the action bar in step with the fragment back stack. No options menu is
 * shown.
 */
package com.telbevio.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.fragment.SingleRewardFragment;

public class SingleRewardActivity extends BarActivity implements OnBackStackChangedListener {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final FragmentManager manager = getSupportFragmentManager();

		final SingleRewardFragment fragment = new SingleRewardFragment();
		fragment.setArguments(getIntent().getExtras());

		manager.addOnBackStackChangedListener(this);
		final FragmentTransaction tx = manager.beginTransaction();
		tx.replace(ResourceHelper.getContainerId(this, "content"), fragment).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();

		initActionBar();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Returning false here and in onPrepareOptionsMenu keeps the options menu from being
		// displayed.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return false;
	}

	@Override
	public void onBackStackChanged() {
		final FragmentManager manager = getSupportFragmentManager();

		// An empty back stack means the reward fragment is on top again, so the action bar is set
		// up and refreshed for it.
		if(manager.getBackStackEntryCount() == 0) {
			initActionBar();
			refreshActionBar();
		}
	}

}
