/*
 * Shows face photo slots in a RecyclerView, one per element of datas, each cast to UfaceMsgEntity.
 * Rows 0, 1 and 2 show a lighting hint and that entity's img1, img2 or img3 respectively, or an
 * add-image placeholder when it is null. Tapping a row's image starts CameraCircleActivity for
 * result with request code 2 and the 0-based position. photograph separately starts the system
 * camera with request code 1, writing to a new file under Constants.CAMERAIMG, and tells the
 * Handler the file name.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.entity.UfaceMsgEntity;
import com.valritia.productions.gardenworld.maas.image.HttpImageView;
import com.valritia.productions.gardenworld.maas.ui.activity.CameraCircleActivity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UFaceAdapter extends RecyclerView.Adapter {
    /**
     * Every element must be a UfaceMsgEntity, because onBindViewHolder casts it; a null list
     * counts as empty.
     */
    private List<?> datas;
    private Activity activity;
    private Context context;
    /**
     * uri and temName describe the most recent capture target and are overwritten by each
     * photograph call.
     */
    private Uri uri;
    private LayoutInflater inflater;
    private Handler handler;
    private String temName;

    public UFaceAdapter(Activity activity, List<?> datas, Handler handler) {
        this.datas = datas;
        // The application context serves inflation, the toast and intent creation, while the
        // activity is kept because results from startActivityForResult return to it.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.handler = handler;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_uface, parent, false);
        return new UfaceHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each row reads only the image matching its own position from its own entity, so row 0
        // uses img1 of element 0 and row 1 uses img2 of element 1. Positions above 2 match no
        // case: the hint and image are left untouched and img stays empty.
        UfaceMsgEntity entity = (UfaceMsgEntity) datas.get(position);
        String img = "";
        // Holds just this row's image path and is read only by the click log.
        ArrayList imgList = new ArrayList();
        switch (position) {
            case 0:
                img = entity.getImg1();
                UfaceHolder holder1 = (UfaceHolder) holder;
                holder1.text1.setText("* 请上传侧光下照片,人脸占照片1/3以上");
                if (entity.getImg1() != null) {
                    holder1.image.setImageUrl(entity.getImg1());
                } else {
                    holder1.image.setImageResource(R.drawable.addimg_new);
                }
                break;
            case 1:
                img = entity.getImg2();
                UfaceHolder holder2 = (UfaceHolder) holder;
                holder2.text1.setText("* 请上传逆光下照片,人脸占照片1/3以上");
                if (entity.getImg2() != null) {
                    holder2.image.setImageUrl(entity.getImg2());
                } else {
                    holder2.image.setImageResource(R.drawable.addimg_new);
                }
                break;
            case 2:
                img = entity.getImg3();
                UfaceHolder holder3 = (UfaceHolder) holder;
                holder3.text1.setText("* 请上传顺光下照片,人脸占照片1/3以上");
                if (entity.getImg3() != null) {
                    holder3.image.setImageUrl(entity.getImg3());
                } else {
                    holder3.image.setImageResource(R.drawable.addimg_new);
                }
                break;
        }
        UfaceHolder holder4 = (UfaceHolder) holder;
        // The slot number is 1-based: position 0 shows 第 1 张照片.
        holder4.text.setText("第 " + (position + 1) + " 张照片");
        imgList.add(img);

        holder4.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("uface", "onClick: " + imgList.toString());
                Intent intent = new Intent(context, CameraCircleActivity.class);
                // Sent as a string, so row 2 passes "2"; request code 2 tells this result apart
                // from the camera's code 1 in photograph.
                intent.putExtra("imageType", position + "");
                activity.startActivityForResult(intent, 2);
            }
        });


    }

    private class UfaceHolder extends RecyclerView.ViewHolder {
        private final HttpImageView image;
        private final TextView text;
        private final TextView text1;

        public UfaceHolder(View itemView) {
            super(itemView);
            image = (HttpImageView) itemView.findViewById(R.id.face_image);
            text = (TextView) itemView.findViewById(R.id.face_text);
            text1 = (TextView) itemView.findViewById(R.id.notice_text);
        }
    }

    public void photograph(int position) {
        // Without mounted external storage nothing happens and no message is sent.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // A random UUID name gives each capture its own file rather than overwriting the
                // last one.
                temName = UUID.randomUUID().toString() + ".jpg";
                uri = Uri
                        .fromFile(new File(Constants.CAMERAIMG, temName));
                Log.d("uface", "photograph:url " + uri);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // A missing camera app raises ActivityNotFoundException, which is caught and
                // reported to the user.
                activity.startActivityForResult(intent, 1);
                // The handler gets arg1 6, the 1-based slot in arg2 and the file name in obj
                // once the camera has started, so the target file is known when the result
                // arrives. No message is sent if no camera app is found.
                Message message = new Message();
                message.arg1 = 6;
                message.arg2 = position + 1;
                message.obj = temName;
                handler.sendMessage(message);
            } catch (ActivityNotFoundException e) {
                Log.w("uface", "photograph: no camera app", e);
                Toast.makeText(context, "未找到相机应用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
}
