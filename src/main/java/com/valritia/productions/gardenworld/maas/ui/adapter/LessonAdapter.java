/*
 * Shows one of two lesson lists, chosen by the tag string: 0 selects amBindlist, 1 selects
 * pmBindlist, and any other value shows nothing. Rows display a lesson's name, period, note and
 * image, and each row's delete icon and note text share ListViewButtonOnClickListener. Deleting
 * only asks for confirmation and posts a message to the activity's handler. Editing a note drives
 * the activity's shared input panel, writes the text into the item, refreshes the rows and posts
 * another message. Both lists start as new BindList instances and are replaced through the
 * setters.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.activity.LessonActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

public class LessonAdapter extends BaseAdapter {
	private BindList amBindlist = null;
	private BindList pmBindlist = null;
	private BindList nowBindlist = null;
	private Handler mHandler;

	private LessonActivity activity;

	/**
	 * Read on every getCount and getItem call, so setTag switches which list those calls use at
	 * once.
	 */
	private String tag;

	@SuppressWarnings("deprecation")
	public LessonAdapter(LessonActivity activity, Handler mHandler, String tag) {
		super();
		this.activity = activity;

		this.amBindlist = new BindList();
		this.pmBindlist = new BindList();

		this.mHandler = mHandler;
		this.tag = tag;
	}

	@Override
	public int getCount() {
		if (tag.equals("0")) {
			return amBindlist == null ? 0 : amBindlist.size();
		} else if (tag.equals("1")) {
			return pmBindlist == null ? 0 : pmBindlist.size();
		} else {
			return 0;
		}
	}

	/**
	 * Returns the list matching the current tag, or null for an unknown tag.
	 */
	public BindList getNowBindlist() {
		if (tag.equals("0")) {
			return amBindlist;
		} else if (tag.equals("1")) {
			return pmBindlist;
		} else {
			return null;
		}
	}

	/**
	 * Returns the BindItem at this position in the selected list; for an unknown tag it returns
	 * null, but getCount is then 0.
	 */
	@Override
	public Object getItem(int arg0) {
		if (tag.equals("0")) {
			return amBindlist.get(arg0);
		} else if (tag.equals("1")) {
			return pmBindlist.get(arg0);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.list_item_lessonitem, null);

			holder.ivCourseimg = (ImageView) convertView
					.findViewById(R.id.ivCourseimg);
			holder.tvCoursename = (TextView) convertView
					.findViewById(R.id.tvCoursename);
			holder.tvCoursetime = (TextView) convertView
					.findViewById(R.id.tvCoursetime);
			holder.btnDelete = (ImageView) convertView
					.findViewById(R.id.ivDelete);
			holder.tvNote = (TextView) convertView.findViewById(R.id.tvNote);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Each item needs name, orderno and note values, because toString is called on each of
		// them.
		BindItem bindItem = (BindItem) getItem(position);

		holder.tvCoursename.setText(bindItem.get("name").toString());

		// Shows the period number from orderno; for example, orderno 3 yields 授课时间：第3节.
		holder.tvCoursetime.setText("授课时间：第"
				+ bindItem.get("orderno").toString() + "节");
		holder.tvNote.setText(bindItem.get("note").toString());
		Glide.with(activity)
				.load(PssUrlConstants.DOWNLOAD_IMG + bindItem.get("img"))
				.centerCrop()
				.placeholder(R.color.gainsboro)
				.crossFade()
				.into(holder.ivCourseimg);
		// New listeners on each bind capture this row's position and item, so a reused view acts
		// on the lesson it now shows.
		holder.btnDelete.setOnClickListener(new ListViewButtonOnClickListener(
				position, convertView));
		holder.tvNote.setOnClickListener(new ListViewButtonOnClickListener(
				position, convertView));

		return convertView;
	}

	class Holder {
		ImageView ivCourseimg;
		TextView tvCoursename;
		TextView tvCoursetime;
		ImageView btnDelete;
		TextView tvNote;
	}

	/**
	 * Handles delete, note, send and cancel taps for one row. The item is looked up once, at
	 * construction, from whichever list the tag selected at that time.
	 */
	class ListViewButtonOnClickListener implements View.OnClickListener {
		private int position;
		private View currentView;
		private BindItem bindItem;
		Button btnnewpm;
		Button btnnewam;

		public ListViewButtonOnClickListener(int position, View view) {
			this.position = position;
			this.currentView = view;
			this.bindItem = (BindItem) LessonAdapter.this.getItem(position);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The ivNewDelete and tvNewNote ids are handled the same way as the row's own delete
			// and note views.
			if (id == R.id.ivNewDelete || id == R.id.ivDelete) {
				MessageDialog.confirmDialog(activity, "提示", "确定删除此课程?",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// arg1 4 marks a delete request and arg2 carries the row position;
								// the handler does the removal, and the adapter changes nothing
								// itself.
								Message message = new Message();
								message.arg1 = 4;
								message.arg2 = position;
								mHandler.sendMessage(message);
								// dialogDel is a static dialog held by MessageDialog; it is
								// dismissed only if it is still showing.
								if (MessageDialog.dialogDel.isShowing()) {
									MessageDialog.dialogDel.dismiss();
								}
							}
						});
			} else if (id == R.id.tvNewNote || id == R.id.tvNote) {
				((InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				// After the keyboard is toggled rather than explicitly shown, the activity's
				// shared input panel rl_input opens, with a hint naming this lesson.
				activity.findViewById(R.id.rl_input)
						.setVisibility(View.VISIBLE);
				((EditText) activity.findViewById(R.id.etComment))
						.setHint("给" + bindItem.get("name") + "填写描述");

				// Focus is enabled before requestFocus because a view that is not focusable
				// ignores the request.
				activity.findViewById(R.id.etComment).setFocusable(true);
				activity.findViewById(R.id.etComment)
						.setFocusableInTouchMode(true);

				activity.findViewById(R.id.etComment).requestFocus();
				activity.findViewById(R.id.etComment).findFocus();
				// The send and cancel buttons are bound again on each note tap, so they act on the
				// lesson whose note was tapped last.
				activity.findViewById(R.id.btnSendComment).setOnClickListener(
						new ListViewButtonOnClickListener(position,
								currentView));
				activity.findViewById(R.id.btnCancle).setOnClickListener(
						new ListViewButtonOnClickListener(position,
								currentView));
			} else if (id == R.id.btnSendComment) {
				// Reads the shared comment field; an empty entry is stored in the item as an empty
				// string.
				EditText etComment = ((EditText) activity
						.findViewById(R.id.etComment));
				activity.findViewById(R.id.rl_input).setVisibility(View.GONE);
				((InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				((BindItem) getItem(position)).put(
						"note",
						StringUtils.isEmpty(etComment.getText().toString()) ? ""
								: etComment.getText().toString());
				etComment.setText("");
				// Redraws the rows with the new note, then posts arg1 2 to the handler.
				notifyDataSetChanged();
				Message msg = new Message();
				msg.arg1 = 2;
				mHandler.sendMessage(msg);
			} else if (id == R.id.btnCancle) {
				((EditText) activity.findViewById(R.id.etComment)).setText("");
				activity.findViewById(R.id.rl_input).setVisibility(View.GONE);
				((InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public BindList getAmBindlist() {
		return amBindlist;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up in this adapter.
	 */
	public void setAmBindlist(BindList bindlist) {
		this.amBindlist = bindlist;
	}

	public BindList getPmBindlist() {
		return pmBindlist;
	}

	public void setPmBindlist(BindList pmBindlist) {
		this.pmBindlist = pmBindlist;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
