/*
 * Shows album categories as a RecyclerView list, each with a thumbnail and name. A tap opens
 * ClassAlbumPhotoActivity for that category, and a long press asks for confirmation before
 * deleteCate posts the owner id and category id to the server. On success the adapter casts its
 * context to ClassAlbumActivity and calls getHttpResponse so the activity reloads the list, so the
 * adapter must be built with that activity as its context.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.HttpImageViewTwo;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ClassAlbumCateEntity;
import com.valritia.productions.gardenworld.maas.ui.activity.ClassAlbumActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ClassAlbumPhotoActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ClassablumAdapter extends RecyclerView.Adapter {

    /**
     * Assigned as given rather than copied, so the activity and this adapter share one list;
     * getItemCount treats a null list as empty.
     */
    private List<ClassAlbumCateEntity> datas;
    private Context context;
    private BaseApplication baseApplication;
    private LayoutInflater inflater;

    public ClassablumAdapter(Context context,List<ClassAlbumCateEntity> datas){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NormalViewHolder(inflater.inflate(R.layout.classalbum_cate_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The listeners below capture the position at bind time, so a tap acts on whatever entry
        // sits at that index in datas when it fires.
        NormalViewHolder entity = (NormalViewHolder) holder;
        entity.title.setText(datas.get(position).getName());
        HttpImageViewTwo hivt = new HttpImageViewTwo();
        // The URL is the download base, a slash, then the entry's img value; the image is
        // requested at 70 by 70.
        hivt.setImage(entity.image, Constants.DOWNLOAD_VIDEO+"/"+datas.get(position).getImg(), 70, 70, 5);
        entity.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("确认删除相册?");
                // Not cancelable, so the dialog closes only through one of its two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The server is asked to delete first; the list is refreshed only when
                        // that request succeeds.
                        deleteCate(BaseApplication.getOuId(),datas.get(position).getId());
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.show();
                // Returning true consumes the long press, so the click listener set below does not
                // also fire and open the album.
                return true;
            }
        });
        entity.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ClassAlbumPhotoActivity.class);
                // The entry's id and name are passed as the "cateId" and "name" extras.
                intent.putExtra("cateId",datas.get(position).getId());
                intent.putExtra("name",datas.get(position).getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
    public void deleteCate(String ouid,String cateId){
        RequestParams req = new RequestParams();
        req.add("ouid",ouid);
        req.add("cateId",cateId);
        // On success the context is cast to ClassAlbumActivity to trigger a reload; on failure
        // only a toast is shown and the list stays as it was.
        GenericResponseHandler handler = new GenericResponseHandler(context, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                CommonTools.showLongToast(context,"删除成功");
                ((ClassAlbumActivity)context).getHttpResponse();
            }

            @Override
            public void onFailure(String code, String msg) {
                CommonTools.showLongToast(context,"删除相册失败,请检查网络");
            }
        });
        HttpClientUtil.asyncPost(PssUrlConstants.DELETECATE,req,handler);
    }
    /**
     * Looks up the row container, thumbnail and title once for each inflated view.
     */
    public static class NormalViewHolder extends RecyclerView.ViewHolder{
        private final ImageView image;
        private final TextView title;
        private final LinearLayout layout;
        public NormalViewHolder(View rootview) {
            super(rootview);
            layout = (LinearLayout) rootview.findViewById(R.id.photocate_item);
            image = (ImageView) rootview.findViewById(R.id.album_cate_imageview);
            title = (TextView) rootview.findViewById(R.id.album_cate_title);
        }
    }
}
