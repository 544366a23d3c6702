/*
 * Loads the signed-in user's coupons from the server and shows them as a scrolling list. initViews
 * sets the title and list view first, then posts the session id to the coupon endpoint. On success
 * the callback parses the response data into the shared list field and sends a message. The
 * handler then binds a fresh adapter, and that adapter reads the same list field for its row count
 * and each row. On failure the callback sends the error text, which the handler shows as a toast.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.QianbaoyouhuiquanEntity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each row shows one coupon's image, kind, value, conditions, description, receive time, target
 * and validity range.
 */
public class QianbaoyouhuiquanActivity extends BaseActivity {

    /**
     * Set in findViewById and used later by the handler to attach the adapter, so it must be bound
     * before any response arrives.
     */
    private ListView listview;

    /**
     * Starts empty and is replaced as a whole on each successful response. The adapter has no copy
     * of its own and always reads this field.
     */
    private List<QianbaoyouhuiquanEntity> list = new ArrayList<>();

    private QianbaoyouhuiyuanAdapter adapter;

    /**
     * The layout id is handed to BaseActivity, which owns inflating the screen.
     */
    public QianbaoyouhuiquanActivity() {
        super(R.layout.activity_qianbaoyouhuiquan);
    }

    @Override
    protected void initViews() {
        // Views are looked up before the request is sent, so listview is set by the time the
        // handler needs it.
        findViewById();
        initView();
    }

    @Override
    protected void initEvents() {

    }

    /**
     * A no-argument overload. The calls inside it take an id, so they resolve to the framework's
     * lookup, not to this method.
     */
    protected void findViewById() {
        TextView textView = (TextView) findViewById(R.id.tvTitle);
        textView.setText("优惠券");
        listview = (ListView) findViewById(R.id.listview);
    }

    protected void initView() {
        getHttpResponse();
    }

    public void onBackBtn(View v) {
        finish();
    }

    /**
     * The only request parameter is the session id. The reply comes back through
     * GenericResponseHandler, which calls loadDatahandler's onSuccess or onFailure.
     */
    public void getHttpResponse() {
        RequestParams params = new RequestParams();
        params.add("sid", baseApplication.getSessionId());
        LoadDatahandler loadDatahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Log.e("vvv", "vvvv" + response.getDataContent());
                // fastjson reads the data content as a JSON array and builds one entity per
                // element. The result replaces the list field.
                list = JSONArray.parseArray(response.getDataContent(), QianbaoyouhuiquanEntity.class);
                Message message = new Message();
                // arg1 1 marks a parsed response and 2 a failure. 1 rebinds the list; 2 shows the error message.
                message.arg1 = 1;
                // Here `handler` is the Handler field. The local GenericResponseHandler of the
                // same name is declared further down and is not in scope inside this anonymous
                // class.
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Message message = new Message();
                message.arg1 = 2;
                // The error text travels in obj so the handler can put it in the toast.
                message.obj = errorMsg;
                handler.sendMessage(message);
                errorMsg.toString();
            }
        };

        GenericResponseHandler handler = new GenericResponseHandler(QianbaoyouhuiquanActivity.this, loadDatahandler);
        HttpClientUtil.asyncPost(PssUrlConstants.QIANBAOYOUHUIQUAN, params, handler);
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed, so it runs
     * handleMessage on that thread's looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each success makes a new adapter instead of refreshing the old one, so the list view
            // re-reads the list field that was just replaced.
            if (msg.arg1 == 1) {
                adapter = new QianbaoyouhuiyuanAdapter();
                listview.setAdapter(adapter);
            }

            switch (msg.arg1) {
                case 1:

                    break;
                case 2:
                    Toast.makeText(QianbaoyouhuiquanActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }

        }
    };

    private class QianbaoyouhuiyuanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the entity. Rows read the entity straight from the
            // list field.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            Holder holder;
            // View-holder pattern. A new row is inflated only when no recycled view is passed in,
            // and the holder kept in its tag saves repeated lookups.
            if (view == null) {
                view = LayoutInflater.from(QianbaoyouhuiquanActivity.this).inflate(R.layout.item_qianbaoyouhuiquan, null);
                holder = new Holder();

                holder.one = (TextView) view.findViewById(R.id.one);
                holder.two = (TextView) view.findViewById(R.id.two);
                holder.three = (TextView) view.findViewById(R.id.three);
                holder.four = (TextView) view.findViewById(R.id.four);
                holder.five = (TextView) view.findViewById(R.id.five);
                holder.six = (TextView) view.findViewById(R.id.six);
                holder.seven = (TextView) view.findViewById(R.id.seven);
                holder.eight = (TextView) view.findViewById(R.id.eight);

                holder.img = (ImageView) view.findViewById(R.id.img);

                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            // Glide loads the coupon's image address into the row image and shows the placeholder
            // drawable until it loads.
            Glide.with(QianbaoyouhuiquanActivity.this).load(list.get(position).getImg()).placeholder(R.drawable.hs_logo_text).into(holder.img);

            // Type 0 picks the first title and amount label. Any other type value picks the
            // discount title and label, and the same coupon value is shown after it.
            if (list.get(position).getType() == 0) {
                holder.one.setText("优惠券");

                // Html.fromHtml renders the label grey and leaves the value after it in the view's
                // default colour.
                holder.two.setText(Html.fromHtml("<font color=\"#808080\">优惠金额：</font>" + list.get(position).getCouponValue()));
            } else {
                holder.one.setText("折扣券");
                holder.two.setText(Html.fromHtml("<font color=\"#808080\">优惠折扣：</font>" + list.get(position).getCouponValue()));
            }
            list.get(position).getCouponValue();
            holder.three.setText(Html.fromHtml("<font color=\"#808080\">使用条件：</font>" + list.get(position).getCondition()));
            holder.four.setText(Html.fromHtml("<font color=\"#808080\">详细说明：</font>" + list.get(position).getDescription()));
            holder.five.setText(Html.fromHtml("<font color=\"#808080\">领取时间：</font>" + list.get(position).getReceiveTime()));
            holder.six.setText(Html.fromHtml("<font color=\"#808080\">使用条件描述：</font>" + list.get(position).getConditionDesc()));
            holder.seven.setText(Html.fromHtml("<font color=\"#808080\">使用对象：</font>" + list.get(position).getUsedFor()));
            // The validity line joins the begin and end values with " - ", exactly as the server
            // sent them.
            holder.eight.setText(Html.fromHtml("<font color=\"#808080\">有效时间：</font>" + list.get(position).getBeginTime()
                    + " - " + list.get(position).getEndTime()));
            return view;
        }
    }

    /**
     * Holds one row's nine views so that getView looks each up only once per inflated row.
     */
    class Holder {// 定义内部类
        ImageView img;
        TextView one;
        TextView two;
        TextView three;
        TextView four;
        TextView five;
        TextView six;
        TextView seven;
        TextView eight;
    }

    // 将时间戳转换成时间
    public static String stampToDate(String s) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }

}
