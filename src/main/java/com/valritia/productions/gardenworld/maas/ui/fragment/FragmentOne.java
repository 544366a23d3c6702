/*
 * Shows a paged list of notifications loaded over HTTP, opens a tapped one in
 * NotificationShowActivity and deletes one on long press after a dialog. The first onStart builds
 * the list and adapter over msgDatas, then initView fetches page 0 through getHttpRequest. The
 * response callback posts a Message to mHandler, whose handleMessage parses the JSON with initData
 * and updates msgDatas before the adapter is refreshed. currentPage and the flag field are shared
 * between pull-to-refresh, load-more and the response handling, so a page number is only kept once
 * its response arrives.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FragmentOneEntity;
import com.valritia.productions.gardenworld.maas.entity.NotificationEntity;
import com.valritia.productions.gardenworld.maas.ui.activity.NotificationShowActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maas.ui.dialog.DeleteDialog;
import com.valritia.productions.gardenworld.maas.ui.dialog.DeleteDialogInterface;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.UiThread;

/**
 * Registers itself as the XListView listener in initView, so onRefresh and onLoadMore drive
 * paging.
 */
public class FragmentOne extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Page size sent as the count parameter of every request.
     */
    private static final int COUNT = 10;
    /**
     * Zero-based page index sent as startpage; a value of 0 also tells mHandler to replace the
     * list rather than append to it.
     */
    private int currentPage = 0;

    private XListView msg_listview;
    private LayoutInflater layoutInflater;
    /**
     * Backing list shared by the adapter, the click handlers and mHandler; the adapter holds this
     * same instance, so it is cleared and refilled in place and never reassigned.
     */
    List<NotificationEntity> msgDatas = new ArrayList<>();
    CatergorAdapter catergorAdapter;
    /**
     * True until the first onStart, so views and listeners are set up once even though onStart
     * runs each time the fragment starts.
     */
    private boolean flag2 = true;

    public FragmentOne() {
        super(R.layout.fragment_msg);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (flag2) {
            flag2 = false;

            initViews();
        }
    }

    /**
     * A single dialog instance is reused for every long press, and the delete thread dismisses it.
     */
    DeleteDialog dialog;// 删除对话框

    private void initViews() {
        dialog = DeleteDialog.newInstance();
        msg_listview = (XListView) findViewById(R.id.msg_listview);
      // List positions are mapped to msgDatas by subtracting one, so position 1 refers to
      // msgDatas[0]; the same offset is used for taps in initView.
      msg_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                // The removal runs only in the dialog's success callback, so the row stays if the
                // dialog is left without confirming.
                dialog.delete(new DeleteDialogInterface() {

                    @Override
                    public void success(Boolean b) {
                        CommonTools.showShortToast(getActivity(), R.string.deletesuccess);
                        // The id is read before the entry is removed, because the removal shifts
                        // later entries down by one.
                        delete(msgDatas.get(position - 1).getId());
                        msgDatas.remove(position - 1);
                        catergorAdapter.notifyDataSetChanged();
                    }
                });
                return true;
            }
        });

        // Emptied before the adapter is attached, so the first fetch starts from a blank list.
        msgDatas.clear();
        catergorAdapter = new CatergorAdapter(msgDatas);
        msg_listview.setAdapter(catergorAdapter);
        initView();
    }

    /**
     * Sends the server request for one id on a separate thread, passing the id wrapped in a
     * one-element list under detailids. The row has already been removed locally by the caller,
     * and any exception thrown by the request is caught and dropped.
     */
    public void delete(String id) {
        final List<String> da = new ArrayList<String>();
        da.add(id);
        new Thread() {
            @Override
            public void run() {
                final HashMap map = new HashMap();
                map.put("detailids", da);
                try {
                    PssGenericResponse resp = Webservice.request("171", map);
                    String regist = resp.getDataContent();
                    Base64Util.decode(regist);
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Row count comes straight from the shared list, so callers must call notifyDataSetChanged
     * after every change to msgDatas.
     */
    public class CatergorAdapter extends BaseAdapter {

        List<NotificationEntity> appdatas;

        public CatergorAdapter(List<NotificationEntity> appdatas) {
            this.appdatas = appdatas;
        }

        @Override
        public int getCount() {
            return appdatas.size();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }


        /**
         * Inflates a row and stores a ViewHolder in its tag only when no view is recycled;
         * otherwise it reuses the holder already stored in the tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            layoutInflater = LayoutInflater.from(getActivity());
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.activity_msg_item, null);
                holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
                holder.title = (TextView) convertView.findViewById(R.id.msgitem_title);
                holder.content = (TextView) convertView.findViewById(R.id.msgitem_content);
                holder.time = (TextView) convertView.findViewById(R.id.msgitem_time);
                holder.imgTitle = (ImageView) convertView.findViewById(R.id.imgTitle);
                holder.tvSender = (TextView) convertView.findViewById(R.id.tvSender);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Picks the icon from imType: zy uses a00msg_zuoye, fy and xycf use a00msg_shoufei, kq
            // uses a00msg_kaoqin, and empty, tz, sr, dx, lx or any other value uses
            // a00msg_tongzhi.
            String type = appdatas.get(position).getImType();
            if (StringUtils.isEmpty(type)) {
                holder.imgTitle.setImageResource(R.drawable.a00msg_tongzhi);
            } else if (type.equals("tz")) {
                holder.imgTitle.setImageResource(R.drawable.a00msg_tongzhi);
            } else if (type.equals("sr")) {
                holder.imgTitle.setImageResource(R.drawable.a00msg_tongzhi);
            } else if (type.equals("zy")) {
                holder.imgTitle.setImageResource(R.drawable.a00msg_zuoye);
            } else if (type.equals("dx")) {
                holder.imgTitle.setImageResource(R.drawable.a00msg_tongzhi);
            } else if (type.equals("lx")) {
                holder.imgTitle.setImageResource(R.drawable.a00msg_tongzhi);
            } else if (type.equals("fy")) {
                holder.imgTitle.setImageResource(R.drawable.a00msg_shoufei);
            } else if (type.equals("kq")) {
                holder.imgTitle.setImageResource(R.drawable.a00msg_kaoqin);
            } else if (type.equals("xycf")) {// 校园惩罚
                holder.imgTitle.setImageResource(R.drawable.a00msg_shoufei);
            } else {
                holder.imgTitle.setImageResource(R.drawable.a00msg_tongzhi);
            }
            // A sendSign of 2 turns the whole row gray and shows the lastread label; 0 and 1 both
            // get the unread styling with a red state label and a blue_02 sender.
            if (appdatas.get(position).getSendSign().equals("2")) {
                holder.tvState.setTextColor(getResources().getColor(R.color.gray));
                holder.title.setTextColor(getResources().getColor(R.color.gray));
                holder.content.setTextColor(getResources().getColor(R.color.gray));
                holder.time.setTextColor(getResources().getColor(R.color.gray));
                holder.tvSender.setTextColor(getResources().getColor(R.color.gray));
                holder.tvState.setText("(" + StringUtils.getText(getActivity(), R.string.lastread) + ")");
            } else {
                holder.tvState.setTextColor(getResources().getColor(R.color.red));
                holder.title.setTextColor(getResources().getColor(R.color.black));
                holder.content.setTextColor(getResources().getColor(R.color.black));
                holder.time.setTextColor(getResources().getColor(R.color.black));
                holder.tvSender.setTextColor(getResources().getColor(R.color.blue_02));
                holder.tvState.setText("(" + StringUtils.getText(getActivity(), R.string.unread) + ")");
            }
            holder.tvSender.setText("-" + appdatas.get(position).getSender());
            holder.title.setText(appdatas.get(position).getTitle());
            holder.content.setText(appdatas.get(position).getContent());
            // notificationDate holds epoch milliseconds taken from SENTTIME in initData, turned
            // back into a Date for formatting.
            holder.time.setText(DateFormatUtil.formatDate(new Date(appdatas.get(position).getNotificationDate()), CommonEnumConstants.DateFormatEnum.CHINA_TIME));
            return convertView;
        }

    }

    @Override
    protected void loadFragment() {
    }

    /**
     * Request code 1 reloads the list from page 0 whatever the result code; request code 2 marks
     * the viewed item as read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            initView();
        }
        //查看类型通知时，需要更新状态
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The detail screen returns the same msgDatas index it was given; -1 is the default
            // when the extra is missing, and then no entry is changed.
            int position = data.getIntExtra("position", -1);
            if (position >= 0) {
                msgDatas.get(position).setSendSign("2");
            }
            catergorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        refreshListViewInBackground();
    }

    /**
     * Ignored while a request is in flight; otherwise it resets to page 0, so the response clears
     * the list before adding rows.
     */
    @UiThread
    void refreshListViewInBackground() {
        if (flag)
            return;
        currentPage = 0;
        getHttpRequest(currentPage + "", COUNT + "");
    }

    @Override
    public void onLoadMore() {
        loadMoreInBackground();
    }

    /**
     * Advances the page before requesting it; if the request fails, mHandler steps currentPage
     * back, e.g. a failed page 3 leaves currentPage at 2, so the next load-more asks for 3 again.
     */
    @UiThread
    void loadMoreInBackground() {
        if (flag)
            return;
        currentPage++;
        getHttpRequest(currentPage + "", COUNT + "");
    }

    /**
     * Ends both list animations and updates the refresh-time label; mHandler calls it after
     * success and after failure.
     */
    private void onLoad() {
        msg_listview.stopRefresh();
        msg_listview.stopLoadMore();
        msg_listview.setRefreshTime(StringUtils.getText(getActivity(), R.string.refresh));
    }

    public static class ViewHolder {
        TextView tvSender;
        TextView title;
        TextView content;
        TextView time;
        ImageView imgTitle;
        TextView tvState;
    }

    /**
     * Converts the response body into entities, or returns null when the body is null, which
     * mHandler treats as no rows. The body's toString must parse as a JSON array of objects with
     * upper-case keys.
     */
    private List<NotificationEntity> initData(Object obj) {
        List<NotificationEntity> appDatas;
        if (obj == null) {
            return null;
        }
        String string = obj.toString();

        JSONArray jsonArray = JSONArray.parseArray(string);
        appDatas = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            NotificationEntity notificationEntity = new NotificationEntity();
            notificationEntity.setId(jsonObject.getString("ID"));
            notificationEntity.setContent(jsonObject.getString("CONTENT"));
            notificationEntity.setChildId(jsonObject.getString("CHILD_ID"));
            notificationEntity.setReceiver(jsonObject.getString("RECEIVER"));
            notificationEntity.setSender(jsonObject.getString("SENDER"));
            notificationEntity.setImType(jsonObject.getString("IMTYPE"));
            notificationEntity.setReceivername(jsonObject.getString("RECEIVERNAME"));
            notificationEntity.setMainId(jsonObject.getString("MAIN_ID"));
            // Maps the server status to sendSign: UNSEND becomes 0, SENDING becomes 1, and any
            // other value becomes 2, which the adapter shows as read.
            if (jsonObject.getString("SENDSIGN").equals("UNSEND")) {
                notificationEntity.setSendSign("0");
            } else if (jsonObject.getString("SENDSIGN").equals("SENDING")) {//待发送SENDING
                notificationEntity.setSendSign("1");
            } else {// 已阅读
                notificationEntity.setSendSign("2");
            }
            // SENTTIME must be present and parse as a date, since getTime is called on it
            // directly.
            notificationEntity.setNotificationDate(jsonObject.getDate("SENTTIME").getTime());
            notificationEntity.setTitle(jsonObject.getString("SUBJECT"));//标题
            //如果存在资源文件
            if (jsonObject.containsKey("res")) {
                List<FragmentOneEntity> listPic = JSONArray.parseArray(jsonObject.getJSONArray("res").toString(), FragmentOneEntity.class);
                ArrayList<String> resArr = new ArrayList<String>();
                for (Iterator iterator = listPic.iterator(); iterator.hasNext(); ) {
                    FragmentOneEntity pct = (FragmentOneEntity) iterator.next();
                    // Each res entry is serialized back to JSON and read as a map so its file key
                    // can be checked; entries with no file or an empty one are skipped.
                    String jsonstr = JSON.toJSONString(pct);
                    Map<String, String> map = JSON.parseObject(jsonstr, Map.class);
                    if (map != null) {
                        if (map.containsKey("file") && !StringUtils.isEmpty(map.get("file"))) {
                            resArr.add(map.get("file"));//取出文件路径
                        }
                    }
                }
                notificationEntity.setRes(resArr);
            }
            appDatas.add(notificationEntity);
        }
        return appDatas;
    }

    /**
     * Also called again from onActivityResult, where it registers the listeners once more and
     * refetches page 0.
     */
    public void initView() {
        msg_listview.setXListViewListener(this);
        msg_listview.setPullLoadEnable(true);
        msg_listview.setPullRefreshEnable(true);
        msg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,

                                    int position, long id) {
                Intent intent = new Intent(getActivity(), NotificationShowActivity.class);

                Bundle bd = new Bundle();
                bd.putString("title", msgDatas.get(position - 1).getTitle());
                bd.putString("content", msgDatas.get(position - 1).getContent());
                bd.putString("notifice_id", msgDatas.get(position - 1).getId() + "");
                bd.putString("send_sign", msgDatas.get(position - 1).getSendSign());
                bd.putLong("notification_date", msgDatas.get(position - 1).getNotificationDate());
                bd.putString("sender", msgDatas.get(position - 1).getSender());
                bd.putString("receiver", msgDatas.get(position - 1).getReceivername());
                bd.putString("main_id", msgDatas.get(position - 1).getMainId());
                bd.putStringArrayList("res", msgDatas.get(position - 1).getRes());
                intent.putExtras(bd);
                intent.putExtra("flag", 1);
                // The msgDatas index travels with the intent so onActivityResult can update the
                // same entry; request code 2 routes the result there.
                intent.putExtra("position", position - 1);
                startActivityForResult(intent, 2);
            }
        });
        currentPage = 0;
        getHttpRequest(currentPage + "", COUNT + "");
    }

    /**
     * True while a getHttpRequest call is waiting for its response; refresh and load-more return
     * early while it is set, but initView does not check it.
     */
    private boolean flag;
    /**
     * Posts sid, startpage and count asynchronously; the outcome reaches mHandler as a Message
     * whose arg1 is 1 with the data content in obj, or 4 on failure.
     */
    @SuppressWarnings("deprecation")
    private void getHttpRequest(String startPage,String count) {
        flag = true;
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("startpage", startPage);
        params.add("count", count);
        LoadDatahandler loadDatahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse genericsResponse) {
                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = genericsResponse.getDataContent();
                mHandler.sendMessage(msg);
                // Cleared in both callbacks, so a failed request does not block later pulls.
                flag = false;
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Message msg = new Message();
                msg.arg1 = 4;
                mHandler.sendMessage(msg);
                flag = false;
            }
        };
        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), loadDatahandler, true);
        HttpClientUtil.asyncPost(PssUrlConstants.NOTIFICATION, params, responseHandler);
    }

    /**
     * 异步刷新UI的handler
     */
    private Handler mHandler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that builds the fragment,
        // so list changes and notifyDataSetChanged run there rather than in the network callback.
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    // Page 0 means a fresh load or refresh, so old rows are dropped; later pages
                    // are appended after the existing rows.
                    if (currentPage == 0) {
                        msgDatas.clear();
                    }
                    List<NotificationEntity> pageData = initData(msg.obj);
                    if (pageData != null) {
                        msgDatas.addAll(pageData);
                    }
                    catergorAdapter.notifyDataSetChanged();
                    onLoad();
                    break;
                case 4:
                    // Undoes the increment from loadMoreInBackground so the failed page is
                    // requested again; page 0 is never moved below zero.
                    if (currentPage > 0) {
                        currentPage--;
                    }
                    onLoad();
                    break;
                default:
                    break;
            }
        }
    };

}
