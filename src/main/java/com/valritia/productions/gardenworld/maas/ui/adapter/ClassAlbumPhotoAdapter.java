/*
 * Shows a vertical list of dated sections, each holding a three-column grid of photos. Every bind
 * builds a fresh ClassAlbumPhotoImageAdapter for that section and records it by position. getList,
 * getIsChecked and setChecked then reach those inner adapters through the recorded map. The outer
 * isChecked flag is passed to each inner adapter when it is built, so sections bound after
 * setChecked still get the current value.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.entity.ClassAlbumPhotoEntity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;

public class ClassAlbumPhotoAdapter extends RecyclerView.Adapter {
    private List<String> list = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private List<ClassAlbumPhotoEntity> datas;
    private static List<String> ls = new ArrayList<>();
    /**
     * Holds only the inner adapter built by the latest bind; the per-section adapters live in the
     * map below.
     */
    private ClassAlbumPhotoImageAdapter adapter;
    /**
     * Keyed by section position; rebinding a position replaces its entry, and sections never bound
     * have no entry and are skipped.
     */
    private SparseArray<ClassAlbumPhotoImageAdapter> adapters = new SparseArray<>();
    private boolean isChecked;
    public ClassAlbumPhotoAdapter(Context context, List<ClassAlbumPhotoEntity> datas) {
        this.datas = datas;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * These three methods go to the inner adapters of every bound section.
     */
    public List<String> getList() {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (adapters.get(i) != null) all.addAll(adapters.get(i).getList());
        }
        return all;
    }
    /**
     * Returns true as soon as any bound section reports true; otherwise it falls back to this
     * adapter's own flag.
     */
    public boolean getIsChecked(){
        for (int i = 0; i < getItemCount(); i++) {
            if (adapters.get(i) != null && adapters.get(i).getIsChecked()) return true;
        }
        return isChecked;
    }
    /**
     * Only inner adapters that already exist are updated here; sections bound later read the flag
     * at bind time.
     */
    public void setChecked(boolean checked){
        isChecked=checked;
        for (int i = 0; i < getItemCount(); i++) {
            if (adapters.get(i) != null) adapters.get(i).setChecked(isChecked);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(inflater.inflate(R.layout.activity_class_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder photo = (PhotoViewHolder) holder;

        photo.title.setText(datas.get(position).getDate());
        photo.title.setText(datas.get(position).getDate());
        List<ClassAlbumPhotoEntity.ListDocGcphotoBean> listDocGcphotoBeanList = datas.get(position).getListDocGcphoto();
        // Each bind gives the grid a new three-column layout manager and a new inner adapter, so a
        // recycled section never shows the previous section's photos.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        photo.imgs.setLayoutManager(gridLayoutManager);
        adapter = new ClassAlbumPhotoImageAdapter(photo.imgs.getContext(), datas.get(position).getListDocGcphoto());
        adapter.setChecked(isChecked);
        adapters.put(position, adapter);
        photo.imgs.setAdapter(adapter);
        photo.imgs.getLayoutManager();
        // Returning true marks the long click as handled, so no normal click follows it.
        photo.imgs.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d("sun", "onLongClick:2222222222222 ");

                return true;
            }
        });

    }



    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }


    /**
     * Holds the date title and the nested grid for one section.
     */
    public static class PhotoViewHolder extends  ClassablumAdapter.NormalViewHolder {
        private final TextView title;
        private final RecyclerView imgs;

        public PhotoViewHolder(View view) {
            super(view);
            imgs = (RecyclerView) view.findViewById(R.id.image_recyclerView1);
            title = (TextView) view.findViewById(R.id.phototitle);

        }

    }
}
