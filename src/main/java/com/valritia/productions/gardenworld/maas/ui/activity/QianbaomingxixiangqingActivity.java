/*
 * Shows the details of one wallet transaction picked on the list screen. initView reads the tapped
 * index num and the raw JSON data from the intent, parses the whole array again with fastjson, and
 * fills the labels from the entry at that index, turning payment type and state codes into text.
 * The index is only meaningful when the caller passes the same JSON the list was built from, and
 * when num is absent the first entry is shown.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.entity.QianbaomingxiEntity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QianbaomingxixiangqingActivity extends BaseActivity {

    private TextView one;
    private TextView two;
    private TextView three;
    private TextView four;
    private TextView five;
    private TextView six;
    private TextView seven;
    private TextView tvTitle;
    /**
     * Starts empty and is replaced by the parse of the data extra in initView.
     */
    private List<QianbaomingxiEntity> list = new ArrayList<>();
    private int num;
    private String datastr;

    public QianbaomingxixiangqingActivity() {
        super(R.layout.activity_qianbaomingxixiangqing);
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
        one = (TextView) findViewById(R.id.one);
        two = (TextView) findViewById(R.id.two);
        three = (TextView) findViewById(R.id.three);
        four = (TextView) findViewById(R.id.four);
        five = (TextView) findViewById(R.id.five);
        six = (TextView) findViewById(R.id.six);
        seven = (TextView) findViewById(R.id.seven);

    }

    protected void initView() {
        tvTitle.setText("账单详情");
        // num defaults to 0 when the extra is absent, which selects the first transaction.
        num = getIntent().getIntExtra("num", 0);
        datastr = getIntent().getStringExtra("data");
        // The full array is parsed again, so num has to point into the same JSON the list screen
        // displayed.
        list = JSONArray.parseArray(datastr, QianbaomingxiEntity.class);
        // The amount is shown after the yuan sign.
        one.setText("￥" + list.get(num).getAmount());
        two.setText("" + stampToDate(list.get(num).getTradeTime() + ""));
        TextView from = (TextView) findViewById(R.id.from);
        from.setText(list.get(num).getTo());
        // Payment type codes "0", "1" and "2" each map to a fixed label; any other value leaves
        // the layout's own text in three.
        if ("0".equals(list.get(num).getPayType())) {
            three.setText("余额");
        }
        if ("1".equals(list.get(num).getPayType())) {
            three.setText("微信");
        }
        if ("2".equals(list.get(num).getPayType())) {
            three.setText("支付宝");
        }
        // States "0", "-1" and "1" each set the status label; any other state leaves the layout's
        // text in five.
        if ("0".equals(list.get(num).getPayState())) {
            five.setText(Html.fromHtml("成功"));
        }
        if ("-1".equals(list.get(num).getPayState())) {
            five.setText(Html.fromHtml("成功"));
        }
        if ("1".equals(list.get(num).getPayState())) {
            five.setText(Html.fromHtml("成功"));
        }
        four.setText("" + list.get(num).getNote());
        // Shows the route as sender, an arrow, then recipient.
        six.setText(list.get(num).getFrom() + " -> " + list.get(num).getTo());
        // A null receive time is shown as a fixed not-received label instead of a date; a non-null
        // value must be numeric for stampToDate to parse it.
        if (list.get(num).getReceiveTime() != null) {
            seven.setText(stampToDate(list.get(num).getReceiveTime()) + "");
        } else {
            seven.setText("未接收");
        }
    }


    public void onBackBtn(View v) {
        finish();
    }

    /**
     * The same conversion as on the list screen: an epoch-milliseconds string becomes local date
     * and time text.
     */
    public static String stampToDate(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Long lt = new Long(str);
        Date date = new Date(lt);
        return sdf.format(date);
    }

}
