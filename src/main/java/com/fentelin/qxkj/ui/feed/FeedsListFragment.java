/*
 * Top feed screen with two tabs, each showing one of two child fragments looked up by id in the
 * child fragment manager, plus a search icon. Every tap goes through onClick, which shows one
 * child, hides the other, swaps tab colours and backgrounds, and hides or shows the search bar.
 * onCreateView fires a click on the circle tab, so the screen always opens on that tab.
 */
package com.fentelin.qxkj.ui.feed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatFragment;
import com.fentelin.qxkj.R;

public class FeedsListFragment extends BaseCompatFragment implements View.OnClickListener {

	/**
	 * Tab and search views are bound in onCreateView and restyled on every tab switch in onClick.
	 */
	private TextView circleTab;
	private TextView topicTab;
	private LinearLayout searchLayout;
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (activity instanceof View.OnClickListener) {
		}
	}

	/**
	 * Also turns on the base class flag lazyLoadEnabled, which the plain constructor leaves unset.
	 */
	public static FeedsListFragment newInstance() {
		FeedsListFragment fragment = new FeedsListFragment();
		fragment.lazyLoadEnabled = true;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_feeds_list, container,
				false);
		circleTab = (TextView) view.findViewById(R.id.tv_circle);
		topicTab = (TextView) view.findViewById(R.id.tv_feeds);
		searchLayout = (LinearLayout) view.findViewById(R.id.layout_search);
		// The search icon, both tabs and the fragment itself as listener all meet in the single
		// onClick switch.
		view.findViewById(R.id.iv_search).setOnClickListener(this);
		circleTab.setOnClickListener(this);
		topicTab.setOnClickListener(this);
		// performClick runs onClick at once, so the circle child is shown, the topic child hidden
		// and the tab styles set before the view is returned.
		circleTab.performClick();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected int getTitleRes() {
		return R.string.main_menu_feed;
	}

	@Override
	protected int getNavigationIconRes() {
		return 0;
	}

	@Override
	protected void onToolbarMenuItem(MenuItem item) {
	}

	@Override
	public void onClick(View v) {
		// A new transaction is begun on every click; the search case returns without committing
		// it.
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		
		switch (v.getId()) {
		case R.id.tv_circle:
			// commitAllowingStateLoss lets the tab switch go through even after state has been
			// saved, where commit would throw; the switch may then be lost on restore.
			fragmentTransaction.show(fragmentManager.findFragmentById(R.id.circle_fragment_feed))
					.hide(fragmentManager.findFragmentById(R.id.circle_fragment_topic)).commitAllowingStateLoss();
			// The chosen tab gets #0082C8 text and the pressed background, and the other gets
			// white text and the normal one; the topic case below mirrors this.
			circleTab.setTextColor(Color.parseColor("#0082C8"));
			topicTab.setTextColor(Color.parseColor("#FFFFFF"));
			circleTab.setBackgroundResource(R.drawable.btn_circle_conner_half_press);
			topicTab.setBackgroundResource(R.drawable.btn_topic_conner_half);
			// INVISIBLE, not GONE, keeps the space of the search bar, so the layout does not shift
			// when tabs change.
			searchLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_feeds:
			fragmentTransaction.show(fragmentManager.findFragmentById(R.id.circle_fragment_topic))
					.hide(fragmentManager.findFragmentById(R.id.circle_fragment_feed)).commitAllowingStateLoss();
			circleTab.setTextColor(Color.parseColor("#FFFFFF"));
			topicTab.setTextColor(Color.parseColor("#0082C8"));
			circleTab.setBackgroundResource(R.drawable.btn_circle_conner_half);
			topicTab.setBackgroundResource(R.drawable.btn_topic_conner_half_press);
			searchLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_search:
			// Search opens a separate activity and leaves the tab state as it was.
			SearchCircleActivity.start(getActivity());
			break;
		}
	}

	
}
