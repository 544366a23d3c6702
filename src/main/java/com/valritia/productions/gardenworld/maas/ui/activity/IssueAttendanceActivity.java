/*
 * Menu screen for publishing content. It sets its title from the publishadvertisement string and
 * sizes four tile icons and four small left icons relative to the screen width. Each tile's click
 * method opens the matching screen: image ad, video ad, web ad or notice. The sizing in initEvents
 * uses the views that initViews looked up, so initViews must have run first.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

public class IssueAttendanceActivity extends BaseActivity {
	private TextView tvTitle;// 标题
	private ImageView img_ImageAd;// 图片广告
	private ImageView img_VideoAd;// 视频广告
	private ImageView img_WebAd;// 网页广告
	private ImageView img_Notice;// 通知 
	private ImageView imgLeft01;// 左边图标01
	private ImageView imgLeft02;// 左边图标02
	private ImageView imgLeft03;// 左边图标03
	private ImageView imgLeft04;// 左边图标04
    /**
     * Hands the layout resource to BaseActivity.
     */
    public IssueAttendanceActivity() {
        super(R.layout.activity_issueattendance);
    }
    public void onBackBtn(View view) {
        this.finish();
	}
    
	@Override
	protected void initViews() {
		img_ImageAd = (ImageView)findViewById(R.id.img_ImageAd);
		img_VideoAd = (ImageView)findViewById(R.id.img_VideoAd);
		img_WebAd = (ImageView)findViewById(R.id.img_WebAd);
		img_Notice = (ImageView)findViewById(R.id.img_Notice);
		imgLeft01 = (ImageView)findViewById(R.id.imgLeft01);
		imgLeft02 = (ImageView)findViewById(R.id.imgLeft02);
		imgLeft03 = (ImageView)findViewById(R.id.imgLeft03);
		imgLeft04 = (ImageView)findViewById(R.id.imgLeft04);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.publishadvertisement);
	}

	@Override
	protected void initEvents() {
		// On a 1080 px wide screen the tiles are 108 px square, and the left icons are 30 px wide
		// by 36 px tall (1080/35 = 30 after integer division, 1080/30 = 36). Each group of four
		// views shares one params object.
		LinearLayout.LayoutParams params_img = new LinearLayout.LayoutParams(mScreenWidth / 10, mScreenWidth / 10);
		img_ImageAd.setLayoutParams(params_img);
		img_VideoAd.setLayoutParams(params_img);
		img_WebAd.setLayoutParams(params_img);
		img_Notice.setLayoutParams(params_img);
		LinearLayout.LayoutParams param_imgLeft = new LinearLayout.LayoutParams(mScreenWidth / 35, mScreenWidth / 30);
		imgLeft01.setLayoutParams(param_imgLeft);
		imgLeft02.setLayoutParams(param_imgLeft);
		imgLeft03.setLayoutParams(param_imgLeft);
		imgLeft04.setLayoutParams(param_imgLeft);
	}

	/**
	 * These four methods take a View so layout onClick attributes can call them. Each opens its
	 * screen through BaseActivity's startActivity(Class).
	 */
	public void ImageAd(View view){
    	startActivity(ImageAdActivity.class);
    }
    
	public void VideoAd(View view){
		startActivity(VideoAdActivity.class);
	}
	
	public void WebAd(View view){
		startActivity(WebAdActivity.class);
	}
	
	public void Notice(View view){
		startActivity(NoticeActivity.class);
	}
	
}
