/*
 * Grid adapter for course categories, built on CommonAdapter. Each cell shows the category's image
 * and name. The image is sized from the width passed to the constructor.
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
 * 课程分类网格（每行三个）：分类图片和名称，图片边长为屏幕宽度的四分之一
 */
public class FindTranlationAdapter extends CommonAdapter<FindTranslationEntity> {
    /**
     * Screen width in pixels, as supplied by the caller. The image side is a quarter of it.
     */
    private int width;

    public FindTranlationAdapter(Context context, List<FindTranslationEntity> datas, int width) {
        super(context, datas, R.layout.item_findtranslation_layout);
        this.width = width;
    }

    public void setDatas(List<FindTranslationEntity> datas) {
        // Replaces the backing list by reference and redraws.
        initDatas(datas);
    }

    @Override
    public void convert(ViewHolder holder, FindTranslationEntity entity) {
        ImageView img = holder.getView(R.id.iv_img);
        // Integer division: a width of 1080 gives a 270×270 image. The parent of iv_img must be a
        // LinearLayout for these params to apply.
        img.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4));
        ImageLoaderUtil.getImageLoader().displayImage(PssUrlConstants.DOWNLOAD_IMG + entity.getImg(), img);
        holder.setText(R.id.tv_name, entity.getName());
    }
}
