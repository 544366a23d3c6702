/*
 * Shows a paged list of the children in one grade class, each with a name and a picture.
 * newInstance packs state and gcid into the arguments, and onCreateView reads them back.
 * onViewCreated builds the main-thread handler before starting the first load, because the loader
 * threads post to it. Both loaders call service "1801" on a new thread, Base64-decode the reply
 * and pass the JSON text to the handler, which parses it into DrawLibraryChildInfo rows: message 1
 * replaces the list and message 2 appends to it. Tapping a child opens DrawLibraryDetailActivity
 * only when the child has at least one book.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryChildInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 图库Fragment
 * 
 */
public class DrawLibraryFragmentActiity extends Fragment implements
		XListView.IXListViewListener {
	private XListView listview;
	private CommonAdapter<DrawLibraryChildInfo> adapter;
	/**
	 * Rows shown by the adapter; replaced on each first-page load and grown in place by load-more.
	 */
	private List<DrawLibraryChildInfo> datas;
	private String state, gcid;
	private FlippingLoadingDialog mLoadingDialog;
	/**
	 * Next page for load-more; set to 1 after a first-page load and incremented after each
	 * appended page.
	 */
	private int pageCount = 1;
	/**
	 * Assigned in onViewCreated; it must exist before childlist starts a thread that sends to it.
	 */
	private Handler handler;
	/**
	 * Holds the instance most recently created by newInstance.
	 */
	private static DrawLibraryFragmentActiity frag;

	/**
	 * Use this factory rather than the constructor, because onCreateView reads state and gcid from
	 * the arguments bundle set here.
	 */
	public static DrawLibraryFragmentActiity newInstance(String state,
			String gcid) {
		frag = new DrawLibraryFragmentActiity();
		Bundle bundle = new Bundle();
		bundle.putString("state", state);
		bundle.putString("gcid", gcid);
		frag.setArguments(bundle);
		return frag;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		state = bundle.getString("state");
		gcid = bundle.getString("gcid");
		View view = inflater.inflate(R.layout.activity_drawlaibrary, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initview(view);
		// Created on the main thread, so parsing and list updates run where the views can be
		// changed.
		handler = new Handler() {
			@SuppressWarnings("static-access")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 请求数据
				case 1:
					datas = new ArrayList<DrawLibraryChildInfo>(
							JSONArray.parseArray((String) msg.obj,
									DrawLibraryChildInfo.class));
					
					// The adapter is built once, on the first successful load, and then reused;
					// onRefresh and onLoadMore do nothing until it exists.
					if (adapter == null) {
						adapter = new CommonAdapter<DrawLibraryChildInfo>(
								getActivity(), datas, R.layout.item_drawlibrary) {

							@Override
							public void convert(ViewHolder holder,
									DrawLibraryChildInfo t) {
								holder.setText(R.id.name, t.getChildname());
								holder.setImagereurl(R.id.img, t.getChildimg());
							}
						};
					}
					adapter.initDatas(datas);
					listview.setAdapter(adapter);
					// Paging restarts, so the next load-more requests page 1.
					pageCount = 1;
					listview.stopRefresh();
					mLoadingDialog.dismiss();
					break;
				// 上拉加载更多
				case 2:
					List<DrawLibraryChildInfo> data = new ArrayList<DrawLibraryChildInfo>(
							JSONArray
									.parseArray((String) msg.obj,
											DrawLibraryChildInfo.class));
					System.out.println((String) msg.obj);
					// Appends each parsed row to the same list the adapter shows, then tells the
					// adapter to redraw.
					for (int i = 0; i <= data.size() - 1; i++) {
						datas.add(data.get(i));
					}
					adapter.notifyDataSetChanged();
					pageCount++;
					listview.stopLoadMore();
					mLoadingDialog.dismiss();
					break;
				}

			};
		};
		// Runs after the handler exists, so the first response has a place to go.
		childlist(state, gcid);
	}

	public void childlist(final String state, final String gcid) {
		mLoadingDialog = new FlippingLoadingDialog(getActivity(),
				StringUtils.getText(getActivity(), R.string.dataprocessing) + ".	.	.");
		mLoadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("gcid", gcid);
				param.put("state", state);
				// The first page is requested as "0" with 10 rows; load-more sends the int
				// pageCount instead.
				param.put("startpage", "0");
				param.put("count", "10");
				try {
					WebserviceResponse response = Webservice.request("1801",
							param);
					// The reply content is Base64 text; the decoded string is JSON that the
					// handler parses on the main thread.
					String result = Base64Util.decode(response.getDataContent());
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					mLoadingDialog.dismiss();
				}
			}
		}.start();
	}

	public void Loadchildlist(final String state, final String gcid) {
		mLoadingDialog = new FlippingLoadingDialog(getActivity(),
				StringUtils.getText(getActivity(), R.string.dataprocessing) + ".	.	.");
		mLoadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("gcid", gcid);
				param.put("state", state);
				param.put("startpage", pageCount);
				param.put("count", "10");
				try {
					WebserviceResponse response = Webservice.request("1801",
							param);
					String result = Base64Util.decode(response.getDataContent());
					Message msg = new Message();
					msg.what = 2;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					mLoadingDialog.dismiss();
				}
			}
		}.start();
	}

	public void initview(View view) {
		listview = (XListView) view.findViewById(R.id.listview);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, false));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Positions are one above the data index, so position 1 reads datas[0]; a child
				// with an empty book list gets a toast instead of the detail screen.
				if(datas.get(position-1).getBook().size()>0){
				Intent intent = new Intent(getActivity(),
						DrawLibraryDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("child", datas
						.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
				}else{
				CommonTools.showShortToast(getActivity(), R.string.thechildhasnopicture);
				  }
			}
		});
	}

	@Override
	public void onRefresh() {
		if (adapter != null) {
			childlist(state, gcid);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		if (adapter != null) {
			Loadchildlist(state, gcid);
			adapter.notifyDataSetChanged();
		}
	}
}
