/*
 * Shows records for the application's current grade class. A worker thread requests them from the
 * web service and sends the Base64-decoded text to a Handler, which parses it into RecordEntity
 * objects and binds them to the list. Message what 1 carries that text, and what 2 reports any
 * failure with a toast. Each row shows the child's name, the pickup date, a badge chosen by
 * status, and a circular photo loaded with Picasso.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.RecordEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordFragment extends BaseFragment {

    private ListView lvfr_record;
    private List<RecordEntity> list = new ArrayList<RecordEntity>();
    private CommonAdapter<RecordEntity> adapter;

    /**
     * Created without a looper argument, so the Handler is bound to the looper of the thread that
     * constructs the fragment. The view work below depends on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Drops the result if the fragment is no longer attached to an activity. The adapter,
            // resources and Picasso all need that activity.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 1) {
                // Each success builds a new list and a new adapter instead of updating the old
                // ones.
                list = JSONArray.parseArray((String) msg.obj,
                        RecordEntity.class);
                adapter = new CommonAdapter<RecordEntity>(getActivity(), list, R.layout.item_fragment_record) {
                    @Override
                    public void convert(ViewHolder helper, RecordEntity item) {

                        helper.setText(R.id.tvfr_name, item.getChild_name());
                        helper.setText(R.id.tvfr_time, StringUtils.getText(context, R.string
                                .time) + "：" + item.getPickupdate());
                        Button btnfr_que = (Button) helper.getView(R.id.btnfr_que);
                        // Status "0" gets the red unrecognized badge. Any other status gets the
                        // grey alreadyconfirmed badge with blue text.
                        if (item.getStatus().equals("0")) {
                            btnfr_que.setText(R.string.unrecognized);
                            btnfr_que.setTextColor(getActivity().getResources().getColor(R.color.white));
                            btnfr_que.setBackgroundResource(R.drawable.bg_red);
                        } else {
                            btnfr_que.setText(R.string.alreadyconfirmed);
                            btnfr_que.setTextColor(getActivity().getResources().getColor(R.color.blue));
                            btnfr_que.setBackgroundResource(R.drawable.bg_hui);
                        }
                        ImageView view = (ImageView) helper.getView(R.id.imfr_record);

                        // The photo URL is the DOWNLOAD_IMG prefix plus the item's img value. The
                        // name drawable is shown while the image loads and if loading fails.
                        Picasso.with(getActivity())
                                .load(PssUrlConstants.DOWNLOAD_IMG + item.getImg())
                                .placeholder(R.drawable.name)   // 占位符
                                .error(R.drawable.name)      // 错误符
                                .transform(new CircleTransform()) // 应用切圆形图的 Transform
                                .into(view);

                    }
                };
                lvfr_record.setAdapter(adapter);
            } else if (msg.what == 2) {
                CommonTools.showShortToast(getActivity(), R.string.requestwasaborted);
            }
        }
    };


    public RecordFragment() {
        super(R.layout.fragment_record);
    }

    @Override
    protected void loadFragment() {
        lvfr_record = (ListView) findViewById(R.id.lvfr_record);

        // The ListView is looked up before the request starts, so the handler finds it when it
        // sets the adapter.
        chil();
    }

    /**
     * Runs the request off the main thread and reports back only through handler messages.
     */
    public void chil() {

        new Thread() {
            @Override
            public void run() {


                HashMap<String, Object> messagepropertys = new HashMap<String, Object>();
                // The grade class id is sent as gc_id with request code "2004".
                messagepropertys.put("gc_id", baseApplication.getGradeClass().getGcId());

                try {
                    // Waits one second before sending the request.
                    sleep(1000);

                    String content = Base64Util.decode(Webservice.request("2004", messagepropertys)
                            .getDataContent());
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = content;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }
}
