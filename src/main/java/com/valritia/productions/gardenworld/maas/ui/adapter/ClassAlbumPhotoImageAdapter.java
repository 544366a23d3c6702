/*
 * Shows one section's photos as thumbnails whose URLs are built by adding each photo's image path
 * to a fixed prefix. Tapping a thumbnail opens ShowImageViewOne with every photo URL of this
 * section and the tapped index. Tapping the check icon asks for confirmation, then posts a delete
 * request and removes the photo locally only when the server reports success. Several lists are
 * static, so all instances share them.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.HttpImageViewOne;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ClassAlbumPhotoEntity;
import com.valritia.productions.gardenworld.maas.ui.activity.ShowImageViewOne;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ClassAlbumPhotoImageAdapter extends  RecyclerView.Adapter{

    /**
     * Set by the parent adapter through setChecked and read back through getIsChecked; nothing in
     * this class changes it otherwise.
     */
    private boolean isChecked;
    private Context context;
    private LayoutInflater inflater;
    private List<ClassAlbumPhotoEntity.ListDocGcphotoBean> datas;
    /**
     * Static, so all instances share it. It is refilled from this adapter's photos each time a
     * photo is tapped.
     */
    private static List<String> ls = new ArrayList<>();
    private int num;
    private static List<String> list=new ArrayList<>();
    /**
     * Static holder for getList's result, so every instance returns the same list object.
     */
    private static List<String> stringList = new ArrayList<>();
    private BaseApplication baseApplication;

    /**
     * Copies the shared list into the shared result list, then empties the source, so a second
     * call with nothing added in between returns an empty list. Callers that keep the result must
     * copy it before any instance calls getList again.
     */
    public List<String> getList() {
        stringList.clear();
        stringList.addAll(list);
        list.clear();
        return stringList;
    }
    public boolean getIsChecked(){
        return isChecked;
    }
    public void setChecked(boolean checked){
      this.isChecked=checked;
    }
    public int getNum(){
        return num;
    }
    public ClassAlbumPhotoImageAdapter(Context context, List<ClassAlbumPhotoEntity.ListDocGcphotoBean> datas) {
        this.datas = datas;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.activity_class_photo_httpimg, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ImageViewHolder hold = (ImageViewHolder) holder;
            // The full URL is the prefix followed by the photo's image path; the same rule builds
            // the viewer's URL list below.
            hold.image.setImageURL(Constants.DOWNLOAD_VIDEO + datas.get(position).getImg());

            hold.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilt from this section's own photos on each tap, so the passed index
                    // lines up with the list even after another section used the shared list.
                    ls.clear();
                    for (ClassAlbumPhotoEntity.ListDocGcphotoBean bean : datas) {
                        ls.add(Constants.DOWNLOAD_VIDEO + bean.getImg());
                    }
                    Intent intent = new Intent(context, ShowImageViewOne.class);
                    // This is the index from bind time; the rebind after a deletion gives each
                    // listener its current position.
                    intent.putExtra("index", position);
                    intent.putExtra("flag", "1");
                    Bundle bundle = new Bundle();
                    // The cast holds because the field is created as an ArrayList.
                    bundle.putStringArrayList("lsUrl", (ArrayList<String>) ls);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        // The delete runs only from the dialog's confirm button; the cancel button has no
        // listener, so it just closes the dialog.
        hold.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("确认删除照片?");
                builder.setNegativeButton("取消",null);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePhoto(position);
                    }
                });
                builder.show();


            }
        });

    }




    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
    private static final String TAG = "sun";
    public static class ImageViewHolder extends  ClassablumAdapter.NormalViewHolder {
        private final HttpImageViewOne image;
        private ImageView check;

        public ImageViewHolder(View view) {
            super(view);
            image = (HttpImageViewOne) view.findViewById(R.id.httpimage);
            check = (ImageView) view.findViewById(R.id.checkimgs);
        }

    }
    /**
     * Deletes the photo at the given position on the server and, on success, locally.
     */
    public void deletePhoto(final int position){
        // With no network, the failure toast is shown and no request is made.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context,"删除失败",Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.add("ouid", BaseApplication.getOuId());
        // Sends one photo id, the one at the given position.
        params.add("photoIds", datas.get(position).getId());
        GenericResponseHandler handler = new GenericResponseHandler(
                context, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                // The list is changed only after the server succeeds. A full refresh rebinds every
                // cell, so the click listeners pick up the shifted positions.
                datas.remove(position);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Toast.makeText(context,"删除失败",Toast.LENGTH_SHORT).show();
            }
        });
        HttpClientUtil.asyncPost(PssUrlConstants.DELETEPHOTO, params,
                handler);
        // Logs the endpoint with the encoded parameters appended as a query string.
        Log.d(TAG, "getHttpResponse:PssUrlConstants.DELETEPHOTO "+PssUrlConstants.DELETEPHOTO+"?"+params);
    }

}
