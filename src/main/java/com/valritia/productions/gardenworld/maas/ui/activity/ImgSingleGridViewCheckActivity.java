/*
 * Single-choice version of the ticked image grid. Device images from ImageUtils.getMediaImage are
 * shown with tick overlays, and a tap can add an image only while filelist is empty. init seeds
 * filelist and the checked flags from the caller's "selectedList" extra before attaching the
 * adapter. Each tap toggles one image, updating filelist and replacing its mediaImage entry
 * together, then refreshes the grid. sendfiles still returns a list under "files" with RESULT_OK.
 * The back paths cancel with no data.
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
 * 本地图库(单张选择)
 */
public class ImgSingleGridViewCheckActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private GridView gridView;
    private TextView tvTitle;

    private ImgGridViewCheckAdapter adapter;
    // 保存所有图片在SD卡中路径
    private HashMap<Integer, ImgCheckModel> mediaImage;
    // 保存所已添加图片地址
    private ArrayList<String> filelist;

    public ImgSingleGridViewCheckActivity() {
        super(R.layout.activity_system_photogrally);
    }


    private void init() {
        gridView = (GridView) findViewById(R.id.gridview);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.localalbum);
        //初始化相关参数
        filelist = new ArrayList<>();
        //解析外部图片
        mediaImage = ImageUtils.getMediaImage(this);
        //已经存在的图片信息
        List<String> tempSelected = new ArrayList<>();
        // Preselection from the caller is copied without any limit check, so the one-image rule is
        // enforced only on taps.
        if (getIntent().getStringArrayListExtra("selectedList") != null) {
            tempSelected = getIntent().getStringArrayListExtra("selectedList");
            for (String path : tempSelected) {
                filelist.add(path);
                // An empty path breaks out immediately, so it is kept in filelist but ticks
                // nothing. A non-empty path marks every image whose absolutePath matches it,
                // ignoring case.
                for (ImgCheckModel item : mediaImage.values()) {
                    if (StringUtils.isEmpty(path)) {
                        break;
                    }
                    if (path.equalsIgnoreCase(item.absolutePath)) {
                        item.isChecked = true;
                    }
                }
            }
        }
        // Attached after the flags are set, so preselected images show ticked on the first draw.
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
            // A GONE image2 in the tapped cell means the image is unselected and the add branch
            // runs. Position is used as the mediaImage key.
            if (((ImageView) view.findViewById(R.id.image2)).getVisibility() == View.GONE) {
                // With one path held, tapping another image only shows a toast, so the current one
                // must be unticked first. Example: with A ticked, tapping B gives the toast;
                // tapping A and then B leaves filelist as [B].
                if (filelist.size() == 1) {
                    CommonTools.showShortToast(ImgSingleGridViewCheckActivity.this, R.string.selectupto1pictures);
                } else {
                    filelist.add(mediaImage.get(position).absolutePath);
                    // Replaces the entry with a new checked model that has the same url and path.
                    mediaImage.put(position, new ImgCheckModel(mediaImage.get(position).url, mediaImage.get(position).absolutePath, true));
                }
            } else {
                // String.equals picks which entry to drop, and only the first match goes; the map
                // gets an unchecked copy.
                filelist.remove(mediaImage.get(position).absolutePath);
                mediaImage.put(position, new ImgCheckModel(mediaImage.get(position).url, mediaImage.get(position).absolutePath, false));
            }
            // Refreshes the grid so the tick overlays follow the new models.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure while toggling, such as no model at this position, shows the
            // loading-error toast.
            CommonTools.showShortToast(ImgSingleGridViewCheckActivity.this, R.string.imageloadingerror);
        }

    }

    /**
     * Returns filelist as the "files" extra on the launching intent with RESULT_OK. The View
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
        // Back cancels and finishes, then still forwards the key to the superclass.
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
