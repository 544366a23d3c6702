/*
 * Lets a user write a picture news item and submit it. The grid's data starts with the "0" add
 * cell. Tapping it picks a gallery image, and onActivityResult passes the resolved path to the
 * adapter. send requires a title and at least one picture, then hands the file paths, the text
 * fields and handler to NewsMultiPost. handler reacts to arg1 codes: after a save it offers fabu,
 * which updates the record with the same xinwenid on a background thread and reports back through
 * handler.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.components.NewsMultiPost;
import com.valritia.productions.gardenworld.maas.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * 图文新闻：标题、文字和图片，上传保存后可立即发布
 */
public class NewsAddCircleInfoActivity extends BaseActivity {
	private EditText tvtitles;
	private EditText tvcontent;
	private UnSlideGridView gvResource;
	private AddImgsAdapter adapter;
	private Button btnOk;
	/**
	 * send sets this to a fresh random UUID for each submission, and fabu reuses it from the
	 * dialog, so the update targets the item just sent.
	 */
	private String xinwenid;

	/**
	 * arg1 4 保存成功，-1 保存失败，9 发布成功，10 发布失败
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 4) {
				dismissLoadingDialog();
				new AlertDialog.Builder(NewsAddCircleInfoActivity.this).setTitle("提醒")
						.setMessage("保存成功是否要立即发布?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								fabu(xinwenid);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
			} else if (msg.arg1 == -1) {
				// Only codes 4 and -1 dismiss the loading dialog. fabu shows none, and by the time
				// it runs, code 4 has already dismissed it.
				dismissLoadingDialog();
				CommonTools.showShortToast(NewsAddCircleInfoActivity.this, R.string.publishingnewsfailure);
			} else if (msg.arg1 == 9) {
				CommonTools.showShortToast(NewsAddCircleInfoActivity.this, R.string.publishaboutsuccess);
				// RESULT_OK tells the opening activity that the item was published.
				setResult(RESULT_OK, new Intent());
				finish();
			} else if (msg.arg1 == 10) {
				// A failed update only shows a toast, so the page stays open.
				CommonTools.showShortToast(NewsAddCircleInfoActivity.this, R.string.talkaboutfailure);
			}
		}
	};

	public NewsAddCircleInfoActivity() {
		super(R.layout.activity_newsaddcircleinfo);
	}

	@Override
	protected void initViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.picturenews);
		tvtitles = (EditText) findViewById(R.id.tvtitles);
		tvcontent = (EditText) findViewById(R.id.tvcontent);
		gvResource = (UnSlideGridView) findViewById(R.id.gvResource);
		btnOk = (Button) findViewById(R.id.btnOk);
		adapter = new AddImgsAdapter(this);
		// "0" 是添加图片的格子
		adapter.getData().add("0");
		gvResource.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		gvResource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the add cell reacts. Taps on picked images do nothing.
				if ("0".equals(adapter.getData().get(position))) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// Request code 1 is the one onActivityResult checks.
					startActivityForResult(intent, 1);
				}
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes are ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			adapter.addTofirst(imagePath(data.getData()));
			adapter.notifyDataSetChanged();
		}
	}

	/** 相册返回的图片地址，文件地址直接使用 */
	private String imagePath(Uri uri) {
		String[] column = { MediaStore.Images.Media.DATA };
		// The DATA column gives the file path behind a gallery content URI.
		Cursor cursor = getContentResolver().query(uri, column, null, null, null);
		if (cursor == null) {
			return uri.getPath();
		}
		int index = cursor.getColumnIndex(column[0]);
		// The URI's own path is used when the column is missing or the cursor has no row, as it is
		// when the cursor itself is null.
		String path = index >= 0 && cursor.moveToFirst() ? cursor.getString(index) : uri.getPath();
		cursor.close();
		return path;
	}

	/**
	 * 先上传图片，NewsMultiPost 再把文字和图片作为新闻内容提交（2009）
	 */
	private void send() {
		// No trim here, so a title made only of spaces passes.
		if (tvtitles.getText().toString().length() <= 0) {
			CommonTools.showShortToast(this, R.string.pleasefillinthenews);
			return;
		}
		ArrayList<String> files = new ArrayList<String>();
		// The "0" add cell is skipped, so ["b.jpg","a.jpg","0"] gives ["b.jpg","a.jpg"].
		for (String path : adapter.getData()) {
			if (!"0".equals(path)) {
				files.add(path);
			}
		}
		if (files.isEmpty()) {
			CommonTools.showShortToast(this, R.string.pleaseselectpicture);
			return;
		}
		showLoadingDialog();
		HashMap<String, Object> keyValues = new HashMap<String, Object>();
		keyValues.put("content", tvcontent.getText().toString());
		keyValues.put("name", tvtitles.getText().toString());
		keyValues.put("userid", baseApplication.getUserId_2());
		xinwenid = UUID.randomUUID().toString();
		keyValues.put("xinwenid", xinwenid);
		keyValues.put("html", "html");
		// Each send creates a new cached thread pool for the upload task.
		new NewsMultiPost(files, keyValues, handler, "").executeOnExecutor(Executors.newCachedThreadPool());
	}

	/** 发布：把新闻状态改为 1 */
	private void fabu(final String id) {
		new Thread() {
			public void run() {
				// The update marks the item with state "1" as a Modify. Any exception from
				// SaveData yields arg1 10, and a message is sent in every case.
				BindItem item = new BindItem();
				item.put("id", id);
				item.put("state", "1");
				item.setStatus(StatusType.Modify);
				Message msg = new Message();
				try {
					Webservice.SaveData("NewsTitle", "1", item);
					msg.arg1 = 9;
				} catch (Exception e) {
					msg.arg1 = 10;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void onBackBtn(View view) {
		finish();
	}
}
