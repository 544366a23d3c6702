/*
 * Photographs a child at pickup, shows the photo with a confirmation message, and on confirmation
 * uploads the photo and saves a pickup record. initEvents reads the child name and id from the
 * intent and opens the camera at once, writing to a random file path kept in image_path.
 * onActivityResult either finishes on cancel or fills in the text and the image. The OK button
 * starts the upload task, and its outcomes, along with the record save run on a plain thread, come
 * back to the main thread as Message codes in handler, where code 3 finishes the activity.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.components.ClassManagerMentMultPostStay;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StayPhotosActivity extends BaseActivity {

	private TextView sphotos_tv;
	private ImageView sphotos_im;
	private Button btnOk;
	private TextView tvTitle;
	private String childname;
	private String image_path;
	private String childid;
	/**
	 * Date only, in yyyy-MM-dd form, captured when initEvents runs rather than when the record is
	 * saved.
	 */
	private String time;
	/**
	 * Regenerated on every confirm in show, so each press saves under a new record id.
	 */
	private String uuid;
	private FlippingLoadingDialog mLoadingDialog;

	public StayPhotosActivity() {
		super(R.layout.activity_stayphotos);
	}

	public void onBackBtn(View v) {
		finish();
	}

	@Override
	protected void initViews() {
		sphotos_tv = (TextView) this.findViewById(R.id.sphotos_iv);// 内容
		sphotos_im = (ImageView) this.findViewById(R.id.sphotos_im);// 照片
		btnOk = (Button) this.findViewById(R.id.btnOk);
		tvTitle = (TextView) findViewById(R.id.tvTitle);// 标题
	}

	@Override
	protected void initEvents() {
		tvTitle.setText("学生待接");
		childname = this.getIntent().getStringExtra("childname");
		childid = this.getIntent().getStringExtra("childid");
		saveFullImage();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		time = sdf.format(new Date());
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				show();

			}
		});
	}

	private void saveFullImage() {
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// A UUID name gives every launch its own file, so the delete below only matters if that
		// exact path already exists.
		String imageName = UUID.randomUUID().toString() + ".jpg";
		image_path = Constants.CAMERAIMG + imageName;
		File file = new File(image_path);
		if (file.exists()) {
			file.delete();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		// Request code 1 is the only code onActivityResult checks; a result with any other code
		// skips both branches and only reaches super.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Cancelling or failing the camera ends the activity, since there is no photo to confirm.
		if (requestCode == 1 && resultCode != RESULT_OK) {
			finish();
		} else if (requestCode == 1) {

			// The message is built from the child name, a localised string, the current time to
			// the second and a second localised string. postStay later saves this exact text as
			// the record's content.
			sphotos_tv.setText(childname
					+ StringUtils.getText(this, R.string.hellotoyourparentsyourchildhas)
					+ "" + sdf.format(new Date())
					+ getResources().getString(R.string.betakenbythepersoninthephotopleaseconfirm));

			Bitmap bm = getLoacalBitmap(image_path);

			sphotos_im.setImageBitmap(bm);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns null when the file is missing, and BitmapFactory.decodeStream also returns null for
	 * bytes it can't decode, so the image view may receive a null bitmap. The stream is closed in
	 * finally whether decoding returns or throws.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			try {
				return BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void show() {
		uuid = UUID.randomUUID().toString();
		mLoadingDialog = new FlippingLoadingDialog(this,
				StringUtils.getText(this, R.string.dataprocessing) + ".\t.\t.");
		mLoadingDialog.show();

		ArrayList<String> path = new ArrayList<String>();
		path.add(image_path);

		// Each call creates a new cached thread pool to run the upload task, which gets the single
		// image path and the handler.
		new ClassManagerMentMultPostStay(path, handler).executeOnExecutor(
		// 线程来处理上传
				Executors.newCachedThreadPool());
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Code 1 carries a String with two characters cut from each end before it becomes the
			// record's img. For example, a 10-character reply keeps characters 2 to 7. The reply
			// must be at least 4 characters long or substring throws.
			if (msg.what == 1) {
				String img = (String) msg.obj;
				String str = img.substring(2, img.length() - 2);
				postStay(str);
			} else if (msg.what == 2) {
				mLoadingDialog.dismiss();
				CommonTools.showShortToast(StayPhotosActivity.this, R.string.failuretouploadpictures);
			} else if (msg.what == 3) {
				mLoadingDialog.dismiss();
				CommonTools.showShortToast(StayPhotosActivity.this, R.string.savesuccess);
				finish();
			} else if (msg.what == 4) {
				// Code 4 shows the exception message without finishing. The loading dialog was
				// already dismissed in postStay's catch block.
				String error = (String) msg.obj;
				ToastUtil.showShortToast(StayPhotosActivity.this, error);

			}
		};
	};

	/**
	 * Builds the pickup record from the current uuid, the message text, the uploaded image
	 * reference, the child id and the date, marked New, and saves it to the doc_child_pickup table
	 * on a new thread. Success posts code 3, and any exception posts code 4 with its message.
	 */
	public void postStay(final String img) {

		new Thread() {
			public void run() {

				BindItem doc_child_stay_item = new BindItem();
				doc_child_stay_item.put("id", uuid);
				doc_child_stay_item.put("content", sphotos_tv.getText()
						.toString());
				doc_child_stay_item.put("img", img);
				doc_child_stay_item.put("childId", childid);
				doc_child_stay_item.put("pickupdate", time);
				doc_child_stay_item.setStatus(StatusType.New);
				try {
					// 上传待接数据表
					Webservice.SaveData("doc_child_pickup",
							doc_child_stay_item);

					Message msg = new Message();
					msg.what = 3;
					msg.obj = true;
					handler.sendMessage(msg);

				} catch (Exception e) {
					mLoadingDialog.dismiss();
					Message msg = new Message();
					msg.what = 4;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
}
