/*
 * Shows one gift's details, all taken from intent extras. initViews binds the views and hides the
 * state text, both arrow images and the send button, so the screen is read-only. initEvents then
 * fills the name, description and a price line wrapped in two string resources, and loads the gift
 * image circle-cropped with Picasso.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.GiftEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ToSendGiftActivity extends BaseActivity {

    private TextView tv_tit;

    private TextView tv_cont;

    private TextView pice;

    private TextView tv_state;

    private ImageView im_lift;

    private ImageView im_right;

    private ImageView im_gift;

    private Button tv_song;

    private List<GiftEntity> list = new ArrayList<GiftEntity>();

    /**
     * The layout id is handed to BaseActivity, which inflates it.
     */
    public ToSendGiftActivity() {
        super(R.layout.activity_tosendgift);
    }

    @Override
    protected void initViews() {
        tv_tit = (TextView) findViewById(R.id.tv_tit);
        tv_cont = (TextView) findViewById(R.id.tv_cont);
        pice = (TextView) findViewById(R.id.pice);
        tv_state = (TextView) findViewById(R.id.tv_state);
        im_lift = (ImageView) findViewById(R.id.im_lift);
        im_right = (ImageView) findViewById(R.id.im_right);
        im_gift = (ImageView) findViewById(R.id.im_gift);
        tv_song = (Button) findViewById(R.id.tv_song);
        // The send button is set INVISIBLE rather than GONE, so its space in the layout is kept.
        tv_state.setVisibility(View.GONE);
        im_lift.setVisibility(View.GONE);
        im_right.setVisibility(View.GONE);
        tv_song.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void initEvents() {
        tv_tit.setText(getIntent().getStringExtra("giftname"));
        tv_cont.setText(getIntent().getStringExtra("giftcontent"));
        // The price reads label, amount, unit: an "amt" extra of "20" shows the commodityvalue
        // text, then 20, then the element text.
        pice.setText(StringUtils.getText(ToSendGiftActivity.this, R.string.commodityvalue) + getIntent().getStringExtra("amt") + StringUtils.getText(ToSendGiftActivity.this, R.string.element));
        // The image URL is DOWNLOAD_IMG followed by the "giftimg" extra; a white placeholder shows
        // until the circle-cropped image loads.
        Picasso.with(this).load(PssUrlConstants.DOWNLOAD_IMG + getIntent().getStringExtra("giftimg")).transform(new CircleTransform()).placeholder(R.color.white).into(im_gift);
    }

}
