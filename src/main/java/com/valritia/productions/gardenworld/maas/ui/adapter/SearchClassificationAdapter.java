/*
 * Grid adapter for lesson courses, built on CommonAdapter. Each cell shows the course image and
 * name, and the image's size is worked out from the width passed to the constructor.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FindTranslationEntity;
import com.valritia.productions.gardenworld.maas.utils.ImageLoaderUtil;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.List;

/**
 * 备课课程网格（每行两个）：课程图片和名称，图片宽为屏幕宽度的五分之二
 */
public class SearchClassificationAdapter extends CommonAdapter<FindTranslationEntity> {
    /**
     * Screen width in pixels, as supplied by the caller.
     */
    private int width;

    public SearchClassificationAdapter(Context context, List<FindTranslationEntity> datas, int width) {
        super(context, datas, R.layout.item_searchclassification_layout);
        this.width = width;
    }

    public void setDatas(List<FindTranslationEntity> datas) {
        // Replaces the backing list by reference and redraws.
        initDatas(datas);
    }

    @Override
    public void convert(ViewHolder holder, FindTranslationEntity entity) {
        ImageView img = holder.getView(R.id.iv_img);
        // A width of 1080 gives a 432×324 image, a 4:3 ratio. The parent of iv_img must be a
        // LinearLayout.
        img.setLayoutParams(new LinearLayout.LayoutParams(width * 2 / 5, width * 3 / 10));
        ImageLoaderUtil.getImageLoader().displayImage(PssUrlConstants.DOWNLOAD_IMG + entity.getImg(), img);
        holder.setText(R.id.tv_name, entity.getName());
    }
}
