/*
 * Shows one child's morning-check symptom list with check boxes and submits the checked symptoms
 * to the server. initEvents reads the child id, dates and a space-separated preselection from the
 * launching intent, then request() loads the symptom bind list on a background task and hands the
 * result to mHandler, which builds the adapter and seeds sym from the preselection. Row clicks
 * toggle symptoms in sym, and the submit button sends sym with the child id through requesttwo.
 * Both tasks write the shared returnData field, so each reader sees whatever the last finished
 * task stored.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.MorningInspectionRecordLevelTwoEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.MorningInspectionRecordLevelTwoAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MorningInspectionRecordLevelTwoActivity extends BaseActivity {
    private TextView title;
    private Button chenjianxiang;
    private Button button;
    private ListView listview;
    private List<String> arrays;
    /**
     * Symptoms currently ticked; the submit button sends exactly this list, and row clicks add or
     * remove entries by their symptom text.
     */
    private List<String> sym = new ArrayList<>();
    private String childid, syms;
    private List<MorningInspectionRecordLevelTwoEntity> list;
    /**
     * Shared result slot: request() stores the bind list here as JSON text, while requesttwo
     * stores the raw server reply.
     */
    private Object returnData = null;
    private MorningInspectionRecordLevelTwoAdapter adapter;
    private String days,today;

    public MorningInspectionRecordLevelTwoActivity() {
        super(R.layout.activity_morninginspectionrecordleveltwo);
    }
    /**
     * Runs on the thread that created the activity, so the adapter is built on the UI thread after
     * request() finishes; only messages with arg1 == 1 are acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                if (returnData == null) {
                    CommonTools.showShortToast(MorningInspectionRecordLevelTwoActivity.this, R.string.failedtogetdata);
                } else {
                    arrays = new ArrayList<>();
                    sym.clear();
                    if (!syms.isEmpty()){
                        // The regex matches a single space, so "A B" yields ["A", "B"]; each token
                        // becomes both a preselected entry for the adapter and a starting member
                        // of sym.
                        String[]ss = syms.split("\\ ");
                        for (int i=0;i<ss.length;i++){
                            arrays.add(ss[i]);
                            // sym is cleared above, so each reload after returning from
                            // MorningDisinfectionActivity starts again from what is shown.
                            sym.add(ss[i]);
                        }

                    }
                    // Prefixing "" turns returnData into text before it is parsed as an array of
                    // entities; list is also what row clicks index by position and what the
                    // morning-check button forwards.
                    list = JSONArray.parseArray("" + returnData, MorningInspectionRecordLevelTwoEntity.class);
                    adapter = new MorningInspectionRecordLevelTwoAdapter(MorningInspectionRecordLevelTwoActivity.this, list,arrays);
                    listview.setAdapter(adapter);
                }

            }

        }
    };
    @Override
    protected void initViews() {
        title = (TextView) findViewById(R.id.tvTitle);
        chenjianxiang = (Button) findViewById(R.id.btnOk);
        button = (Button) findViewById(R.id.button);
        listview = (ListView) findViewById(R.id.lv_mirtwo);
        chenjianxiang.setText("晨检项");
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tick is toggled here rather than by the adapter, and sym is changed in step
                // with it; remove drops only the first entry with matching symptom text.
                CheckBox rb = (CheckBox) view.findViewById(R.id.cb_check);
                if (rb.isChecked()) {
                    rb.setChecked(false);
                    sym.remove(list.get(position).getSymptom());

                } else {

                    rb.setChecked(true);
                    sym.add(list.get(position).getSymptom());
                }


            }
        });
    }

    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        // Prefixing "" makes a missing name or id show up as the text "null" instead of null.
        title.setText("" + intent.getStringExtra("name"));
        childid = "" + intent.getStringExtra("id");
        days = intent.getStringExtra("days");
        today =  intent.getStringExtra("today");

        // Space-separated symptoms to preselect; it is read before request() so the handler can
        // use it once the list arrives.
        syms = intent.getStringExtra("sym");
        request();
        chenjianxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MorningInspectionRecordLevelTwoActivity.this, MorningDisinfectionActivity.class);
                // The loaded entities are passed on to MorningDisinfectionActivity; on return,
                // onActivityResult reloads without checking request code 100.
                intent.putExtra("list", (Serializable) list);
                startActivityForResult(intent, 100);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection is never sent; a toast asks the user to tick an item instead.
                if (sym.size()!=0){
                    requesttwo(sym);
                }else{
                    CommonTools.showLongToast(MorningInspectionRecordLevelTwoActivity.this,"请勾选");
                }

            }
        });
    }

    public void requesttwo(final List<String> sym) {
        showLoadingDialog();
        Map<String, Object> map = new HashMap<>();
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                Map<String, Object> map = new HashMap<>();
                map.put("symptoms", sym);
                map.put("childid", childid);
                try {
                    WebserviceResponse response = Webservice.request("2027", map);
                    if (response.getDataType() == GenericIoDataType.EXCEPTION) {
                        return false;
                    } else {
                        returnData = response.getConcreteDataObject();
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                dismissLoadingDialog();
                if (!aBoolean) {
                    CommonTools.showLongToast(MorningInspectionRecordLevelTwoActivity.this, "提交失败");
                    return;
                }
                // Only a reply whose text is "1" counts as success; any other reply, including
                // null (which becomes the text "null"), leaves the screen open with no message.
                if("1".equals(""+returnData)){
                    setResult(Activity.RESULT_OK,new Intent());
                    finish();
                    // The activity has already finished with RESULT_OK on either branch; the toast
                    // differs only by whether the intent's days value equals today.
                    if (days.equals(today)){
                        CommonTools.showLongToast(MorningInspectionRecordLevelTwoActivity.this, "提交成功");
                    }else{
                        CommonTools.showLongToast(MorningInspectionRecordLevelTwoActivity.this, "只能提交今天的");
                    }
                }

            }
        }, map);
    }

    public void request() {
        final Map<String, Object> map = new HashMap<String, Object>();
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }


            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    // Fetches the symptom bind list by its key and keeps it as JSON text for the
                    // handler to parse.
                    returnData = Webservice.RetrieveBindList("doc_morningcheck_symptom").toJsonString();
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                dismissLoadingDialog();
                if (aBoolean) {
                    // Parsing is handed to mHandler rather than done here, with arg1 = 1 marking a
                    // successfully loaded list.
                    Message message = new Message();
                    message.arg1 = 1;
                    mHandler.sendMessage(message);
                } else {
                    CommonTools.showShortToast(MorningInspectionRecordLevelTwoActivity.this, R.string.failedtogetdata);
                }
            }
        }, map);

    }

    /**
     * Returns the days value to the caller with RESULT_OK, so the caller gets the date back even
     * when nothing was submitted.
     */
    public void onBackBtn(View v) {
        Intent intent = new Intent();
        intent.putExtra("days",days);
        setResult(Activity.RESULT_OK,intent);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        request();
    }
}
