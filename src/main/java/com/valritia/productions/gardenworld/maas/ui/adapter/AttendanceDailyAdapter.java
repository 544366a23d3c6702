/*
 * Lists children for one of four daily attendance time slots, chosen at construction, and lets
 * staff sign a child for that slot or cancel it. getView reads the slot's time key from each JSON
 * row. A missing value or "1" colours the row red with a placeholder time; otherwise the row is
 * black and shows the time part of the value. It also loads the child's head photo through
 * Universal Image Loader as a circle. Tapping the row's action icon checks the network and asks
 * for confirmation. It then queues a background Webservice request on the activity. On success the
 * returned value is written back into that row under the slot's key and the list is redrawn, so
 * the next bind shows the new state. Rows arrive through setBindList, which appends after the
 * first call.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.activity.AttendanceDailyActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 考勤日报adapter
 */
public class AttendanceDailyAdapter extends BaseAdapter {

    /**
     * Host activity, used for inflating rows, reading resources, showing the loading dialog and
     * queuing background tasks.
     */
    private AttendanceDailyActivity activity;
    /**
     * Rewritten by each getView for the row being bound, then copied into that row's click
     * listener. Its value at any moment reflects the last row bound.
     */
    private boolean status;//状态

    /**
     * Null until the first setBindList; getCount reports 0 while it is null.
     */
    private JSONArray bindList = null;
    private ImageLoader imageLoader;
    /**
     * Images are cached in memory and on disk, honour EXIF orientation, and decode as ARGB_8888.
     */
    private DisplayImageOptions options;
    /**
     * Takes values 1 to 4 and picks which JSON time key getView reads; the same value is the
     * listener's type.
     */
    private int timeslot;//签到标识
    /**
     * Set to the JSON key that the last successful request updated.
     */
    private String statusTime = null;//时间对象

