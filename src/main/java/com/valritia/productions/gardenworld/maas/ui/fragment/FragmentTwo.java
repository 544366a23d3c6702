/*
 * Shows a paged, pull-to-refresh list of messages fetched from the server. A tap opens the
 * message's detail screen, and a long press offers to delete it. initViews wires the list and
 * requests page 0. getHttpRequest posts the page request, and its callbacks forward the result to
 * mHandler. mHandler parses the rows with initData into msgDatas, which CatergorAdapter reads
 * directly. The flag field stops refresh and load-more from overlapping a request still in flight,
 * and currentPage is moved before each load and rolled back when a load fails.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.activity.MsgDetailActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maas.ui.dialog.DeleteDialog;
import com.valritia.productions.gardenworld.maas.ui.dialog.DeleteDialogInterface;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.UiThread;

public class FragmentTwo extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Page size sent as the "count" parameter with every history request, so each page asks for 10
     * rows.
     */
    private final static int COUNT = 10;
    private XListView listView;
    /**
     * Zero-based page index sent as "startpage"; the value 0 also tells mHandler to replace the
     * list instead of appending to it.
     */
    private int currentPage = 0;
    /**
     * Rows shown by the adapter, in list order; each map holds the keys ID, SUBJECT, CONTENT,
     * SENTTIME, RECEIVENUMBER, READNUMBER, IMTYPE and sometimes RES, as filled by initData.
     */
    List<HashMap<String, Object>> msgDatas = new ArrayList<>();
    DeleteDialog dialog;
    CatergorAdapter catergorAdapter;

    public FragmentTwo() {
        super(R.layout.activity_sendhistory);
    }

    @Override
    protected void loadFragment() {
        initViews();
    }

    private void initViews() {
        dialog = DeleteDialog.newInstance();
        listView = (XListView) findViewById(R.id.listView);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The code treats list position 1 as msgDatas index 0, so it subtracts one. The
                // result is kept in pos because delete's success callback removes that index
                // instead of searching for the id.
                pos = position - 1;
                dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                dialog.delete(new DeleteDialogInterface() {
                    @Override
                    public void success(Boolean s) {
                        if (s) {
                            // The id is read when the user confirms, from the same shifted index,
                            // so it matches the row stored in pos.
                            String id = (String) msgDatas.get(position - 1).get("ID");
                            delete(id);
                        }
                    }
                });
                return true;
            }
        });
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MsgDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("main_id", (String) msgDatas.get(position - 1).get("ID"));
                bundle.putString("title", (String) msgDatas.get(position - 1).get("SUBJECT"));
                bundle.putString("content", (String) msgDatas.get(position - 1).get("CONTENT"));
                // SENTTIME is unboxed as a Long and RES is cast to a list; RES is only present
                // when the server sent a "res" array, otherwise a null list is passed.
                bundle.putLong("sendTime", (Long) msgDatas.get(position - 1).get("SENTTIME"));
                bundle.putStringArrayList("res", (ArrayList<String>) msgDatas.get(position - 1).get("RES"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The page is reset so that the first response clears msgDatas before filling it.
        currentPage = 0;
        catergorAdapter = new CatergorAdapter();
        listView.setAdapter(catergorAdapter);
        // The first request asks for page "0" with count "10".
        getHttpRequest("" + currentPage, "" + COUNT);
    }

    /**
     * Index in msgDatas of the row chosen by the last long press; it is shared between the click
     * listener and delete's callback.
     */
    private int pos;

    /**
     * Posts the session id and the message id to the delete endpoint. On success the row at pos is
     * removed locally, the adapter is refreshed and the dialog is closed. On failure only a fixed
     * toast is shown, and the dialog stays open.
     */
    public void delete(final String id) {
        LoadDatahandler loadDatahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse genericResponsePb) {
                msgDatas.remove(pos);
                catergorAdapter.notifyDataSetChanged();
                ToastUtil.showShortToast(getActivity(), StringUtils.getText(getContext(), R.string.deletesuccess));
                dialog.dismiss();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ToastUtil.showShortToast(getActivity(), "删除失败");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.add("s_id", BaseApplication.getSessionId());
        requestParams.add("main_id", id);
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), loadDatahandler, true);
        HttpClientUtil.asyncPost(PssUrlConstants.DELETEDATA, requestParams, handler);
    }

    /**
     * True from the moment a history request is sent until either callback runs; refresh and
     * load-more return early while it is set.
     */
    private boolean flag;

    /**
     * Sends sid, startpage and count to the history endpoint. The callbacks do not touch the list
     * themselves. They post a Message to mHandler, with arg1 = 1 and the data content on success
     * or arg1 = 4 on failure, and then clear flag.
     */
    private void getHttpRequest(String startpage, String count) {
        flag = true;
        RequestParams requestParams = new RequestParams();
        requestParams.add("sid", BaseApplication.getSessionId());
        requestParams.add("startpage", startpage);
        requestParams.add("count", count);
        LoadDatahandler loadDatahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse genericResponsePb) {
                Message message = new Message();
                message.arg1 = 1;
                message.obj = genericResponsePb.getDataContent();
                mHandler.sendMessage(message);
                flag = false;
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Message message = new Message();
                message.arg1 = 4;
                mHandler.sendMessage(message);
                flag = false;
            }
        };
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), loadDatahandler, true);
        HttpClientUtil.asyncPost(PssUrlConstants.HISTORYMSG, requestParams, handler);
    }

    /**
     * Converts the response's JSON array text into row maps; a null payload yields null, which
     * mHandler skips. Each element's fields are copied under the same keys. RES is added only when
     * a "res" key exists, holding each entry's "file" string; for example
     * [{"file":"a"},{"file":"b"}] becomes ["a","b"].
     */
    private List<HashMap<String, Object>> initData(Object obj) {
        if (obj == null)
            return null;
        JSONArray array = JSONArray.parseArray(obj.toString());
        List<HashMap<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            HashMap<String, Object> map = new HashMap<>();
            map.put("ID", jsonObject.getString("ID"));
            map.put("SUBJECT", jsonObject.getString("SUBJECT"));
            map.put("CONTENT", jsonObject.getString("CONTENT"));
            map.put("SENTTIME", jsonObject.getLong("SENTTIME"));
            map.put("RECEIVENUMBER", jsonObject.getInteger("RECEIVENUMBER"));
            map.put("READNUMBER", jsonObject.getInteger("READNUMBER"));
            map.put("IMTYPE", jsonObject.getString("IMTYPE"));
            if (jsonObject.containsKey("res")) {
                ArrayList<String> resList = new ArrayList<String>();
                JSONArray res = jsonObject.getJSONArray("res");
                for (int j = 0; j < res.size(); j++) {
                    resList.add(res.getJSONObject(j).getString("file"));
                }
                map.put("RES", resList);
            }
            data.add(map);
        }
        return data;
    }

    /**
     * Applies request results on the thread that owns the handler. In case 1, page 0 clears
     * msgDatas first, so a refresh replaces the rows while later pages append. In case 4,
     * currentPage steps back so the next load-more asks for the same page again; for example, a
     * failed page 3 leaves currentPage at 2. Both cases end the list's loading indicators.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case 1:
                    if (currentPage == 0)
                        msgDatas.clear();
                    List<HashMap<String, Object>> data = initData(msg.obj);
                    if (data != null)
                        msgDatas.addAll(data);
                    catergorAdapter.notifyDataSetChanged();
                    onLoad();
                    break;
                case 4:
                    if (currentPage > 0) {
                        currentPage = currentPage - 1;
                    }
                    onLoad();
                    break;
            }
        }

        ;
    };

    @Override
    public void onRefresh() {
        refreshListViewInBackground();
    }

    /**
     * Ignored while a request is in flight. Otherwise it resets to page 0 and requests it, and the
     * success handler then clears the old rows.
     */
    @UiThread
    void refreshListViewInBackground() {
        if (flag)
            return;
        currentPage = 0;
        getHttpRequest("" + currentPage, "" + COUNT);
    }

    @Override
    public void onLoadMore() {
        loadMoreInBackground();
    }

    /**
     * Advances the page before requesting it. If the request fails, mHandler's case 4 undoes the
     * increment.
     */
    @UiThread
    void loadMoreInBackground() {
        if (flag)
            return;
        currentPage++;
        getHttpRequest("" + currentPage, "" + COUNT);
    }

    /**
     * Stops both the header and the footer loading state, whichever one was started, and updates
     * the refresh-time label.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(StringUtils.getText(getActivity(), R.string.refresh));
    }

    /**
     * Builds the views the first time the fragment becomes visible; isInit keeps later visibility
     * changes from building them again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isInit) {
            initViews();
            isInit = true;
        }
    }
    private boolean isInit = false;

    /**
     * Reads msgDatas directly, so the row count always equals the list size, and every change to
     * msgDatas must be followed by notifyDataSetChanged.
     */
    public class CatergorAdapter extends BaseAdapter {

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return msgDatas.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ViewHolder holder;
            // A new row view is inflated only when no recycled view is given; recycled views carry
            // their ViewHolder in the tag, so findViewById runs once per view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.activity_historymsg_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.time = (TextView) convertView.findViewById(R.id.tvDate);
                holder.tvAllcount = (TextView) convertView.findViewById(R.id.tvAllcount);
                holder.tvReadCount = (TextView) convertView.findViewById(R.id.tvReadCount);
                holder.ivVoice = (ImageView) convertView.findViewById(R.id.ivVoice);
                holder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Null SUBJECT, RECEIVENUMBER and READNUMBER values show as empty text, and the counts
            // are padded with tabs on both sides.
            holder.title.setText(msgDatas.get(position).get("SUBJECT") != null ? msgDatas.get(position).get("SUBJECT").toString() : "");
            holder.time.setText(DateFormatUtil.formatDate(new Date((Long) msgDatas.get(position).get("SENTTIME")), CommonEnumConstants.DateFormatEnum.CHINA_TIME));
            holder.tvAllcount.setText("\t" + (msgDatas.get(position).get("RECEIVENUMBER") != null ? msgDatas.get(position).get("RECEIVENUMBER").toString() : "") + "\t");
            holder.tvReadCount.setText("\t" + (msgDatas.get(position).get("READNUMBER") != null ? msgDatas.get(position).get("READNUMBER").toString() : "") + "\t");
            // The IMTYPE code picks the icon: "zy" uses a00msg_zuoye, "fy" and "xycf" use
            // a00msg_shoufei, and "kq" uses a00msg_kaoqin. Empty, unknown and every other code
            // fall back to a00msg_tongzhi.
            String str = msgDatas.get(position).get("IMTYPE") != null ? msgDatas.get(position).get("IMTYPE").toString() : "";
            if (StringUtils.isEmpty(str)) {
                holder.ivImg.setImageResource(R.drawable.a00msg_tongzhi);
            } else if (str.equals("tz")) {
                holder.ivImg.setImageResource(R.drawable.a00msg_tongzhi);
            } else if (str.equals("sr")) {
                holder.ivImg.setImageResource(R.drawable.a00msg_tongzhi);
            } else if (str.equals("zy")) {
                holder.ivImg.setImageResource(R.drawable.a00msg_zuoye);
            } else if (str.equals("dx")) {
                holder.ivImg.setImageResource(R.drawable.a00msg_tongzhi);
            } else if (str.equals("lx")) {
                holder.ivImg.setImageResource(R.drawable.a00msg_tongzhi);
            } else if (str.equals("fy")) {
                holder.ivImg.setImageResource(R.drawable.a00msg_shoufei);
            } else if (str.equals("kq")) {
                holder.ivImg.setImageResource(R.drawable.a00msg_kaoqin);
            } else if (str.equals("xycf")) {
                holder.ivImg.setImageResource(R.drawable.a00msg_shoufei);
            } else {
                holder.ivImg.setImageResource(R.drawable.a00msg_tongzhi);
            }
            return convertView;
        }

        /**
         * Caches the row's child views so a recycled row is rebound without looking them up again.
         */
        class ViewHolder {
            TextView title;
            TextView time;
            TextView tvAllcount;
            TextView tvReadCount;
            ImageView ivVoice;
            ImageView ivImg;
        }
    }
}
