/*
 * Shows one row per attendance record as a day-of-month label plus either four or two clock-time
 * slots, chosen by the mode string given at construction. Rows come from a private BindList that
 * setBindlist refills by copying the caller's items. getView reuses recycled rows through a tagged
 * Holder and resets every colour and visibility it may have changed. A missing or malformed time
 * is shown as the placeholder text in red, and a parsed one in black.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

public class AttendanceMonAdapter extends BaseAdapter {

	/**
	 * Stays null only when the no-argument constructor is used; getCount then reports zero rows.
	 */
	private BindList bindlist = null;
	private Context context;
	/**
	 * Exactly "1" selects the four-slot layout; any other value gives two slots.
	 */
	private String attmode ;
	
	public AttendanceMonAdapter(){
	}
	
	public AttendanceMonAdapter(Context ctx,String attmode){
		this.context = ctx;
		this.attmode = attmode;		
		bindlist = new BindList();
	}

	@Override
	public int getCount() {
		return bindlist == null ? 0 : bindlist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		Holder holder = null;
		// A null convert view means no recycled row exists, so one is inflated and its Holder is
		// stored as the tag; otherwise the earlier Holder is read back and no further lookups are
		// needed.
		if(arg1 == null){
			holder = new Holder();
			arg1 = LayoutInflater.from(context).inflate(
					R.layout.activity_list_attendancemon_item, null);
			holder.tvDate = (TextView)arg1.findViewById(R.id.tvDate);
			holder.tv01 = (TextView)arg1.findViewById(R.id.tv01);
			holder.tv02 = (TextView)arg1.findViewById(R.id.tv02);
			holder.tv03 = (TextView)arg1.findViewById(R.id.tv03);
			holder.tv04 = (TextView)arg1.findViewById(R.id.tv04);
			arg1.setTag(holder);
		}else{
			holder = (Holder)arg1.getTag();
		}
		
		final BindItem item = bindlist.get(arg0);
		
		// For a value shaped like yyyy-MM-dd HH:mm:ss, characters 8 to 9 are the day, so "dd" plus
		// the suffix is shown. A shorter value throws inside the try, and "--" is kept.
		String date = "--";
		if(item.containsKey("recDate") && item.get("recDate")!=null){
			try{
				date = item.get("recDate").toString().substring(8, 10);
			}catch(Exception e){}			
		}
		holder.tvDate.setText(date + "日");
		
		if(attmode.equals("1")){
			// The placeholder is also the marker the colour checks below compare against, so these
			// defaults and those checks must use the same text.
			String arrivedTime = "未刷卡";
			String leaveTime = "未刷卡";
			String afternoonarrivetime = "未刷卡";
			String afternoonlevetime = "未刷卡";
			if(item.containsKey("arrivedTime") && item.get("arrivedTime")!=null){
				try{
					// Characters 11 to 15 of a yyyy-MM-dd HH:mm:ss value give HH:mm. A null,
					// absent or too-short value leaves the placeholder.
					arrivedTime = item.get("arrivedTime").toString().substring(11, 16);
				}catch(Exception e){}			
			}
			if(item.containsKey("leaveTime") && item.get("leaveTime")!=null){
				try{
					leaveTime = item.get("leaveTime").toString().substring(11, 16);
				}catch(Exception e){}			
			}
			if(item.containsKey("afternoonarrivetime") && item.get("afternoonarrivetime")!=null){
				try{
					afternoonarrivetime = item.get("afternoonarrivetime").toString().substring(11, 16);
				}catch(Exception e){}			
			}
			if(item.containsKey("afternoonlevetime") && item.get("afternoonlevetime")!=null){
				try{
					afternoonlevetime = item.get("afternoonlevetime").toString().substring(11, 16);
				}catch(Exception e){}			
			}
			
			// Both colours are set explicitly because a recycled row keeps the colour of whatever
			// record it showed before.
			if(arrivedTime.equals("未刷卡")){
				holder.tv01.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				holder.tv01.setTextColor(context.getResources().getColor(R.color.black));
			}			
			if(leaveTime.equals("未刷卡")){
				holder.tv02.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				holder.tv02.setTextColor(context.getResources().getColor(R.color.black));
			}		
			if(afternoonarrivetime.equals("未刷卡")){
				holder.tv03.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				holder.tv03.setTextColor(context.getResources().getColor(R.color.black));
			}			
			if(afternoonlevetime.equals("未刷卡")){
				holder.tv04.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				holder.tv04.setTextColor(context.getResources().getColor(R.color.black));
			}			
			
			holder.tv01.setText(StringUtils.getText(context, R.string.signupearly) + "\n" + arrivedTime);
			holder.tv02.setText(StringUtils.getText(context, R.string.morningreturn) + "\n" + leaveTime);		
			// Visibility is reset here because the row may have been hidden by the two-slot branch
			// for an earlier record.
			holder.tv03.setVisibility(View.VISIBLE);
			holder.tv04.setVisibility(View.VISIBLE);
			holder.tv03.setText(StringUtils.getText(context, R.string.afternoonattendance) + "\n" + afternoonarrivetime);
			holder.tv04.setText(StringUtils.getText(context, R.string.afternoonreturn) + "\n" + afternoonlevetime);			
		}else{		
			String arrivedTime = "未刷卡";
			String leaveTime = "未刷卡";
			if(item.containsKey("arrivedTime") && item.get("arrivedTime")!=null){
				try{
					arrivedTime = item.get("arrivedTime").toString().substring(11, 16);
				}catch(Exception e){}			
			}
			if(item.containsKey("leaveTime") && item.get("leaveTime")!=null){
				try{
					leaveTime = item.get("leaveTime").toString().substring(11, 16);
				}catch(Exception e){}			
			}
			if(arrivedTime.equals("未刷卡")){
				holder.tv01.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				holder.tv01.setTextColor(context.getResources().getColor(R.color.black));
			}			
			if(leaveTime.equals("未刷卡")){
				holder.tv02.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				holder.tv02.setTextColor(context.getResources().getColor(R.color.black));
			}			
			holder.tv01.setText(StringUtils.getText(context, R.string.signupearly) + "\n" + arrivedTime);
			// In two-slot mode the second slot shows leaveTime under the afternoon-return label.
			holder.tv02.setText(StringUtils.getText(context, R.string.afternoonreturn) + "\n" + leaveTime);
			// The unused third and fourth slots are removed from layout, not just emptied.
			holder.tv03.setVisibility(View.GONE);
			holder.tv04.setVisibility(View.GONE);	
		}
		
		
			
		return arg1;
	}
	
	public BindList getBindlist() {
		return bindlist;
	}

	/**
	 * Copies the caller's items into this adapter's own list, so later changes to the passed
	 * list's membership do not reach the adapter. A null argument is ignored and the current rows
	 * stay. No change notification is sent, so the caller must ask the list to refresh.
	 */
	public void setBindlist(BindList bindlist) {
		if(bindlist != null){
			if(this.bindlist == null){
				this.bindlist = new BindList();
			}
			this.bindlist.clear();
			for(int i=0;i<bindlist.size();i++){
				this.bindlist.add(bindlist.get(i));
			}
		}
	}
	
	/**
	 * Caches the five text views of one row so getView does not repeat findViewById on recycled
	 * rows.
	 */
	class Holder {
		TextView tvDate;
		public TextView tv01;
		public TextView tv02;
		public TextView tv03;
		public TextView tv04;
	}

}
