/*
 * Menu screen for school fees; each click handler opens one screen: the payment list, refund
 * management or payment inquiry. initViews only finds the title, while initEvents sets the title
 * text and sizes the icons from mScreenWidth, so initEvents relies on tvTitle having been found in
 * initViews.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 校园收费
 */
public class CampusPaymentActivity extends BaseActivity {
    private TextView tvTitle;
    private ImageView imgLeft01;
    private ImageView imgLeft02;
    private ImageView imgLeft03;
    private ImageView imgjiaofeiguanli;
    private ImageView imgtuifeiguanli;
    private ImageView imgchaxun;

    public CampusPaymentActivity() {
        super(R.layout.activity_campuspayment);
    }

    @Override
    protected void initViews() {
        // 标题
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("校园费用");
        // 调整ImageView大小
        imgjiaofeiguanli = (ImageView) findViewById(R.id.imgjiaofeiguanli);
        imgtuifeiguanli = (ImageView) findViewById(R.id.imgtuifeiguanli);
        imgchaxun = (ImageView) findViewById(R.id.imgchaxun);
        // The menu icons are squares one tenth of mScreenWidth: a value of 1080 gives 108 by 108.
        // All three icons share one LayoutParams instance.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth / 10, mScreenWidth / 10);
        imgjiaofeiguanli.setLayoutParams(lp);
        imgtuifeiguanli.setLayoutParams(lp);
        imgchaxun.setLayoutParams(lp);

        // The small left icons are width / 35 by width / 30, using integer division: a value of
        // 1080 gives 30 by 36.
        LinearLayout.LayoutParams lp03 = new LinearLayout.LayoutParams(mScreenWidth / 35, mScreenWidth / 30);
        imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
        imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
        imgLeft03 = (ImageView) findViewById(R.id.imgLeft03);
        imgLeft01.setLayoutParams(lp03);
        imgLeft02.setLayoutParams(lp03);
        imgLeft03.setLayoutParams(lp03);
    }

    public void onBackBtn(View v) {
        finish();
    }


    /**
     * Opens the payment list; the two handlers below open refund management and payment inquiry
     * the same way.
     */
    public void jiaofeiguanli(View v) {
        startActivity(new Intent(CampusPaymentActivity.this,
                PayFeeListActivity.class));
    }

    public void tuifeiguanli(View v) {
        startActivity(new Intent(CampusPaymentActivity.this,
                RefundManagementActivity.class));
    }

    public void chaxun(View v) {
        startActivity(new Intent(CampusPaymentActivity.this,
                PaymentInquiryActivity.class));
    }

}
