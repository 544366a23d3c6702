/*
 * Builds and shows the app's pop-up dialogs: confirm prompts, a progress-style prompt, a time
 * picker, a call chooser, a menu, and list pickers for grade class, course and payment method.
 * Each builder inflates a layout into a new dialog, fills its text, stores the dialog in a shared
 * static field, shows it and then wires the buttons. Each of those fields therefore holds the
 * dialog of that kind built most recently. Cancel handlers read the static field when tapped
 * instead of capturing their own dialog. The grade-class pickers read and write selection flags on
 * the application's grade-class list and set the current grade class there, then report back
 * through the caller's dismiss listener.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.view.ClassDialog;
import com.valritia.productions.gardenworld.maas.ui.view.MoreDialog;
import com.valritia.productions.gardenworld.maaslib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 显示弹出框
 */

public class MessageDialog {
	/**
	 * Callback for confirmDialogOther, run after the confirm tap has already dismissed the dialog.
	 */
	public interface BtnConfirmClick{
		void click();
	}

	/**
	 * Holds the dialog built by the most recent confirm, time, grade-class, course or
	 * payment-reminder builder; every one of them overwrites it, and their cancel handlers dismiss
	 * whatever it holds at tap time.
	 */
	public static Dialog dialogDel;
	/**
	 * Dialog from confirmDialog3, kept apart from dialogDel so a progress prompt and a confirm
	 * prompt can both be referenced at once.
	 */
	public static Dialog dialogDel3;
	/**
	 * Dialog from callDialog; callDialog wires no close action, so the caller's listeners can use
	 * this field to close it.
	 */
	public static Dialog dialogDel2;
	/**
	 * Menu from selectMore; selectGradeClasss dismisses it when non-null so the menu is closed
	 * before the class picker opens.
	 */
	private static MoreDialog dialogMore;

