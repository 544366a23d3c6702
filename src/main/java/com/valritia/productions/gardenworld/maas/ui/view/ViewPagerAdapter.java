/*
 * Supplies the two pages of a ViewPager on the main screen, taken from a caller-supplied list of
 * page views. instantiateItem attaches a page and wires its eight icons to a click listener that
 * knows the page index. It also shows the unread-count badge, but only on page 0 and only while
 * msgCounts is above zero. A click with no session id opens a login prompt; otherwise the icon id
 * and page index choose the activity to start. Most icons first require a non-empty grade-class
 * list from BaseApplication. getItemPosition forces pages to be rebuilt on notifyDataSetChanged,
 * which is how a new msgCounts reaches the badge.
 */
package com.valritia.productions.gardenworld.maas.ui.view;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.ui.LoginActivity;
import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.AttendanceActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ChatParentActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.CoursemanageActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.EvaluationChooseActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.MsgMainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PersonAttActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PhoneBookActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.StoryCateActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SystemSetActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.util.List;

/**
 * The views list must hold at least two pages, because getCount is fixed at 2.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private MainActivity activity;
	private List<View> views;
	private BaseApplication baseApplication;
	private int msgCounts = 0;

	public ViewPagerAdapter(List<View> views, MainActivity activity, BaseApplication baseApplication) {
		this.views = views;
		this.activity = activity;
		this.baseApplication = baseApplication;
	}

	/**
	 * Detaches the page view but keeps it in the list, so instantiateItem can add the same view
	 * again later.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page view itself is the key object returned below, which isViewFromObject compares
		// by identity.
		container.addView(views.get(position));
		Holder holder = new Holder();
		holder.ivMsg = (ImageView) views.get(position).findViewById(R.id.ivMsg);
		holder.ivAtt = (ImageView) views.get(position).findViewById(R.id.ivAtt);
		holder.ivCur = (ImageView) views.get(position).findViewById(R.id.ivCur);
		holder.ivPh = (ImageView) views.get(position).findViewById(R.id.ivPh);
		holder.ivCle = (ImageView) views.get(position).findViewById(R.id.ivCle);
		holder.ivOne = (ImageView) views.get(position).findViewById(R.id.ivOne);
		holder.ivSet = (ImageView) views.get(position).findViewById(R.id.ivSet);
		holder.ivPer = (ImageView) views.get(position).findViewById(R.id.ivPer);
		holder.tvMsgFlag = (TextView) views.get(position).findViewById(R.id.tvMsgFlag);

		// Every icon gets its own listener with the same page index; onClick then tells icons
		// apart by view id.
		holder.ivMsg.setOnClickListener(
				new ViewPagerAdapter.ListViewButtonOnClickListener(position, views.get(position)));
		holder.ivAtt.setOnClickListener(
				new ViewPagerAdapter.ListViewButtonOnClickListener(position, views.get(position)));
		holder.ivCur.setOnClickListener(
				new ViewPagerAdapter.ListViewButtonOnClickListener(position, views.get(position)));
		holder.ivPh.setOnClickListener(
				new ViewPagerAdapter.ListViewButtonOnClickListener(position, views.get(position)));
		holder.ivCle.setOnClickListener(
				new ViewPagerAdapter.ListViewButtonOnClickListener(position, views.get(position)));
		holder.ivOne.setOnClickListener(
				new ViewPagerAdapter.ListViewButtonOnClickListener(position, views.get(position)));
		holder.ivSet.setOnClickListener(
				new ViewPagerAdapter.ListViewButtonOnClickListener(position, views.get(position)));
		holder.ivPer.setOnClickListener(
				new ViewPagerAdapter.ListViewButtonOnClickListener(position, views.get(position)));
		// The badge appears only on the first page, and only when the count is positive; every
		// other case hides it with GONE.
		if (position == 0&&msgCounts>0) {
			holder.tvMsgFlag.setVisibility(View.VISIBLE);
			holder.tvMsgFlag.setText(""+ msgCounts);
		}else{
			holder.tvMsgFlag.setVisibility(View.GONE);
		}

		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager destroy and re-create every page on
		// notifyDataSetChanged, which reapplies listeners and the badge count.
		return POSITION_NONE;
	}

	/*************************** 各按钮点击事件 ********************************/
	class ListViewButtonOnClickListener implements View.OnClickListener {
		/**
		 * Page index this listener was created for; it selects different targets on page 0 and
		 * page 1.
		 */
		private int position;
		private View currentView;

		public ListViewButtonOnClickListener(int position, View currentView) {
			this.position = position;
			this.currentView = currentView;
		}

		@Override
		public void onClick(View v) {
			// No session id means the user is not logged in; the dialog's button opens the login
			// screen.
			if (StringUtils.isEmpty(BaseApplication.getSessionId())) {// 判断登录
				MessageDialog.JudgeIsLogin(activity, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, LoginActivity.class);
						// Request code 5 tells the activity's result handler that the login screen
						// returned.
						activity.startActivityForResult(intent, 5);
						if (MessageDialog.dialogDel.isShowing()) {
							MessageDialog.dialogDel.dismiss();
						}
					}
				}, false);
			} else {
				// On page 1 only ivMsg and ivCle start anything; the other icons do nothing there
				// after passing their checks.
				switch (v.getId()) {
				case R.id.ivMsg: // 进入信息主界面
					if (position == 0) {
						Intent intent = new Intent(activity, MsgMainActivity.class);
						activity.startActivityForResult(intent, 1);
					} else if (position == 1) {
						Intent intent = new Intent(activity, PersonAttActivity.class);
						activity.startActivity(intent);
					}
					break;
				case R.id.ivAtt:
					// This class-list check runs before the page check, so the toast shows on
					// either page when no classes are loaded.
					if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size()==0) {
						CommonTools.showShortToast(activity, "没有班级");
						return;
					}
					if (position == 0) {
						Intent intent = new Intent(activity, ChatParentActivity.class);
						activity.startActivity(intent);
					}
					break;
				case R.id.ivCur: // 进入课程表界面
					if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size()==0) {
						CommonTools.showShortToast(activity, "没有班级");
						return;
					}
					if (position == 0) {
						Intent intent = new Intent(activity, CoursemanageActivity.class);
						activity.startActivity(intent);
					}
					break;
				case R.id.ivPh: // 进入通讯录界面
					if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size()==0) {
						CommonTools.showShortToast(activity, "没有班级");
						return;
					}
					if (position == 0) {
						Intent intent = new Intent(activity, PhoneBookActivity.class);
						activity.startActivity(intent);
					}
					break;
				case R.id.ivCle:
					if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size()==0) {
						CommonTools.showShortToast(activity, "没有班级");
						return;
					}
					// The same icon id opens a different activity on each page.
					if (position == 0){
						Intent intent = new Intent(activity, FriendCircleActivity.class);
						activity.startActivity(intent);
					}
					else if (position == 1) {
						Intent intent = new Intent(activity, SystemSetActivity.class);
						activity.startActivity(intent);
					}
					break;
				case R.id.ivOne:
					if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size()==0) {
						CommonTools.showShortToast(activity, "没有班级");
						return;
					}
					if (position == 0) {
						Intent intent = new Intent(activity, EvaluationChooseActivity.class);
						activity.startActivity(intent);
					}
					break;
				case R.id.ivPer:
					if (position == 0) {
						Intent intent = new Intent(activity, AttendanceActivity.class);
						activity.startActivity(intent);
					}
					break;
				case R.id.ivSet:
					if (position == 0) {
						Intent intent = new Intent(activity, StoryCateActivity.class);
						intent.putExtra("tag","zscb");
						activity.startActivity(intent);
					}
					break;
				}
			}
		}

	}

	/**
	 * Holds the icon views of one page while instantiateItem wires them; it is not kept
	 * afterwards.
	 */
	class Holder {
		ImageView ivMsg;// 信息
		ImageView ivAtt;
		ImageView ivCur;// 课程管理
		ImageView ivPh;// 联系人
		ImageView ivCle;// 班级
		ImageView ivOne;// 一对一
		ImageView ivSet;
		ImageView ivPer;// 个人考情
		TextView tvMsgFlag;
	}

	public int getMsgCounts() {
		return msgCounts;
	}

	/**
	 * The count shows only after the pages are rebuilt, for example through notifyDataSetChanged.
	 */
	public void setMsgCounts(int msgCounts) {
		this.msgCounts = msgCounts;
	}

}
