/*
 * Sets up the nutrition recipe screen. initViews gives it a bold title and sizes four menu icons
 * and four left-hand markers relative to mScreenWidth. The public methods that take a View each
 * open one other activity, which lets them serve as onClick handlers. initEvents does nothing.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 营养菜谱界面
 */
public class FoodBookActivity extends BaseActivity {
	private TextView tvTitle;

	private ImageView imgPK, imgZY, imgCQZY, imgCE;
	private ImageView imgLeft01, imgLeft02, imgLeft03, imgLeft04;

	public FoodBookActivity() {
		super(R.layout.activity_food_book);
	}

	/**
	 * Each of these handlers ignores its View and only opens the named activity.
	 */
	public void foodEdit(View view) {
		startActivity(ChooseRecipesActivity.class);
	}

	public void foodDetail(View view) {
		startActivity(FoodDetailActivity.class);
	}

	public void queryHomework(View view) {
		startActivity(QueryHomeworkActivity.class);
	}

	public void courseEdit(View view) {
		startActivity(CourseEditActivity.class);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(StringUtils.getText(this, R.string.nutritionrecipes));
		// setFakeBoldText makes the title bold through the paint, without needing a bold typeface.
		tvTitle.getPaint().setFakeBoldText(true);

		imgPK = (ImageView) findViewById(R.id.imgCource);
		imgZY = (ImageView) findViewById(R.id.imgHomework);
		imgCQZY = (ImageView) findViewById(R.id.imgQueryHomework);
		imgCE = (ImageView) findViewById(R.id.imgCourseEdit);
		// Square icons one tenth of the screen width, so a width of 1080 px gives 108 by 108. One
		// params object is shared by all four views.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				mScreenWidth / 10, mScreenWidth / 10);
		imgPK.setLayoutParams(params2);
		imgZY.setLayoutParams(params2);
		imgCQZY.setLayoutParams(params2);
		imgCE.setLayoutParams(params2);

		imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
		imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
		imgLeft03 = (ImageView) findViewById(R.id.imgLeft03);
		imgLeft04 = (ImageView) findViewById(R.id.imgLeft04);
		// Markers mScreenWidth/35 wide and mScreenWidth/30 tall. With integer division, 1080 px
		// gives 30 by 36.
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				mScreenWidth / 35, mScreenWidth / 30);
		imgLeft01.setLayoutParams(params3);
		imgLeft02.setLayoutParams(params3);
		imgLeft03.setLayoutParams(params3);
		imgLeft04.setLayoutParams(params3);

	}

	public void onBackBtn(View v) {
		finish();
	}

	@Override
	protected void initEvents() {

	}
}
