/*
 * Lists SupportToolData passed in through fragment arguments. Tapping a row converts it into a
 * GoodsInfo with id, price and name and opens the goods detail screen. The fragment must be made
 * with newInstance, so that onCreate finds its arguments.
 */
package com.fentelin.qxkj.ui.school;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentelin.qxkj.BaseCompatFragment;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.bean.school.SupportToolData;
import com.fentelin.qxkj.server.bean.shop.GoodsInfo;
import com.fentelin.qxkj.ui.school.adapter.SupportToolAdapter;
import com.fentelin.qxkj.ui.shop.GoodsDetailActivity;

import java.util.ArrayList;

public class SupportToolFragment extends BaseCompatFragment implements
	AdapterView.OnItemClickListener
{

	private ArrayList<SupportToolData> toolList;
	private SupportToolAdapter toolAdapter;
	private ListView listView;
	/**
	 * Bundle key shared by newInstance and onCreate.
	 */
	private static String ARG_DATA = "data";

	public static SupportToolFragment newInstance(
		ArrayList<SupportToolData> content) {
		SupportToolFragment fragment = new SupportToolFragment();
		Bundle data = new Bundle();
		data.putParcelableArrayList(ARG_DATA, content);
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is non-null only when the fragment was made through newInstance.
		toolList = getArguments().getParcelableArrayList(ARG_DATA);
		toolAdapter = new SupportToolAdapter(getActivity(), toolList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_support_tool, container,
			false);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(toolAdapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
		// The list has no header, so the tap position indexes the adapter directly.
		SupportToolData data = toolAdapter.getItem(position);
		GoodsDetailActivity.start(getContext(), toGoodsInfo(data));
	}

	/**
	 * Copies only the shop id, narrowed to int, along with price and name; every other GoodsInfo
	 * field keeps its default.
	 */
	private GoodsInfo toGoodsInfo(SupportToolData data) {
		GoodsInfo info = new GoodsInfo();
		info.goods_id = (int) data.getShopid();
		info.shop_price = data.getShopprice();
		info.name = data.getShopname();
		return info;
	}
}
