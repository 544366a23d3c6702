/*
 * Lets the user tick at most 3 device images in a grid and returns their paths. The structure
 * matches the 30-image picker. init copies the caller's "selectedList" into filelist and flags
 * matching mediaImage entries as checked. onItemClick toggles one image, keeping filelist and the
 * map entry in step, and refreshes the adapter. sendfiles replies with the list under "files" and
 * RESULT_OK. The back button and Back key cancel with no data.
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

public class ImgGridViewimgActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private ImgGridViewCheckAdapter adapter;
    /**
     * Selection limit. When filelist already holds 3 paths, a tap on an unticked image produces a
     * toast reading the limit text, 3 and the unit text, and changes nothing.
     */
    private final int IMGMAXSIZE = 3;

    private GridView gridView;
    private TextView tvTitle;

    // 保存所有图片在SD卡中路径
    private HashMap<Integer, ImgCheckModel> mediaImage;
    // 保存所已添加图片地址
    private ArrayList<String> filelist;

    public ImgGridViewimgActivity() {
        super(R.layout.activity_system_photogrally);
    }


    private void init() {
        gridView = (GridView) findViewById(R.id.gridview);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.localalbum);
        filelist = new ArrayList<>();
        mediaImage = ImageUtils.getMediaImage(this);
        List<String> tempSelected = new ArrayList<>();
        // Every path from the extra is stored, but only a non-empty one is compared,
        // case-insensitively, against each image's absolutePath to preset its tick.
        if (getIntent().getStringArrayListExtra("selectedList") != null) {
            tempSelected = getIntent().getStringArrayListExtra("selectedList");
            for (String path : tempSelected) {
                filelist.add(path);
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
        // Attached after preselection, so ticks from the caller show on the first draw.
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
            // A GONE tick overlay in the tapped cell means the image is not yet selected. The grid
            // position doubles as the key into mediaImage.
            if (((ImageView) view.findViewById(R.id.image2)).getVisibility() == View.GONE) {
                if (filelist.size() == IMGMAXSIZE) {
                    CommonTools.showLongToast(ImgGridViewimgActivity.this
                            , StringUtils.getText(ImgGridViewimgActivity.this, R.string.canonlyaddupto) + IMGMAXSIZE
                            + StringUtils.getText(ImgGridViewimgActivity.this, R.string.zhangpictures));
                } else {
                    filelist.add(mediaImage.get(position).absolutePath);
                    // Builds a fresh model with the checked flag set instead of mutating the
                    // existing one; url and path are carried over.
                    mediaImage.put(position, new ImgCheckModel(mediaImage.get(position).url, mediaImage.get(position).absolutePath, true));
                }
            } else {
                // Removes only the first exact match under String.equals, then stores an unchecked
                // copy of the model.
                filelist.remove(mediaImage.get(position).absolutePath);
                mediaImage.put(position, new ImgCheckModel(mediaImage.get(position).url, mediaImage.get(position).absolutePath, false));
            }
            // Makes the grid redraw so the tick overlays reflect the new models.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Errors during the toggle, such as a missing model for the position, show a
            // loading-error toast instead of propagating.
            CommonTools.showShortToast(ImgGridViewimgActivity.this,R.string.imageloadingerror);
        }

    }

    /**
     * Reuses the launching intent to return filelist as "files" with RESULT_OK, then closes.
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
        // Cancels and finishes on Back, but still lets the superclass handle the key.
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