    public AttendanceDailyAdapter(AttendanceDailyActivity activity, int timeslot, ImageLoader imageLoader) {
        this.timeslot = timeslot;
        this.activity = activity;
        this.imageLoader = imageLoader;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    @Override
    public int getCount() {
        return bindList == null ? 0 : bindList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not returned here; getBindList gives the underlying array.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_attdailyemp_detail, null);
            holder = new Holder();
            holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.ivWork = (ImageView) convertView.findViewById(R.id.ivWork);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // bindList is non-null here, because getCount returns 0 until it is set, so no row is
        // bound before then.
        final JSONObject bindItem = bindList.getJSONObject(position);
        // Logs the entire array on every row bind.
        Log.d("bindList", "====================" + bindList);

        // A time value of "1" or a missing one counts as not yet signed for this time slot
        switch (timeslot) {
            case 1:
                if (bindItem.containsKey("arrivedTime") && bindItem.get("arrivedTime") != null) {
                    // The null check in the ternary repeats the outer condition, so only the
                    // equals("1") test decides the branch.
                    if ((bindItem.get("arrivedTime") != null ? bindItem.get("arrivedTime").toString() : "").equals("1")) {
                        status = false;
                        holder.tvName.setTextColor(activity.getResources().getColor(R.color.red));
                        holder.tvDate.setTextColor(activity.getResources().getColor(R.color.red));
                        holder.tvDate.setText(StringUtils.getText(activity, R.string.thelatesttimestamp) + "：--:--:--");
                        // Only the unsigned branches set the icon VISIBLE; the signed branches
                        // leave visibility as it was.
                        holder.ivWork.setVisibility(View.VISIBLE);
                        holder.ivWork.setImageResource(R.drawable.attendance_qiandao);
                    } else {
                        // true means already signed, so a tap on the icon will offer to cancel.
                        status = true;
                        holder.tvName.setTextColor(activity.getResources().getColor(R.color.black));
                        holder.tvDate.setTextColor(activity.getResources().getColor(R.color.black));
                        // Fallback label kept when the substring below throws.
                        String date = "日期格式错误";
                        try {
                            String time = bindItem.get("arrivedTime").toString();
                            // Drops the first 11 characters, so a value shaped "yyyy-MM-dd
                            // HH:mm:ss" shows "HH:mm:ss". A value shorter than 11 characters
                            // throws and the fallback label stays.
                            date = time.substring(11,time.length());
                        } catch (Exception e) {
                        }

                        holder.tvDate.setText(StringUtils.getText(activity, R.string.thelatesttimestamp) + "：" + date);
                        holder.ivWork.setImageResource(R.drawable.attendance_yiqiandao);
                    }
                }else {
                    status = false;
                    holder.tvName.setTextColor(activity.getResources().getColor(R.color.red));
                    holder.tvDate.setTextColor(activity.getResources().getColor(R.color.red));
                    holder.tvDate.setText(StringUtils.getText(activity, R.string.thelatesttimestamp) + "：--:--:--");
                    holder.ivWork.setVisibility(View.VISIBLE);
                    holder.ivWork.setImageResource(R.drawable.attendance_qiandao);
                }
                break;
            // Same logic as case 1 on "leaveTime", with the goback and goyiback icons.
            case 2:
                if (bindItem.containsKey("leaveTime") && bindItem.get("leaveTime") != null) {
                    if ((bindItem.get("leaveTime") != null ? bindItem.get("leaveTime").toString() : "").equals("1")) {
                        status = false;
                        holder.tvName.setTextColor(activity.getResources().getColor(R.color.red));
                        holder.tvDate.setTextColor(activity.getResources().getColor(R.color.red));
                        holder.tvDate.setText(StringUtils.getText(activity, R.string.thelatesttimestamp) + "：--:--:--");
                        holder.ivWork.setVisibility(View.VISIBLE);
                        holder.ivWork.setImageResource(R.drawable.goback);
                    } else {
                        holder.tvName.setTextColor(activity.getResources().getColor(R.color.black));
                        holder.tvDate.setTextColor(activity.getResources().getColor(R.color.black));
                        String date = "日期格式错误";
                        try {
                            String time = bindItem.get("leaveTime").toString();
                            date = time.substring(11,time.length());
                        } catch (Exception e) {
                        }

                        holder.tvDate.setText(StringUtils.getText(activity, R.string.thelatesttimestamp) + "：" + date);
                        holder.ivWork.setImageResource(R.drawable.goyiback);
                        status = true;
                    }
                }else {
                    holder.tvName.setTextColor(activity.getResources().getColor(R.color.red));
                    holder.tvDate.setTextColor(activity.getResources().getColor(R.color.red));
                    holder.tvDate.setText(StringUtils.getText(activity, R.string.thelatesttimestamp) + "：--:--:--");
                    holder.ivWork.setVisibility(View.VISIBLE);
                    holder.ivWork.setImageResource(R.drawable.goback);
                    status = false;
                }
                break;
            // Same logic as case 1 on "afternoonarrivetime", with the sign-in icons.
            case 3:
                if (bindItem.containsKey("afternoonarrivetime") && bindItem.get("afternoonarrivetime") != null) {
                    if ((bindItem.get("afternoonarrivetime") != null ? bindItem.get("afternoonarrivetime").toString() : "").equals("1")) {
                        status = false;
                        holder.tvName.setTextColor(activity.getResources().getColor(R.color.red));
                        holder.tvDate.setTextColor(activity.getResources().getColor(R.color.red));
                        holder.tvDate.setText(StringUtils.getText(activity, R.string.thelatesttimestamp) + "：--:--:--");
                        holder.ivWork.setVisibility(View.VISIBLE);
                        holder.ivWork.setImageResource(R.drawable.attendance_qiandao);
                    } else {
                        holder.tvName.setTextColor(activity.getResources().getColor(R.color.black));
                        holder.tvDate.setTextColor(activity.getResources().getColor(R.color.black));
                        String date = "日期格式错误";
                        try {
                            String time = bindItem.get("afternoonarrivetime").toString();
                            date = time.substring(11,time.length());
                        } catch (Exception e) {
                        }

                        holder.tvDate.setText(StringUtils.getText(activity, R.string.thelatesttimestamp) + "：" + date);
                        holder.ivWork.setImageResource(R.drawable.attendance_yiqiandao);
                        status = true;
                    }
                }else {
                    holder.tvName.setTextColor(activity.getResources().getColor(R.color.red));
                    holder.tvDate.setTextColor(activity.getResources().getColor(R.color.red));
                    holder.tvDate.setText(StringUtils.getText(activity, R.string.thelatesttimestamp) + "：--:--:--");
                    holder.ivWork.setVisibility(View.VISIBLE);
                    holder.ivWork.setImageResource(R.drawable.attendance_qiandao);
                    status = false;
                }
                break;

            // Same logic as case 2 on "afternoonlevetime", with the goback and goyiback icons.
            case 4:
                if (bindItem.containsKey("afternoonlevetime") && bindItem.get("afternoonlevetime") != null) {
                    if ((bindItem.get("afternoonlevetime") != null ? bindItem.get("afternoonlevetime").toString() : "").equals("1")) {
                        status = false;
                        holder.tvName.setTextColor(activity.getResources().getColor(R.color.red));
                        holder.tvDate.setTextColor(activity.getResources().getColor(R.color.red));
                        holder.tvDate.setText(StringUtils.getText(activity, R.string.thelatesttimestamp) + "：--:--:--");
                        holder.ivWork.setVisibility(View.VISIBLE);
                        holder.ivWork.setImageResource(R.drawable.goback);
                    } else {
                        holder.tvName.setTextColor(activity.getResources().getColor(R.color.black));
                        holder.tvDate.setTextColor(activity.getResources().getColor(R.color.black));
                        String date = "日期格式错误";
                        try {
                            String time = bindItem.get("afternoonlevetime").toString();
                            date = time.substring(11,time.length());
                        } catch (Exception e) {
                        }

                        holder.tvDate.setText(StringUtils.getText(activity, R.string.thelatesttimestamp) + "：" + date);
                        holder.ivWork.setImageResource(R.drawable.goyiback);
                        status = true;
                    }
                }else {
                    holder.tvName.setTextColor(activity.getResources().getColor(R.color.red));
                    holder.tvDate.setTextColor(activity.getResources().getColor(R.color.red));
                    holder.tvDate.setText(StringUtils.getText(activity, R.string.thelatesttimestamp) + "：--:--:--");
                    holder.ivWork.setVisibility(View.VISIBLE);
                    holder.ivWork.setImageResource(R.drawable.goback);
                    status = false;
                }
                break;
        }
        // Without a child_name the recycled view keeps the previous row's name.
        if (bindItem.containsKey("child_name") && bindItem.get("child_name") != null) {
            holder.tvName.setText(bindItem.get("child_name").toString());
        }
        // With no child_head the URL is just the DOWNLOAD_IMG prefix.
        String photo = "";
        if (bindItem.containsKey("child_head") && bindItem.get("child_head") != null) {
            photo = bindItem.get("child_head").toString();
        }

        // Final copy so the anonymous image listener can reach this row's views.
        final Holder holderRef = holder;
        // The default head is shown on start, failure and cancel; on success the bitmap is cropped
        // to a circle by ImageTool.
        imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + photo,
                holder.ivHead, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holderRef.ivHead.setImageResource(R.drawable.defult_head);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        holderRef.ivHead.setImageResource(R.drawable.defult_head);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

                        holderRef.ivHead.setImageBitmap(ImageTool.transformCircle(loadedImage));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holderRef.ivHead.setImageResource(R.drawable.defult_head);
                    }
                });

        // A new listener is made on each bind and captures this slot, this position and the status
        // just computed for this row.
        holder.ivWork.setOnClickListener(new AttendanceWorkOnClickListener(timeslot, position, status));
        return convertView;
    }

    class Holder {

        ImageView ivHead;
        TextView tvName;
        TextView tvDate;
        ImageView ivWork;
    }

    public JSONArray getBindList() {
        return bindList;

    }

    /**
     * The first call keeps the given array itself; later calls append its elements to the held
     * one. No redraw is triggered, so callers must call notifyDataSetChanged. Once a list is held
     * the argument must be non-null, since its size is read.
     */
    public void setBindList(JSONArray bindList) {
        if (this.bindList == null) {
            this.bindList = bindList;
        } else {
            for (int i = 0; i < bindList.size(); i++) {
                this.bindList.add(bindList.get(i));
            }
        }

    }

    /**
     * Handles taps on a row's action icon: it confirms, then signs or cancels attendance for that
     * row's child.
     */
    class AttendanceWorkOnClickListener implements View.OnClickListener {

        private int type;// 1.表示上午到，2.表示上午走，3.表示下午到，4.表示下午走。
        private int index;
        JSONObject bindItem = null;
        private boolean status;
        private int statusInt;

        public AttendanceWorkOnClickListener(int type, int index, boolean status) {
            this.type = type;
            this.index = index;
            this.status = status;
            // Holds the row object taken at construction; later writes go through bindList by
            // index instead.
            bindItem = bindList.getJSONObject(index);

        }

        @Override
        public void onClick(View v) {

            // Stops before the dialog when no network is available and only shows a toast.
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
                return;
            }
            // The wording follows the captured status: false offers a manual sign-in, true offers
            // to cancel.
            String typeStr = !status ? "手动考勤" : "取消考勤";
            // The inner listener runs only when the dialog is confirmed.
            MessageDialog.confirmDialog(activity, StringUtils.getText(activity, R.string.prompt), StringUtils.getText(activity, R.string.besuretogive) + "【" + bindItem.getString("child_name") + "】" + typeStr,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.showLoadingDialog();
                            Map<String, Object> map = new HashMap<String, Object>();
                            // Both keys go into the map: "id" from the row and "child_id" from its
                            // OWNER field. attendanceStatus sends only the one it is given.
                            map.put("id", bindItem.getString("id"));
                            map.put("child_id", bindItem.getString("OWNER"));
                            // An unsigned row sends child_id with request id "420"; a signed row
                            // sends the row id with "426".
                            if (!status) {
                                attendanceStatus("child_id", "420", map);
                            } else {
                                attendanceStatus("id", "426", map);
                            }

                        }
                    });
        }

        /**
         * 签到或取消签到
         */
        private void attendanceStatus(final String id, final String ioId, Map<String, Object> map) {
            // The task is handed to the activity with the map as its single parameter.
            activity.putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
                WebserviceResponse resoult = null;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Boolean doInBackground(Map<String, Object>... params) {
                    // Builds a fresh request map holding only the chosen key's value plus the slot
                    // type.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put(id, params[0].get(id));
                    map.put("type", type);
                    try {
                        resoult = Webservice.request(ioId, map);
                        Log.d("resoult0", "============" + resoult.getConcreteDataObject());
                        // Failure covers an EXCEPTION data type, a returned object equal to "-1",
                        // or any thrown exception, including a null response.
                        if (resoult.getDataType() == GenericIoDataType.EXCEPTION) {
                            return false;
                        } else if (resoult.getConcreteDataObject().equals("-1")) {
                            return false;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // The loading dialog is dismissed on both success and failure.
                    activity.dismissLoadingDialog();
                    if (result) {
                        switch (type) {
                            case 1:
                                // The returned value replaces the slot's key. On the next bind a
                                // value of "1" shows the row as unsigned, and any other value
                                // shows its text from index 11 as the time.
                                bindList.getJSONObject(index).put("arrivedTime", resoult.getConcreteDataObject());
                                notifyDataSetChanged();
                                statusTime = "arrivedTime";
                                break;

                            case 2:
                                bindList.getJSONObject(index).put("leaveTime", resoult.getConcreteDataObject());
                                notifyDataSetChanged();
                                statusTime = "leaveTime";
                                break;

                            case 3:
                                bindList.getJSONObject(index).put("afternoonarrivetime", resoult.getConcreteDataObject());
                                notifyDataSetChanged();
                                statusTime = "afternoonarrivetime";
                                break;

                            case 4:
                                bindList.getJSONObject(index).put("afternoonlevetime", resoult.getConcreteDataObject());
                                notifyDataSetChanged();
                                statusTime = "afternoonlevetime";
                                break;
                        }
                    } else {
                        // On failure the row is left unchanged and only a toast is shown.
                        CommonTools.showLongToast(activity, StringUtils.getText(activity, R.string.fail));
                    }
                }
            }, map);
            // Closes the shared confirm dialog as soon as the task is queued, without waiting for
            // its result.
            if (MessageDialog.dialogDel.isShowing()) {
                MessageDialog.dialogDel.dismiss();
            }

        }
    }
}
