/*
 * Binds school news entries into list rows and handles three row actions. Tapping the row opens
 * NewsInterfaceActivity with the entry's id and name; the delete and release buttons first ask for
 * confirmation in a dialog, then call Webservice.SaveData on "NewsTitle" from a new thread. The
 * outcome goes back only as a Message to the Handler passed in: arg1 5 after a release, 4 after a
 * delete with the row position in obj, and 2 when the call throws, so the Handler's owner is what
 * refreshes the list.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.SchoolNewsEntity;
import com.valritia.productions.gardenworld.maas.ui.activity.NewsInterfaceActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.List;

public class SchoolNewsAdapter extends CommonAdapter<SchoolNewsEntity> {

    /**
     * Receives the result codes from worker threads; its handleMessage runs on the Handler's own
     * Looper thread, so it may touch views when that is the main thread.
     */
    private Handler handler;
    private Context context;

    public SchoolNewsAdapter(Context context, List<SchoolNewsEntity> mDatas, int itemLayoutId, Handler handler){
        super(context, mDatas, itemLayoutId);
        this.handler=handler;
        this.context=context;
    }

    @Override
    public void convert(final ViewHolder holder, final SchoolNewsEntity schoolNewsEntity) {
        holder.setText(R.id.tvname,schoolNewsEntity.getName());
        holder.setText(R.id.tvtime,schoolNewsEntity.getCrdate());
        // The read count followed by the text StringUtils.getText returns for
        // R.string.peoplehaveseen.
        holder.setText(R.id.tvnumber,schoolNewsEntity.getRednum()+StringUtils.getText(context,R.string.peoplehaveseen));
        holder.setText(R.id.tvnote,schoolNewsEntity.getContent());
        holder.setText(R.id.release,schoolNewsEntity.getContent());
        LinearLayout overalllayout = holder.getView(R.id.overalllayout);
        // A new listener per bind captures this row's entity, so the extras always match the row
        // that was tapped.
        overalllayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,NewsInterfaceActivity.class);
                intent.putExtra("id",schoolNewsEntity.getId());
                intent.putExtra("name",schoolNewsEntity.getName());
                context.startActivity(intent);
            }
        });
        TextView tvdelete = holder.getView(R.id.tvdelete);
        tvdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The position is passed along so the Handler can drop that row once the delete
               // message with arg1 4 arrives.
               deleteDialog(schoolNewsEntity.getId(),holder.getposition());
            }
        });
        ImageView ivMain = holder.getView(R.id.ivMain);
        TextView release = holder.getView(R.id.release);
        // Label and visibility are set on every bind, in both branches, so if a row view is reused
        // for another entry it does not keep the earlier entry's release state.
        release.setText("发布");
        //已发布
        if ("1".equals(schoolNewsEntity.getState())) {
            release.setVisibility(View.GONE);
        }else{
            release.setVisibility(View.VISIBLE);
        }
        // The image path is the download prefix plus the entry's img value; defaulting shows until
        // the load finishes.
        Glide.with(context)
                .load(PssUrlConstants.DOWNLOAD_IMG + schoolNewsEntity.getImg())
                .placeholder(R.drawable.defaulting)
                .into(ivMain);
        release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseDialog(schoolNewsEntity.getId());
            }
        });

    }
    /**
     * Only the positive button starts the release; cancelling just closes the dialog.
     */
    public void releaseDialog(final String id){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("发布");
        builder.setMessage("是否确认发布");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                releaseDatas(id);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Sends a Modify record setting state "1" for this id, the value convert treats as published,
     * so the release button is hidden once the list is rebound.
     */
    public void releaseDatas(final String id){

        new Thread(){
            @Override
            public void run() {
                super.run();
                BindItem br = new BindItem();
                br.put("id",id);
                br.put("state","1");
                br.setStatus(StatusType.Modify);
                try {
                    Webservice.SaveData("NewsTitle", "1", br);
                    Message message = new Message();
                    message.arg1 = 5;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Message message = new Message();
                    message.arg1 =2;
                    handler.sendMessage(message);

                }

            }
        }.start();

    }
    /**
     * Same confirm flow as releaseDialog, ending in deleteDatas instead.
     */
    private void deleteDialog(final String id,final int position){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("删除");
        builder.setMessage("是否删除");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDatas(id,position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Sends a Delete record carrying only the id; on success obj holds position as a boxed
     * Integer, while the failure message carries no position.
     */
    public void deleteDatas(final String id,final int position){

        new Thread(){
            @Override
            public void run() {
                super.run();
                BindItem br = new BindItem();
                br.put("id",id);
                br.setStatus(StatusType.Delete);
                try {
                    Webservice.SaveData("NewsTitle", "", br);
                    Message message = new Message();
                    message.arg1 = 4;
                    message.obj=position;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Message message = new Message();
                    message.arg1 =2;
                    handler.sendMessage(message);

                }

            }
        }.start();

    }
}
