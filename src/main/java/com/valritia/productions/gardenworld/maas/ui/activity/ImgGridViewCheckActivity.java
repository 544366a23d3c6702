/*
 * Shows the device images from ImageUtils.getMediaImage in a grid and lets the user tick up to 30
 * of them, then hands their paths back to the caller. initViews builds the state: filelist starts
 * as a copy of the caller's "selectedList" extra, and matching entries in mediaImage are flagged
 * as checked before the adapter is attached. Each tap edits filelist and the tapped mediaImage
 * entry together and then refreshes the grid, so the two move in step. sendfiles returns filelist
 * as the "files" extra with RESULT_OK. The back button and the Back key finish with
 * RESULT_CANCELED and no data.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.entity.ImgCheckModel;
import com.valritia.productions.gardenworld.maas.image.ImageUtils;
import com.valritia.productions.gardenworld.maas.ui.adapter.ImgGridViewCheckAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地图库
 */
public class ImgGridViewCheckActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private ImgGridViewCheckAdapter adapter;
    /**
     * Cap on filelist size, tested in onItemClick. With 30 paths held, tapping an unticked image
     * only shows a toast built from the limit text, the number 30 and the unit text.
     */
    private final int IMGMAXSIZE = 30;
    private GridView gridView;
    private TextView tvTitle;
    // 保存所有图片在SD卡中路径
    private HashMap<Integer, ImgCheckModel> mediaImage;

    // 保存所已添加图片地址
    private ArrayList<String> filelist;

    public ImgGridViewCheckActivity() {
        super(R.layout.activity_system_photogrally);
    }


    private void init() {
        gridView = (GridView) findViewById(R.id.gridview);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.localalbum);
        filelist = new ArrayList<>();
        mediaImage = ImageUtils.getMediaImage(this);
        List<String> tempSelected = new ArrayList<>();
        // Each incoming path is added to filelist, even an empty one. An empty path stops the scan
        // at once, so it ticks nothing; any other path marks every image whose absolutePath equals
        // it, ignoring case. The extra is read once for the null test and again for use.
        if (getIntent().getStringArrayListExtra("selectedList") != null) {
            tempSelected = getIntent().getStringArrayListExtra("selectedList");
            for (String s : tempSelected) {
                filelist.add(s);
                for (ImgCheckModel item : mediaImage.values()) {
                    if (StringUtils.isEmpty(s)) {
                        break;
                    }
                    if (s.equalsIgnoreCase(item.absolutePath)) {
                        item.isChecked = true;
                    }
                }
            }
        }
        // Created only after the checked flags are set, so the first draw already shows the
        // preselected images.
        adapter = new ImgGridViewCheckAdapter(this, mediaImage);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

    }

    @Override
    protected void initViews() {
        init();
    }
    @Override
    protected void initEvents() {
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // The visibility of the tapped cell's image2 picks the branch: GONE leads to adding
            // the image, and any other visibility leads to removing it. Position is used directly
            // as the mediaImage key.
            if (((ImageView) view.findViewById(R.id.image2)).getVisibility() == View.GONE) {
                if (filelist.size() == IMGMAXSIZE) {
                    CommonTools.showLongToast(ImgGridViewCheckActivity.this
                            , StringUtils.getText(ImgGridViewCheckActivity.this, R.string.canonlyaddupto) + IMGMAXSIZE
                            + StringUtils.getText(ImgGridViewCheckActivity.this, R.string.zhangpictures));
                } else {
                    filelist.add(mediaImage.get(position).absolutePath);
                    // The entry is replaced with a new model that carries the same url and path
                    // and the new checked flag, rather than being edited in place.
                    mediaImage.put(position, new ImgCheckModel(mediaImage.get(position).url, mediaImage.get(position).absolutePath, true));
                }
            } else {
                // List.remove(Object) drops only the first entry equal to the path under
                // String.equals.
                filelist.remove(mediaImage.get(position).absolutePath);
                mediaImage.put(position, new ImgCheckModel(mediaImage.get(position).url, mediaImage.get(position).absolutePath, false));
            }
            // Redraws the grid so each cell's tick follows the replaced models.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any exception in the toggle ends here. For example, no entry for the position makes
            // the absolutePath read throw before filelist is touched.
            CommonTools.showShortToast(ImgGridViewCheckActivity.this,R.string.imageloadingerror);
        }

    }

    /**
     * Puts filelist into the launching intent under "files" and finishes with RESULT_OK. The View
     * argument is not used.
     */
    public void sendfiles(View view) {
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("files", filelist);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onBackBtn(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_CANCELED, and the key event is still passed to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED, null);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
