/*
 * Fetches the children of the current grade class from a web service and shows them in a list with
 * name, parent phone and round avatar. childlist runs the request on a background thread,
 * Base64-decodes the reply and posts it to otherhandler, which runs on the thread that created the
 * fragment. A message with what 1 carries the decoded JSON and rebuilds the list adapter; what 2
 * shows a failure toast. Each row's buttons open StayPhotosActivity for that child or the phone
 * dialer with the parent's number.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.StayfEntity;
import com.valritia.productions.gardenworld.maas.ui.activity.StayPhotosActivity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//游离页面的显示
public class StayFragment extends BaseFragment {
	private List<StayfEntity> list = new ArrayList<StayfEntity>();
	private CommonAdapter<StayfEntity> adapter;
	private ListView lvf_stay;
	private String image_path;
	@Override
	protected void loadFragment() {
		 lvf_stay=(ListView)findViewById(R.id.lvf_stay);
		 // The list is filled only through this call, so each load of the fragment issues a new
		 // request.
		 childlist();
	}

	public StayFragment() {
		super(R.layout.fragment_stay);
	}

	
	/**
	 * 查询游离儿童
	 */
	public void childlist(){
		// Runs off the main thread because Webservice.request blocks on the network; views may
		// only be touched through the handler.
		new Thread(){
			
			@Override
			public void run() {
				HashMap<String, Object> ents=new HashMap<String, Object>();
				// The class is identified by the gcId of the grade class held on baseApplication;
				// service code "2000" selects the query.
				ents.put("gcid",baseApplication.getGradeClass().getGcId());
				try {
					String it=Base64Util.decode(Webservice.request("2000",ents).getDataContent());
					Message message=new Message();
					message.what=1;
					message.obj=it;
					otherhandler.sendMessage(message);
				} catch (Exception e) {
					Message message=new Message();
					message.what=2;
					otherhandler.sendMessage(message);
				}
			}
			
		}.start();
		
	}

	/**
	 * Created with the no-argument constructor, so it delivers on the looper of the thread that
	 * builds the fragment, where views can be updated.
	 */
	private Handler otherhandler=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The reply can arrive after the fragment has left its activity; getActivity() is then
			// null and building the adapter or toast would fail.
			if (getActivity()==null) {
				return;
			}
			if (msg.what==1) {
				// Replaces the list with a new one parsed from the JSON array, and a fresh adapter
				// is built around it rather than the old one being updated.
				list=JSONArray.parseArray((String) msg.obj, StayfEntity.class);
				adapter=new CommonAdapter<StayfEntity>(getActivity(), list, R.layout.item_fragment_stay) {
					
					@Override
					public void convert(ViewHolder helper, final StayfEntity item) {
						
						helper.setText(R.id.tvf_name, item.getName());
						helper.setText(R.id.tvf_phone, StringUtils.getText(context,R.string.parentphone)+"："+item.getTelephone());
						
						final Button paiButton=helper.getView(R.id.btnf_pai);
						final Button phoneButton=helper.getView(R.id.btnf_phone);
						final ImageView bfImage=helper.getView(R.id.imf_stay);
						
						// The image URL is DOWNLOAD_IMG followed by the child's img value; the
						// name drawable stands in while loading and on error.
						Picasso.with(getActivity()).load(PssUrlConstants.DOWNLOAD_IMG+item.getImg())
								.placeholder(R.drawable.name)
								.error(R.drawable.name)
								.transform(new CircleTransform())
								.into(bfImage);
						
						
						paiButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The photos screen receives the child's name and id as the extras
								// childname and childid.
								Intent intent=new Intent(getActivity(),StayPhotosActivity.class);
								intent.putExtra("childname", item.getChildname());
								intent.putExtra("childid", item.getChildid());
								startActivity(intent);
								
							}
						});
						
						phoneButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// ACTION_DIAL only opens the dialer with the number filled in, so
								// no call permission is needed.
								Intent intent=new Intent(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:" + item.getTelephone()));
								startActivity(intent);
								
							}
						});
						
					}
				};
				lvf_stay.setAdapter(adapter);
				
				
			}else if (msg.what==2) {
				
				ToastUtil.showShortToast(getActivity(), "请求失败");
			}
		}
	};
}
