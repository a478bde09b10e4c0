/*
 * Base fragment for screens that embed a TopMenu. Subclasses supply the layout id and configure
 * the menu, and the layout must contain a view with the id mainTopMenu. The menu is rebuilt on
 * every resume, and its open forms are collapsed on every pause.
 */
package com.telbevio.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ui.TopMenu;

public abstract class TopMenuHolderFragment extends Fragment {

	private TopMenu topMenu = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		// The id is resolved by name, and the view found is cast to TopMenu.
		topMenu = (TopMenu) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "id", "mainTopMenu"));
		// Subclasses configure the menu before the view is returned and attached.
		initTopMenu(topMenu);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// rebuild runs on every resume, including the first one after onCreateView.
		topMenu.rebuild();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (topMenu != null) {
			topMenu.collapseOpenForms();
		}
	}

	protected abstract int getLayoutId();

	protected abstract void initTopMenu(TopMenu topMenu);

}