	/**
	 * Size label and progress bar of the latest confirmDialog3 layout, exposed so callers can
	 * update them while that dialog is up; they stay null until confirmDialog3 first runs.
	 */
	public static TextView tvSize;
	public static ProgressBar progressBar1;
	/**
	 * Picker built by selectGradeClasss or selectpaytype, whichever ran last.
	 */
	public static ClassDialog classdialog;
	/**
	 * Grade-class list captured by selectGradeClasss; that picker's adapter and row taps read this
	 * field rather than asking the application each time.
	 */
	private static List<GradeClassItem> list;
	/**
	 * Payment options, rebuilt on every selectpaytype call.
	 */
	private static List<String> listpay;
	private static String GradeClass;
	/**
	 * Row index that selectGradeClasss applies when Confirm is tapped.
	 */
	private static int num;
	/**
	 * Row index of the chosen payment option; reset to 0 on every open so the first option starts
	 * ticked.
	 */
	private static int payNum;
	/**
	 * 提示信息：confirm
	 */
	public static void confirmDialog(Context self, String title, String content, View.OnClickListener confirmListener) {
		// Each call replaces dialogDel with a fresh dialog; a previous one still showing stays
		// open but is no longer referenced here.
		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte);
		TextView tvTitle = (TextView) dialogDel.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) dialogDel.findViewById(R.id.tvContent);
		tvTitle.setText(title);
		tvContent.setText(content);
		dialogDel.show();
		Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);
		// Confirm goes straight to the caller's listener and does not close the dialog, so that
		// listener must dismiss dialogDel when needed; Cancel only closes it.
		btnConfirm.setOnClickListener(confirmListener);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the static field at tap time, so it closes the newest dialog stored there.
				if (dialogDel != null && dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});
	}

	public static void confirmDialogOther(Context self,String title,String content,final BtnConfirmClick btnConfirmClick) {
		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte);
		TextView tvTitle = (TextView) dialogDel.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) dialogDel.findViewById(R.id.tvContent);
		tvTitle.setText(title);
		tvContent.setText(content);
		dialogDel.show();
		Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing first means a callback that opens another dialog into dialogDel does not
				// have that new dialog dismissed right after.
				dialogDel.dismiss();
				btnConfirmClick.click();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogDel != null && dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});
	}

	/**
	 * Both buttons go to the caller and neither closes the dialog by itself, so the listeners must
	 * call dialogDel.dismiss() when done.
	 */
	public static void confirmDialog(Context self, String title, String content, View.OnClickListener confirmListener
			, View.OnClickListener cancelListener) {
		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte);
		TextView tvTitle = (TextView) dialogDel.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) dialogDel.findViewById(R.id.tvContent);
		tvTitle.setText(title);
		tvContent.setText(content);
		dialogDel.show();
		Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);
		btnConfirm.setOnClickListener(confirmListener);
		btnCancel.setOnClickListener(cancelListener);
	}
	/**
	 * Uses the second layout and makes both buttons simply close the dialog, so it works as a
	 * notice with no callback.
	 */
	public static void confirmDialog2(Context self, String title, String content) {
		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitle_2);
		TextView tvTitle = (TextView) dialogDel.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) dialogDel.findViewById(R.id.tvContent);
		tvTitle.setText(title);
		tvContent.setText(content);
		dialogDel.show();
		Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogDel != null && dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogDel != null && dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});
	}

	/**
	 * Type 1 gives a prompt with confirm and cancel buttons; any other type hides the button row
	 * and divider with INVISIBLE, which keeps their space, shows the warning text and blocks
	 * closing by an outside touch.
	 */
	public static void confirmDialog3(Context self, String content, final int type,View.OnClickListener confirmListener){
		dialogDel3 = new Dialog(self, R.style.dialog);
		// Uses the system alert window type, so the dialog can be drawn above other windows;
		// Android only allows this type with the system alert window permission.
		dialogDel3.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialogDel3.setContentView(R.layout.item_dialog_notitle_3);
		// Stored in static fields so work running elsewhere can update the size text and the bar
		// on the open dialog.
		tvSize = (TextView) dialogDel3.findViewById(R.id.tvSize);
		progressBar1 = (ProgressBar)dialogDel3.findViewById(R.id.progressBar1);
		TextView tvContent = (TextView) dialogDel3.findViewById(R.id.tvContent);
		TextView tvWarn = (TextView)dialogDel3.findViewById(R.id.tvWarn);
		LinearLayout layBtn = (LinearLayout)dialogDel3.findViewById(R.id.layBtn);
		View viewLine = dialogDel3.findViewById(R.id.view1);
		tvContent.setText(content);
		if(type == 1){
			tvWarn.setVisibility(View.GONE);
			layBtn.setVisibility(View.VISIBLE);
			viewLine.setVisibility(View.VISIBLE);
		}else{
			dialogDel3.setCanceledOnTouchOutside(false);
			tvWarn.setVisibility(View.VISIBLE);
			layBtn.setVisibility(View.INVISIBLE);
			viewLine.setVisibility(View.INVISIBLE);

		}
		dialogDel3.show();
		Button btnConfirm = (Button) dialogDel3.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel3.findViewById(R.id.btnCancel);
		btnConfirm.setOnClickListener(confirmListener);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With type 0 a cancel tap does nothing, so only the caller can close dialogDel3;
				// other types close it here.
				if(type ==0){

				}else {
					if (dialogDel3 != null && dialogDel3.isShowing()) {
						dialogDel3.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Same layout and wiring as the two-listener confirmDialog; the dialog stays open until one of
	 * the caller's listeners closes it.
	 */
	public static void confirmDialog2(Context self, String title, String content, View.OnClickListener confirmListener
			, View.OnClickListener cancelListener) {
		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte);
		TextView tvTitle = (TextView) dialogDel.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) dialogDel.findViewById(R.id.tvContent);
		tvTitle.setText(title);
		tvContent.setText(content);
		dialogDel.show();
		Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);
		btnConfirm.setOnClickListener(confirmListener);
		btnCancel.setOnClickListener(cancelListener);
	}

	/**
	 * 判断是否登陆，作为登录提示
	 */
	public static void JudgeIsLogin(Context self, View.OnClickListener confirmListener) {
		// Delegates with checkLogin set to true.
		JudgeIsLogin(self, confirmListener, true);
	}
	/**
	 * 判断是否登陆，作为登录提示
	 */
	public static void JudgeIsLogin(Context self, View.OnClickListener confirmListener, Boolean checkLogin) {
		// Shows the login question through confirmDialog, so Cancel just closes it and the
		// caller's listener handles Confirm.
		confirmDialog(self, "提示", "没有您的登录信息，是否要登录？", confirmListener);
	}

	/**
	 * State for infoDialog, written by the picker taps and read when Confirm builds the result
	 * text; these are instance fields, so each MessageDialog instance keeps its own picked time.
	 */
	private String strDay;
	private String strHour;
	private String strMin;
	/**
	 * 选择时间
	 */
	@SuppressLint("SimpleDateFormat")
	public void infoDialog(Context self, final Handler handler, final int agr1){
		// Opens a 12-hour time picker preset to now and, on Confirm, posts the choice to handler
		// as a Message with arg1 set to agr1 and obj holding text like "PM 02:05".
		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.dialog_times_select);

		 // The 24-hour hour decides AM or PM: at 14:05 the first format gives "14", which is 12 or
		 // more, so strDay becomes "PM".
		 strHour = new SimpleDateFormat("HH:mm").format(new Date()).substring(0, 2);
		if (Integer.parseInt(strHour) >= 12) {
			strDay = "PM";
		}else {
			strDay = "AM";
		}
		// The 12-hour format then supplies the shown digits: 14:05 becomes "02:05", split into
		// strMin "05" and strHour "02".
		strHour = new SimpleDateFormat("hh:mm").format(new Date());
		strMin = strHour.substring(3, 5);
		strHour = strHour.substring(0, 2);
		LinearLayout layDayA = (LinearLayout)dialogDel.findViewById(R.id.layDayA);
		LinearLayout layDayB = (LinearLayout)dialogDel.findViewById(R.id.layDayB);
		LinearLayout layHourA = (LinearLayout)dialogDel.findViewById(R.id.layHourA);
		LinearLayout layHourB = (LinearLayout)dialogDel.findViewById(R.id.layHourB);
		LinearLayout layMinA = (LinearLayout)dialogDel.findViewById(R.id.layMinA);
		LinearLayout layMinB = (LinearLayout)dialogDel.findViewById(R.id.layMinB);

		TextView tvDay = (TextView)dialogDel.findViewById(R.id.tvDay);
		TextView tvHour = (TextView)dialogDel.findViewById(R.id.tvHour);
		TextView tvMin = (TextView)dialogDel.findViewById(R.id.tvMin);
		tvDay.setText(strDay);
		tvHour.setText(strHour);
		tvMin.setText(strMin);
		// Each arrow area gets its own listener instance; onClick tells them apart by view id, and
		// all of them update the same three labels and this instance's fields.
		layDayA.setOnClickListener(new TimeOnClickListener(dialogDel));
		layDayB.setOnClickListener(new TimeOnClickListener(dialogDel));
		layHourA.setOnClickListener(new TimeOnClickListener(dialogDel));
		layHourB.setOnClickListener(new TimeOnClickListener(dialogDel));
		layMinA.setOnClickListener(new TimeOnClickListener(dialogDel));
		layMinB.setOnClickListener(new TimeOnClickListener(dialogDel));

		dialogDel.show();
		Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// arg1 carries the caller's tag so one handler can serve several pickers; obj
				// carries the joined text.
				Message message = new Message();
				message.arg1 = agr1;
				message.obj = strDay +" " + strHour + ":" + strMin;
				handler.sendMessage(message);
				if(dialogDel.isShowing()){
					dialogDel.dismiss();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogDel != null && dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});
	}

	/**
	 * An inner, non-static class, so its onClick can write strDay, strHour and strMin of the
	 * MessageDialog that built it.
	 */
	class TimeOnClickListener implements View.OnClickListener {
		private TextView tvDay;
		private TextView tvHour;
		private TextView tvMin;
		/**
		 * Looks up the three labels once from the dialog, so the dialog's content view must be set
		 * before construction.
		 */
		public TimeOnClickListener(Dialog dialog) {
			tvDay = (TextView)dialog.findViewById(R.id.tvDay);
			tvHour = (TextView)dialog.findViewById(R.id.tvHour);
			tvMin = (TextView)dialog.findViewById(R.id.tvMin);
		}

		@Override
		public void onClick(View v) {
			// library R.id values are not constants, so no switch here
			int id = v.getId();
			if (id == R.id.layDayA) {
				// Area A only switches AM to PM and area B only PM to AM, so a second tap on the
				// same side leaves the value unchanged.
				if(tvDay.getText().toString().equals("AM")){
					tvDay.setText("PM");
				}
				strDay = tvDay.getText().toString();
			} else if (id == R.id.layDayB) {
				if(tvDay.getText().toString().equals("PM")){
					tvDay.setText("AM");
				}
				strDay = tvDay.getText().toString();
			} else if (id == R.id.layHourA) {
				// Hour up stops at 12; values below 9 get a leading zero after adding one, so "08"
				// becomes "09", while "09" becomes "10" with no padding.
				if(Integer.parseInt(tvHour.getText().toString()) == 12){
					return;
				}
				if(Integer.parseInt(tvHour.getText().toString()) < 9){
					tvHour.setText("0" + (Integer.parseInt(tvHour.getText().toString()) + 1));
				}else{
					tvHour.setText("" + (Integer.parseInt(tvHour.getText().toString()) + 1));
				}
				strHour = tvHour.getText().toString();
			} else if (id == R.id.layHourB) {
				// Hour down stops at 0 and pads results below 10: "11" becomes "10", "10" becomes
				// "09", and "01" becomes "00".
				if(Integer.parseInt(tvHour.getText().toString()) == 0){
					return;
				}
				if(Integer.parseInt(tvHour.getText().toString()) < 11){
					tvHour.setText("0" + (Integer.parseInt(tvHour.getText().toString()) - 1));
				}else{
					tvHour.setText("" + (Integer.parseInt(tvHour.getText().toString()) - 1));
				}
				strHour = tvHour.getText().toString();
			} else if (id == R.id.layMinA) {
				// Minutes use the same stepping as hours within 0 to 59: "58" up gives "59", after
				// which further increases stop.
				if(Integer.parseInt(tvMin.getText().toString()) == 59){
					return;
				}
				if(Integer.parseInt(tvMin.getText().toString()) < 9){
					tvMin.setText("0" + (Integer.parseInt(tvMin.getText().toString()) + 1));
				}else{
					tvMin.setText("" + (Integer.parseInt(tvMin.getText().toString()) + 1));
				}
				strMin = tvMin.getText().toString();
			} else if (id == R.id.layMinB) {
				// Minute down stops at 0; "10" down gives "09" because 10 is below 11.
				if(Integer.parseInt(tvMin.getText().toString()) == 0){
					return;
				}
				if(Integer.parseInt(tvMin.getText().toString()) < 11){
					tvMin.setText("0" + (Integer.parseInt(tvMin.getText().toString()) - 1));
				}else{
					tvMin.setText("" + (Integer.parseInt(tvMin.getText().toString()) - 1));
				}
				strMin = tvMin.getText().toString();
			}
		}
	}

	// 拨号
	public static void callDialog(Context self, View.OnClickListener confirmListener
			, View.OnClickListener confirmListener2) {
		// Only wires the phone and message images to the caller's listeners; nothing here closes
		// dialogDel2, so those listeners must dismiss it when they act.
		dialogDel2 = new Dialog(self, R.style.dialog);
		dialogDel2.setContentView(R.layout.item_dialog_notitlte_2);
		ImageView ivPhone = (ImageView)dialogDel2.findViewById(R.id.ivPhone);
		ImageView ivMessage = (ImageView)dialogDel2.findViewById(R.id.ivMessage);
		ivPhone.setOnClickListener(confirmListener);
		ivMessage.setOnClickListener(confirmListener2);
		dialogDel2.show();
	}

	/**
	 * 多个子女时可选择一个
	 */

	public static void selectGradeClass(final Context self, DialogInterface.OnDismissListener dismissListener){
		// With two or more classes and none selected, the first one is marked selected so one row
		// shows a tick; with zero or one class nothing is changed.
		if(BaseApplication.getInstance().getGradeClassList().size() > 1 ) {
			boolean check = false;
			for (GradeClassItem item :BaseApplication.getInstance().getGradeClassList() ) {
				if (item.isSelected()) {
					check = true;
					break;
				} else {
					check = item.isSelected();
				}
			}
			if (!check) {
				BaseApplication.getInstance().getGradeClassList().get(0).setSelected(true);
			}
		}

			// The adapter reads the application's grade-class list on every call, so changes to
			// that list appear once the rows are redrawn.
			dialogDel = new Dialog(self, R.style.dialog);
			dialogDel.setContentView(R.layout.item_dialog_notitlte_3);
			ListView lvChilds = (ListView) dialogDel.findViewById(R.id.lvChilds);
			BaseAdapter baseAdapter = new BaseAdapter() {
				@Override
				public int getCount() {
					return BaseApplication.getInstance().getGradeClassList().size();
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ViewHolder viewHolder = null;
					View layout = convertView;
					// Rows are inflated only when no recycled view is offered; the ViewHolder
					// stored as the tag saves the view lookups on reuse.
					if (layout == null) {
						viewHolder = new ViewHolder();
						layout = LayoutInflater.from(self).inflate(R.layout.activity_childlist_list_item, null);
						viewHolder.title = (TextView) layout.findViewById(R.id.list_title);
						viewHolder.content = (TextView) layout.findViewById(R.id.list_content);
						viewHolder.sexImg = (ImageView) layout.findViewById(R.id.list_image);
						viewHolder.ivSelected = (ImageView) layout.findViewById(R.id.ivSelected);
						layout.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) convertView.getTag();
					}
					// Every row gets the same default avatar, decoded and cut to a circle on each
					// getView call.
					viewHolder.sexImg.setImageBitmap(ImageTool.transformCircle(BitmapFactory.decodeResource(self.getResources(), R.drawable.defaulting)));
					viewHolder.title.setText(BaseApplication.getInstance().getGradeClassList().get(position).getGcName());
					// The class id is set but hidden with GONE, so only the name shows.
					viewHolder.content.setText(BaseApplication.getInstance().getGradeClassList().get(position).getGcId());
					viewHolder.content.setVisibility(View.GONE);
					// Selected rows show the mark; the others use INVISIBLE, so the mark's space
					// stays in the row.
					if (BaseApplication.getInstance().getGradeClassList().get(position).isSelected()) {
						viewHolder.ivSelected.setVisibility(View.VISIBLE);
					} else {
						viewHolder.ivSelected.setVisibility(View.INVISIBLE);
					}
					return layout;
				}

				class ViewHolder {
					TextView title;
					TextView content;
					ImageView sexImg;
					ImageView ivSelected;
				}
			};
			lvChilds.setAdapter(baseAdapter);
			lvChilds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap sets the current class, marks only the tapped entry as selected, and
					// closes the dialog, which runs the caller's dismiss listener set below.
					BaseApplication.getInstance().setGradeClass(BaseApplication.getInstance().getGradeClassList().get(position));

					for (int i = 0; i < BaseApplication.getInstance().getGradeClassList().size(); i++) {
						if (i == position) {
							BaseApplication.getInstance().getGradeClassList().get(i).setSelected(true);
						} else {
							BaseApplication.getInstance().getGradeClassList().get(i).setSelected(false);
						}
					}
					dialogDel.dismiss();
				}
			});
			dialogDel.setOnDismissListener(dismissListener);
			dialogDel.show();
	}

	/**
	 * 多个课时时可选择一个
	 */

	public static void selectCourse(final Context self, final ImageLoader imageLoader,final DisplayImageOptions options, final BindList courses, AdapterView.OnItemClickListener onItemClickListener){
		// Rows come from the caller's courses, and row taps go straight to onItemClickListener;
		// this code does not close the dialog on a tap.
		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte_4);
		ListView lvCourse = (ListView) dialogDel.findViewById(R.id.lvCourse);
		BaseAdapter baseAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// A null courses list gives an empty picker instead of failing.
				return courses == null ? 0 : courses.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				View view = convertView;
				if (view == null) {
					holder = new ViewHolder();
					view = LayoutInflater.from(self).inflate(R.layout.spinner_item_lesson, null);
					holder.ivImg = (ImageView) view.findViewById(R.id.ivImg);
					holder.tvClassname = (TextView) view.findViewById(R.id.tvClassname);
					holder.tvNote = (TextView) view.findViewById(R.id.tvNote);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				BindItem course = courses.get(position);
				holder.tvClassname.setText(course.get("course_name") + "");
				holder.tvNote.setText("课程描述:" + course.get("course_note"));
				// The image URL is the download base path followed by the item's img value;
				// loading and display follow the caller's options.
				imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + course.get("img"), holder.ivImg, options);
				return view;
			}

			class ViewHolder {
				ImageView ivImg;
				TextView tvClassname;
				TextView tvNote;
			}
		};
		lvCourse.setAdapter(baseAdapter);
		lvCourse.setOnItemClickListener(onItemClickListener);
		dialogDel.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogDel.dismiss();
			}
		});
		dialogDel.show();
	}

	public static void selectMore(Context self, View.OnClickListener confirmListener
			, View.OnClickListener confirmListener2) {
		// Menu with three entries: the first two go to the caller's listeners, and the third only
		// closes the menu.
		dialogMore = new MoreDialog(self);
		dialogMore.setContentView(R.layout.item_dialog_notitlte_12);

		TextView btnConfirm = (TextView) dialogMore.findViewById(R.id.dl1);
		TextView btnToDo = (TextView) dialogMore.findViewById(R.id.dl2);
		TextView btnClose = (TextView) dialogMore.findViewById(R.id.dl3);
		btnConfirm.setOnClickListener(confirmListener);
		btnToDo.setOnClickListener(confirmListener2);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogMore.dismiss();
			}
		});
		dialogMore.show();
	}

	/**
	 * 多个子女时可选择一个
	 */

	public static void selectGradeClasss(final Context self, DialogInterface.OnDismissListener dismissListener, View.OnClickListener dl1, View.OnClickListener dl2){

			// Closes the selectMore menu if one was built, then applies the same default selection
			// rule as selectGradeClass.
			if (dialogMore != null) {
				dialogMore.dismiss();
			}
			if (BaseApplication.getInstance().getGradeClassList().size() > 1) {
				boolean check = false;
				for (GradeClassItem item : BaseApplication.getInstance().getGradeClassList()) {
					if (item.isSelected()) {
						check = true;
						break;
					} else {
						check = item.isSelected();
					}
				}
				if (!check) {
					BaseApplication.getInstance().getGradeClassList().get(0).setSelected(true);
				}
			}

			// num starts at the first selected entry, or 0 if none is selected; for example, flags
			// [false, true, false] give num 1.
			list = BaseApplication.getInstance().getGradeClassList();
			num = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isSelected()) {
					num = i;
					break;
				}
			}
			classdialog = new ClassDialog(self, R.style.classdialog);
			classdialog.setContentView(R.layout.item_dialog_notitlte_6);
			ListView lvChilds = (ListView) classdialog.findViewById(R.id.lvChilds);
			TextView btnConfirm = (TextView) classdialog.findViewById(R.id.textView5);
			TextView btnCancel = (TextView) classdialog.findViewById(R.id.textView6);

			// Unlike selectGradeClass, every row shows a visible radio image, either checked or
			// unchecked.
			final BaseAdapter baseAdapter = new BaseAdapter() {
				@Override
				public int getCount() {
					return list.size();
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ViewHolder viewHolder = null;
					View layout = convertView;
					if (layout == null) {
						viewHolder = new ViewHolder();
						layout = LayoutInflater.from(self).inflate(R.layout.activity_childlist_list_item, null);
						viewHolder.title = (TextView) layout.findViewById(R.id.list_title);
						viewHolder.content = (TextView) layout.findViewById(R.id.list_content);
						viewHolder.sexImg = (ImageView) layout.findViewById(R.id.list_image);
						viewHolder.ivSelected = (ImageView) layout.findViewById(R.id.ivSelected);
						layout.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) convertView.getTag();
					}
					viewHolder.sexImg.setImageBitmap(ImageTool.transformCircle(BitmapFactory.decodeResource(self.getResources(), R.drawable.defaulting)));
					viewHolder.title.setText(list.get(position).getGcName());
					viewHolder.content.setText(list.get(position).getGcId());
					viewHolder.content.setVisibility(View.GONE);


					if (list.get(position).isSelected()) {
						viewHolder.ivSelected.setImageResource(R.drawable.danxuantrue);
						viewHolder.ivSelected.setVisibility(View.VISIBLE);
					} else {
						viewHolder.ivSelected.setImageResource(R.drawable.danxuanfalse);
						viewHolder.ivSelected.setVisibility(View.VISIBLE);
					}
					return layout;
				}

				class ViewHolder {
					TextView title;
					TextView content;
					ImageView sexImg;
					ImageView ivSelected;
					TextView left;
					TextView right;
				}
			};
			lvChilds.setAdapter(baseAdapter);
			lvChilds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Row taps only move the tick and num, and the current class is not set until
					// Confirm; the selected flags on the list entries are written right away.
					for (int i = 0; i < list.size(); i++) {

						if (i == position) {
							list.get(i).setSelected(true);
						} else {
							list.get(i).setSelected(false);
						}
					}
					// num is set to the selected entry when the dialog opens, so Confirm without a
					// tap keeps that entry.
					num = position;
					baseAdapter.notifyDataSetChanged();
				}
			});

			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("dfasfd","dasf"+num);

					// Applies num: it sets the current class from the application's list at that
					// index, resets the selected flags there to match, and then closes the picker,
					// which fires the dismiss listener.
					BaseApplication.getInstance().setGradeClass(BaseApplication.getInstance().getGradeClassList().get(num));

					for (int i = 0; i < BaseApplication.getInstance().getGradeClassList().size(); i++) {

						if (i == num) {
							BaseApplication.getInstance().getGradeClassList().get(i).setSelected(true);
						} else {
							BaseApplication.getInstance().getGradeClassList().get(i).setSelected(false);
						}
					}
					classdialog.dismiss();
				}
			});

			// Cancel goes straight to the caller's dl2; the picker stays open unless that listener
			// closes classdialog.
			btnCancel.setOnClickListener(dl2);
			classdialog.setOnDismissListener(dismissListener);
			classdialog.show();
	}

	/**
	 * 管理员订单支付提醒
	 * */
	public static void confirmDialog4(Context self, View.OnClickListener confirmListener, String orderno, String users, String countpeople, String money) {
		// Payment reminder: each label is its text prefix plus the caller's value, and the price
		// is the amount followed by the yuan sign, so money "30" shows "30￥".
		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte_10);
		TextView tvOrderno = (TextView) dialogDel.findViewById(R.id.tvorderno);
		TextView tvUser = (TextView) dialogDel.findViewById(R.id.tvuser);
		TextView tvMonth = (TextView) dialogDel.findViewById(R.id.tvmonth);
		TextView tvPrice = (TextView) dialogDel.findViewById(R.id.tvprice);
		tvOrderno.setText("订单号：" + orderno);
		tvUser.setText("报名家长：" + users);
		tvMonth.setText("报名人数：" + countpeople);
		tvPrice.setText(money + "￥");
		dialogDel.show();
		Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);
		// Confirm goes to the caller and does not close the dialog; Cancel only closes it.
		btnConfirm.setOnClickListener(confirmListener);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogDel != null && dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});
	}

	/**
	 * 确认打款
	 * */
	public static void confirmDialog13(Context self, View.OnClickListener confirmListener, String orderno, String users, String countpeople, String limit, String money, String size) {
		// Like confirmDialog4 with a term line added: countpeople is shown as the month count,
		// limit as the term, and size becomes the confirm button's text.
		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte_9);
		TextView tvOrderno = (TextView) dialogDel.findViewById(R.id.tvorderno);
		TextView tvUser = (TextView) dialogDel.findViewById(R.id.tvuser);
		TextView tvMonth = (TextView) dialogDel.findViewById(R.id.tvmonth);
		TextView tvLimit = (TextView) dialogDel.findViewById(R.id.tvrange);
		TextView tvPrice = (TextView) dialogDel.findViewById(R.id.tvprice);
		tvOrderno.setText("订单号：" + orderno);
		tvUser.setText("订单人：" + users);
		tvMonth.setText("开通月数：" + countpeople);
		tvLimit.setText("期限：" + limit);
		tvPrice.setText(money + "￥");
		dialogDel.show();
		Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);
		btnConfirm.setText(size);
		btnConfirm.setOnClickListener(confirmListener);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogDel != null && dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});
	}








	/**
	 * 选择支付方式
	 */

	public static void selectpaytype(final Context self, DialogInterface.OnDismissListener dismissListener, final View.OnClickListener dl1, View.OnClickListener dl2){

			// Rebuilt on each call with two fixed options in this order, and payNum is reset so
			// the first option is preselected.
			listpay = new ArrayList<>();
			listpay.add("支付宝支付");
			listpay.add("微信支付");
			payNum = 0;

			classdialog = new ClassDialog(self, R.style.classdialog);
			classdialog.setContentView(R.layout.item_dialog_notitlte_6);
			ListView lvChilds = (ListView) classdialog.findViewById(R.id.lvChilds);
			TextView btnConfirm = (TextView) classdialog.findViewById(R.id.textView5);
			TextView btnCancel = (TextView) classdialog.findViewById(R.id.textView6);

			final BaseAdapter baseAdapter = new BaseAdapter() {
				@Override
				public int getCount() {
					return listpay.size();
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ViewHolder viewHolder = null;
					View layout = convertView;
					if (layout == null) {
						viewHolder = new ViewHolder();
						layout = LayoutInflater.from(self).inflate(R.layout.activity_childlist_list_item, null);
						viewHolder.title = (TextView) layout.findViewById(R.id.list_title);
						viewHolder.content = (TextView) layout.findViewById(R.id.list_content);
						viewHolder.sexImg = (ImageView) layout.findViewById(R.id.list_image);
						viewHolder.ivSelected = (ImageView) layout.findViewById(R.id.ivSelected);

						layout.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) convertView.getTag();
					}
					viewHolder.sexImg.setImageBitmap(ImageTool.transformCircle(BitmapFactory.decodeResource(self.getResources(), R.drawable.defaulting)));
					viewHolder.title.setText(listpay.get(position));
					viewHolder.content.setText(listpay.get(position));
					viewHolder.content.setVisibility(View.GONE);


					// The tick follows payNum rather than a flag on the item, so a tap only needs
					// notifyDataSetChanged to move it.
					if (position == payNum) {
						viewHolder.ivSelected.setImageResource(R.drawable.danxuantrue);
						viewHolder.ivSelected.setVisibility(View.VISIBLE);
					} else {
						viewHolder.ivSelected.setImageResource(R.drawable.danxuanfalse);
						viewHolder.ivSelected.setVisibility(View.VISIBLE);
					}
					return layout;
				}

				class ViewHolder {
					TextView title;
					TextView content;
					ImageView sexImg;
					ImageView ivSelected;
					TextView left;
					TextView right;
				}
			};
			lvChilds.setAdapter(baseAdapter);
			lvChilds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					payNum = position;
					baseAdapter.notifyDataSetChanged();
				}
			});

			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("dfasfd","dasf"+payNum);

					// The chosen label is put in the confirm view's tag before dl1 runs, so dl1
					// reads the choice with v.getTag(); tapping the second row, for example, sets
					// payNum to 1 and the tag to "微信支付". The picker then closes and fires
					// dismissListener.
					v.setTag(listpay.get(payNum));
					if (dl1 != null) {
						dl1.onClick(v);
					}
					classdialog.dismiss();
				}
			});

			// Cancel is handed to dl2 as it is and does not close the picker itself.
			btnCancel.setOnClickListener(dl2);
			classdialog.setOnDismissListener(dismissListener);
			classdialog.show();
	}

}
