/*
 * Shows a menu of three rows: the first two open DrawLibraryDetailOtherActivity as the
 * loan-application list ("1") or the borrow-inquiry list ("2"), and the third opens the scanner
 * directly with mode 2. initViews also sizes the row icons from the screen width.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 
 * 图库预约
 * 
 */

public class DrawLibraryOtherActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout ll, rl, tl;
	private TextView tvTitle;
	private ImageView imgAtdaily, imgAtmonth, imgAtfindleave;;
	private ImageView imgLeft01, imgLeft02, imgLeft03;

	@Override
	protected void initEvents() {
	}

	public DrawLibraryOtherActivity() {
		super(R.layout.activity_drawlibraryboth);
	}

	public void onBackBtn(View v) {
		finish();
	}

	@Override
	protected void initViews() {
		ll = (LinearLayout) findViewById(R.id.ll);
		rl = (LinearLayout) findViewById(R.id.rl);
		tl = (LinearLayout) findViewById(R.id.tl);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(StringUtils.getText(this, R.string.picturegallery));

		ll.setOnClickListener(this);
		rl.setOnClickListener(this);
		tl.setOnClickListener(this);

		imgAtdaily = (ImageView) findViewById(R.id.imgAtdaily);
		imgAtmonth = (ImageView) findViewById(R.id.imgAtmonth);
		imgAtfindleave = (ImageView) findViewById(R.id.imgAtfindleave);
		// The icons are square at a tenth of the screen width; on a 1080-pixel-wide screen that is
		// 108 by 108.
		LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(
				mScreenWidth / 10, mScreenWidth / 10);
		imgAtdaily.setLayoutParams(ps);
		imgAtmonth.setLayoutParams(ps);
		imgAtfindleave.setLayoutParams(ps);

		// The arrow images use integer division: on a 1080-pixel width, 1080/35 gives 30 wide and
		// 1080/30 gives 36 tall.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				mScreenWidth / 35, mScreenWidth / 30);
		imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
		imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
		imgLeft03 = (ImageView) findViewById(R.id.imgLeft03);
		imgLeft01.setLayoutParams(params1);
		imgLeft02.setLayoutParams(params1);
		imgLeft03.setLayoutParams(params1);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll) {
			Intent intent = new Intent(DrawLibraryOtherActivity.this,
					DrawLibraryDetailOtherActivity.class);
			// Passed as a String, because DrawLibraryDetailOtherActivity reads it with
			// getStringExtra and compares it with "1" and "2".
			intent.putExtra("Library", "1");
			startActivity(intent);
		} else if (id == R.id.rl) {
			Intent intent1 = new Intent(DrawLibraryOtherActivity.this,
					DrawLibraryDetailOtherActivity.class);
			intent1.putExtra("Library", "2");
			startActivity(intent1);
		} else if (id == R.id.tl) {
			Intent intent2 = new Intent(DrawLibraryOtherActivity.this, MipcaActivityCapture.class);
			// Here the extra is an int; the detail screen's scan button uses 1 and 3 for the same
			// key.
			intent2.putExtra("Library", 2);
			startActivity(intent2);
		}
	}

}
