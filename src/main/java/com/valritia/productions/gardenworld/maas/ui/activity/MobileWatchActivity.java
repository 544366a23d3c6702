/*
 * Shows two child activities as ViewPager pages through a LocalActivityManager. Page 0 is
 * MipcaActivityCapture in mode 5, with any "url" extra passed on, and page 1 is
 * SearchClassificationActivity. The radio group and the pager keep each other in step. Because the
 * children run inside the manager, this activity's onResume, onPause and onDestroy forward to
 * their public onScreen* methods, finding them by the ids "a" and "b".
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;

public class MobileWatchActivity extends Activity {
	private ViewPager viewpager;// 页卡内容
	private RadioGroup radiogroup;
	private RadioButton radiobutton,radiobutton1;
	private TextView tvTitle;
	private List<View> list;// Tab页面列表
	/**
	 * Holds the scanner child most recently looked up with id "a", refreshed in each lifecycle
	 * method.
	 */
	MipcaActivityCapture activity;
	private LocalActivityManager manager = null;
	private String url = "";
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobilewatch_layout);
		initViews(savedInstanceState);
		initEvents();
	}
	public void onBackBtn(View v) {
		finish();
	}
	private void initViews(Bundle savedInstanceState) {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiobutton = (RadioButton) findViewById(R.id.radiobutton);
		radiobutton1 = (RadioButton) findViewById(R.id.radiobutton1);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps both pages attached, so neither child view is dropped while swiping.
		viewpager.setOffscreenPageLimit(2);
		// The manager runs in single mode. dispatchCreate hands it the saved state before
		// initViewPager starts the children.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		initViewPager();
		tvTitle.setText("上课管理");
	 	radiobutton.setChecked(true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (viewpager!=null) {
			// Both children are resumed whichever page is visible, so the scanner reopens its
			// camera even when page 1 is showing.
			activity = (MipcaActivityCapture) manager.getActivity("a");
			if (activity!=null) {
				activity.onScreenRsume();
			}
			SearchClassificationActivity activity1 = (SearchClassificationActivity) manager.getActivity("b");
			if (activity1!=null) {
				activity1.onScreenRsume();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (viewpager!=null) {
			// On page 0 only the scanner is paused, releasing its camera. On page 1 both children
			// are paused, reaching the scanner through the field set in onResume.
			switch (viewpager.getCurrentItem()) {
			case 0:
				activity = (MipcaActivityCapture) manager.getActivity("a");
				if (activity!=null) {
					activity.onScreenOnPause();
				}
				break;
			case 1:
				SearchClassificationActivity activity1 = (SearchClassificationActivity) manager.getActivity("b");
				if (activity1!=null) {
					activity.onScreenOnPause();
					activity1.onScreenOnPause();
				}
				break;
			default:
				break;
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (viewpager!=null) {
			// Both children are destroyed, whichever tab is visible.
			switch (viewpager.getCurrentItem()) {
			case 0:
				activity = (MipcaActivityCapture) manager.getActivity("a");
				if (activity!=null) {
					activity.onScreenonDestroy();
				}
				SearchClassificationActivity courses = (SearchClassificationActivity) manager.getActivity("b");
				if (courses!=null) {
					courses.onScreenonDestroy();
				}
				break;
			case 1:
				SearchClassificationActivity activity1 = (SearchClassificationActivity) manager.getActivity("b");
				if (activity1!=null) {
					activity.onScreenonDestroy();
					activity1.onScreenonDestroy();
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 初始化viewpager
	 */
	private void initViewPager() {
		list = new ArrayList<View>();
		Intent intent_one = new Intent(this, MipcaActivityCapture.class);
		intent_one.putExtra("Library", 5);
		if (!StringUtils.isEmpty(url)) {
			intent_one.putExtra("url", url);
		}
		// The ids "a" and "b" are the keys that the lifecycle methods later pass to
		// manager.getActivity.
		list.add(getView("a", intent_one));
		Intent intent_two = new Intent(this, SearchClassificationActivity.class);
		list.add(getView("b", intent_two));
		this.viewpager.setCurrentItem(0);
		viewpager.setAdapter(new MyPageAdapter(list));
	}

	/**
	 * Starts the child activity under the given id and uses its window's decor view as the page
	 * view.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}
	/**
	 * viewpage的适配器
	 */
	private class MyPageAdapter extends PagerAdapter {
		/**
		 * The pages are views built in advance. destroyItem only detaches a view from the pager,
		 * and its child activity keeps running.
		 */
		private List<View> list;

		public MyPageAdapter(List<View> list) {
			this.list = list;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.removeView(list.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The page view itself is returned as the key, which is why isViewFromObject compares
			// by identity.
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(list.get(position));
			return list.get(position);
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	private void initEvents() {
		//radioButton的点击事件
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio button selects the page with the same index: radiobutton shows 0 and
				// radiobutton1 shows 1.
				if(checkedId == R.id.radiobutton){
					viewpager.setCurrentItem(0);
				}else if(checkedId == R.id.radiobutton1) {
					viewpager.setCurrentItem(1);
				}
			}
		});
		// viewpager的滑动事件
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				// Swiping mirrors the selected page back onto the radio buttons, completing the
				// two-way sync with the listener above.
				if(position == 0){
					radiobutton.setChecked(true);
					radiobutton1.setChecked(false);
				}else if(position == 1){
					radiobutton.setChecked(false);
					radiobutton1.setChecked(true);
				}
			}
		});
	}
}
