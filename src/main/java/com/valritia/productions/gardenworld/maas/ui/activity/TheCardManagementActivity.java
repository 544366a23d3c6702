/*
 * Lists the active children of the current grade class with their card numbers, and opens a
 * child's records when a row is tapped. initEvents starts getChildCards, which queries the
 * doc_child table on a background thread. The result goes to the main thread through handler,
 * either as a JSON string (what 1) or as an error message (what 2). The handler parses the JSON
 * into TheCardManagerInfo rows and loads them into the adapter, or shows a failure toast.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.TheCardManagerInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;

public class TheCardManagementActivity extends BaseActivity{
    private TextView tvTitle;
    private ListView listview;
    private List<TheCardManagerInfo> datas=new ArrayList<>();
    private CommonAdapter<TheCardManagerInfo> adapter;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch the
     * adapter and views. A success message with an empty result is ignored and leaves the list as
     * it was.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String result= (String) msg.obj;
            // what == 2 carries an error message, not JSON
            if(msg.what==1 && !StringUtils.isEmpty(result)){
                datas= JSONArray.parseArray(result,TheCardManagerInfo.class);
                adapter.initDatas(datas);
            } else if(msg.what==2){
                Toast.makeText(TheCardManagementActivity.this,
                        StringUtils.isEmpty(result) ? "加载失败" : "加载失败: " + result,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    public TheCardManagementActivity(){
        super(R.layout.activity_thecardmanagement_layout);
    }

    /**
     * 后退
     * @param view
     */
    public void onBackBtn(View view){
        this.finish();
    }

    @Override
    protected void initViews() {
        tvTitle= (TextView) findViewById(R.id.tvTitle);
        listview= (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("学生开卡");
        // The request starts before the adapter below is created. This works because the reply is
        // queued on the main thread's handler and cannot run until initEvents has returned.
        getChildCards(baseApplication.getGradeClass().getGcId());
        adapter=new CommonAdapter<TheCardManagerInfo>(this, datas, R.layout.item_thecardmanager_layout) {
            @Override
            public void convert(ViewHolder holder, final TheCardManagerInfo t) {
                holder.setText(R.id.name,t.getChild_name());
                if(!StringUtils.isEmpty(t.getCards())){
                    holder.setText(R.id.cardnumber, t.getCards());
                } else {
                    // Sets an empty string explicitly so the row never shows card text left from
                    // an earlier binding.
                    holder.setText(R.id.cardnumber, "");
                }
               LinearLayout ll_out=holder.getView(R.id.ll_out);
                ll_out.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(TheCardManagementActivity.this,RecordActivity.class);
                        intent.putExtra("id",t.getChild_id());
                        intent.putExtra("name",t.getChild_name());
                        startActivity(intent);
                    }
                });
            }
        };
        listview.setAdapter(adapter);
    }

    private void getChildCards(final String gc_id){
        new Thread(){
            @Override
            public void run() {
                super.run();
                SqlConds sqlConds = new SqlConds();
                // Only children with child_state 1 in the given class are returned, with the
                // columns child_id, child_name and cards.
                sqlConds.add("child_state","1");
                sqlConds.add("gc_id",gc_id);
                try {
                    BindList bindList=Webservice.RetrieveBindList("doc_child","child_id,child_name,cards",sqlConds);
                    Message msg=new Message();
                    msg.what=1;
                    msg.obj=bindList.toJsonString();
                    // sendMessage hands the result to the main thread, because the background
                    // thread must not touch the views itself.
                    handler.sendMessage(msg);
                } catch (Exception e){
                    e.printStackTrace();
                    Message msg=new Message();
                    msg.what=2;
                    msg.obj=e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

}
