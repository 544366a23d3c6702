/*
 * Lets the user move one child to another class: it lists classes fetched from the web service,
 * remembers the class id of the tapped row, and saves that id against the child when OK is
 * pressed. Network calls run on background threads and report back to a single Handler by message
 * code: 1 for the loaded class list, 2 for a completed save and 3 for an error text shown as a
 * toast. The Handler must exist before the first fetch starts, and initEvents ensures this by
 * creating it just before calling getTurnClassManagerMent. A successful save returns RESULT_OK to
 * the caller and closes the screen.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.ModifyClassInfo;
import com.valritia.productions.gardenworld.maas.entity.TurnClassManagerInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;

public class ModifyClassActivity extends BaseActivity {

    private ListView listview;
    private List<ModifyClassInfo> datas;
    private CommonAdapter<ModifyClassInfo> adapter;
    private Handler handler;
    private Button btnOk;
    private TextView tvTitle;
    /**
     * Class id of the last tapped row. The empty string means nothing has been picked yet, and the
     * OK button refuses to save in that state.
     */
    private String gc_id = "";
    /**
     * Child passed in by the caller under the "child" extra. Its child id is the value the save
     * writes the new class against.
     */
    private TurnClassManagerInfo child;

    public ModifyClassActivity() {
        super(R.layout.activity_modifyclass);
    }

    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listview = (ListView) findViewById(R.id.listview);
        btnOk = (Button) findViewById(R.id.btnOk);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText(R.string.modifyclass);
        child = (TurnClassManagerInfo) getIntent().getSerializableExtra("child");
        datas = new ArrayList<ModifyClassInfo>();
        adapter = new CommonAdapter<ModifyClassInfo>(ModifyClassActivity.this, datas, R.layout.item_modifyclass) {
            @Override
            public void convert(ViewHolder viewHolder, ModifyClassInfo item) {
                viewHolder.setText(R.id.textview, item.getGc_name());
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the choice: nothing is sent until OK is pressed, and a later tap
                // simply overwrites the earlier id.
                gc_id = datas.get(position).getGc_id();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a save with no class chosen, for example when OK is pressed before the
                // list has loaded or before any row is tapped.
                if ("".equals(gc_id)) {
                    CommonTools.showShortToast(ModifyClassActivity.this, R.string.pleaseselectclass);
                    return;
                }
                setTurnClass(gc_id, child.getChild_id());
            }
        });
        // Runs on the main thread, so the fetch and save threads hand their results here instead
        // of touching views themselves.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    BindList turnClass = (BindList) msg.obj;
                    // The BindList is turned into JSON text and parsed back as ModifyClassInfo objects.
                    // The result replaces datas, so later row clicks index into this new list.
                    datas = JSONArray.parseArray(turnClass.toJsonString(), ModifyClassInfo.class);
                    adapter.initDatas(datas);
                } else if (msg.what == 2) {
                    //修改成功
                    CommonTools.showShortToast(ModifyClassActivity.this, R.string.modifysuccess);
                    // Tells the opener that the class changed. The empty Intent carries no data.
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else if (msg.what == 3) {
                    // Shared failure path for both the fetch and the save. The toast shows the
                    // caught exception's message.
                    ToastUtil.showShortToast(ModifyClassActivity.this, (String) msg.obj);
                }
            }
        };
        getTurnClassManagerMent();

    }

    /**
     * Fetches GradeClass rows with gc_gradua equal to "0" on a background thread and posts them as
     * message 1. On failure the exception message is posted as message 3 and the list stays empty.
     */
    public void getTurnClassManagerMent() {
        new Thread() {
            public void run() {
                SqlConds sqlConds = new SqlConds();
                sqlConds.add("gc_gradua", "0");
                try {
                    BindList bindList = Webservice.RetrieveBindList("GradeClass", sqlConds);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = bindList;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 3;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Writes the chosen gc_id onto the child's doc_child record with Modify status on a background
     * thread. Success posts message 2 and failure posts the exception message as message 3.
     */
    public void setTurnClass(final String gc_id, final String child_id) {
        new Thread() {
            public void run() {
                BindItem bindItem = new BindItem();
                bindItem.put("child_id", child_id);
                bindItem.put("gc_id", gc_id);
                bindItem.setStatus(StatusType.Modify);
                try {
                    Webservice.SaveData("doc_child", "1", bindItem);
                    Message message = new Message();
                    message.what = 2;
                    message.obj = true;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 3;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        }.start();
    }
}
