/*
 * Lists the user's wallet transactions and opens a detail screen for a tapped row. BaseActivity's
 * initViews hook binds the title and list, then getHttpResponse posts the session id. On success
 * the callback parses the JSON into list, keeps the raw text in datastr and signals the handler,
 * which attaches a new adapter over list. The detail screen receives the tapped position and the
 * whole raw JSON rather than an entity, and parses it again, so the position and datastr must come
 * from the same response.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.QianbaomingxiEntity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QianbaomingxiActivity extends BaseActivity {

    private ListView listview;
    /**
     * Replaced, not filled, by each successful response; the adapter reads it by position on every
     * getCount and getView call.
     */
    private List<QianbaomingxiEntity> list = new ArrayList<>();
    private QianbaomingxiAdapter adapter;
    private TextView tvTitle;
    /**
     * Raw JSON text of the last successful response, handed unchanged to the detail screen.
     */
    private String datastr;

    public QianbaomingxiActivity() {
        super(R.layout.activity_qianbaomingxi);
    }

    @Override
    protected void initViews() {
        findViewById();
        initView();
    }

    @Override
    protected void initEvents() {

    }

    protected void findViewById() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listview = (ListView) findViewById(R.id.listview);
    }

    protected void initView() {
        tvTitle.setText("钱包明细");
        getHttpResponse();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the list index; the detail screen indexes its own parse of
                // datastr with it, which lines up because both parses come from the same text in
                // the same order.
                Intent intent = new Intent(QianbaomingxiActivity.this, QianbaomingxixiangqingActivity.class);
                intent.putExtra("num", position);
                intent.putExtra("data", datastr);
                startActivity(intent);
            }
        });
    }

    public void onBackBtn(View v) {
        finish();
    }

    /**
     * Uses arg1, not what, as the code: 1 means list parsed and 2 means request failed. Code 2
     * shows the failure message to the user.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A new adapter is built over the current list each time code 1 arrives, so the latest
            // parsed list is what the view shows.
            if (msg.arg1 == 1) {
                adapter = new QianbaomingxiAdapter();
                listview.setAdapter(adapter);
            }
            switch (msg.arg1) {
                case 2:
                    // obj is the failure text from onFailure; String.valueOf prints "null" when it
                    // is missing.
                    Toast.makeText(QianbaomingxiActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                case 4:

            }

        }
    };

    public void getHttpResponse() {
        RequestParams params = new RequestParams();
        // Only the session id is sent as a request parameter.
        params.add("s_id", BaseApplication.getSessionId());

        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse content) {

                Log.e("vvv", "vvvv" + content.getDataContent());
                // list and datastr are both assigned before the message is posted, so when code 1
                // is handled they hold this same response.
                list = JSONArray.parseArray(content.getDataContent(), QianbaomingxiEntity.class);
                datastr = content.getDataContent();
                Message message = new Message();
                message.arg1 = 1;
                QianbaomingxiActivity.this.handler.sendMessage(message);


            }

            @Override
            public void onFailure(String code, String content) {
                Message message = new Message();
                message.arg1 = 2;
                message.obj = content;
                QianbaomingxiActivity.this.handler.sendMessage(message);
                content.toString();
            }

        });
        HttpClientUtil.asyncPost(PssUrlConstants.QIANBAOMINGXI, params, handler);
    }

    class Holder {
        TextView one;
        TextView two;
        TextView three;
        TextView four;
        TextView five;
        TextView six;
        TextView seven;
    }

    private class QianbaomingxiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the position itself, not the entity, so callers of getItem receive an
            // Integer.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // View-holder reuse: the seven TextViews are looked up once per inflated row and kept
            // in the tag, then fetched from the tag when a row is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(QianbaomingxiActivity.this).inflate(R.layout.item_qianbaomingxi, null);
                holder = new Holder();
                holder.one = (TextView) convertView.findViewById(R.id.one);
                holder.two = (TextView) convertView.findViewById(R.id.two);
                holder.three = (TextView) convertView.findViewById(R.id.three);
                holder.four = (TextView) convertView.findViewById(R.id.four);
                holder.five = (TextView) convertView.findViewById(R.id.five);
                holder.six = (TextView) convertView.findViewById(R.id.six);
                holder.seven = (TextView) convertView.findViewById(R.id.seven);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Direction decides the sign and colour: when the user's nick name equals the record's
            // recipient, the amount is shown as income, e.g. to "A" for user "A" with amount 5
            // gives "+5" in red; any other recipient gives "-5" in green.
            if (baseApplication.getUserNickName().equals(list.get(position).getTo())) {
                holder.one.setText("+" + list.get(position).getAmount());
                holder.one.setTextColor(getResources().getColor(R.color.red));
            } else {
                holder.one.setText("-" + list.get(position).getAmount());
                holder.one.setTextColor(getResources().getColor(R.color.green));
            }
            // tradeTime is joined with "" to make the string that stampToDate parses as epoch
            // milliseconds.
            holder.two.setText("" + stampToDate(list.get(position).getTradeTime() + ""));
            // Trade type "2" is labelled as a red-packet trade; any other type shows the note, and
            // a null note shows "null".
            if ("2".equals(list.get(position).getTradeType())) {
                holder.five.setText("红包交易");
            } else {
                holder.five.setText(list.get(position).getNote() + "");
            }
            holder.five.setTextColor(getResources().getColor(R.color.tab_yellow));

            holder.six.setText("收款人：" + list.get(position).getTo());
            return convertView;

        }
    }

    /**
     * Parses str as epoch milliseconds and formats it in the device's default time zone, e.g.
     * "1000" is one second after the epoch. A null or non-numeric str makes new Long throw
     * NumberFormatException. A new SimpleDateFormat is built per call, so no formatter state is
     * shared between calls.
     */
    public static String stampToDate(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Long lt = new Long(str);
        Date date = new Date(lt);
        return sdf.format(date);
    }
}
