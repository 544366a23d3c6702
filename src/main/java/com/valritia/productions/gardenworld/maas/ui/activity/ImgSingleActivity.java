/*
 * Lists device images in a grid and returns the first one tapped. initViews loads the images
 * through ImageUtils and flattens them into locallist, the string list that backs the adapter. It
 * then installs a click listener that parses the tapped entry into a path and finishes with
 * RESULT_OK and a "path" extra. The back button and the Back key finish with RESULT_CANCELED and
 * no data.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.entity.ImgCheckModel;
import com.valritia.productions.gardenworld.maas.image.ImageUtils;
import com.valritia.productions.gardenworld.maas.ui.adapter.AddImgSingleAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地图库(单张图片选择)
 */

public class ImgSingleActivity extends BaseActivity {

    private TextView tvTitle;
    private GridView imgGridView;

    private AddImgSingleAdapter adapter;
    private ArrayList<String> locallist;
    private HashMap<Integer, ImgCheckModel> mediaImage;


    public ImgSingleActivity() {
        super(R.layout.activity_system_photogrally_single);
    }


    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.systemimage);
        // Fake bold makes the title look bold through its Paint, without needing a bold typeface.
        tvTitle.getPaint().setFakeBoldText(true);
        imgGridView = (GridView) findViewById(R.id.gridView1);
        mediaImage = ImageUtils.getMediaImage(this);
        // Grid positions index into this list.
        locallist = ImageUtils.toListStringImagePath(mediaImage);
        adapter = new AddImgSingleAdapter(this, locallist, this);
        imgGridView.setAdapter(adapter);
        imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // 列表项形如 "前缀:路径"，取冒号后的路径
                    selected = locallist.get(position).split(":")[1];
                    // The path goes back on the launching intent and the activity finishes at
                    // once, so one tap ends the pick.
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putString("path", selected);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    // A failure is logged under the class name and shown as a toast, and the grid
                    // stays open for another tap.
                    Log.e("ImgSingleActivity", e.getMessage());
                    CommonTools.showShortToast(ImgSingleActivity.this, R.string.imageloadingerror);
                }

            }
        });
    }

    /**
     * Last parsed path; it is written only by the click listener.
     */
    private String selected;

    @Override
    protected void initEvents() {

    }

    public void onBackBtn(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same cancel path as onBackBtn; the superclass still receives the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED, null);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
