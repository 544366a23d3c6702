/*
 * Shows the document folders in a grid and opens the document list for the folder the user taps.
 * initEvents builds the adapter over datas and wires the click listener, then calls
 * getDocumentFolders. That method fetches the "document_cate" bind list on a background thread and
 * posts its JSON to handler with code 1, or the exception message with code 2. The handler parses
 * the JSON, replaces datas and refreshes the adapter. The adapter is assigned before the fetch
 * starts because the handler calls it.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.FileManageMentEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;

public class FileManagementActivity extends BaseActivity {
    private GridView gridview;
    /**
     * The click listener indexes this list by grid position, so it must stay the same list the
     * adapter shows.
     */
    private List<FileManageMentEntity> datas = new ArrayList<>();

    private CommonAdapter<FileManageMentEntity> adapter;

    private TextView tvTitle;

    public FileManagementActivity() {
        super(R.layout.activity_filemanager_layout);
    }

    @Override
    protected void initViews() {
        gridview = (GridView) findViewById(R.id.gridview);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

    }

    @Override
    protected void initEvents() {
        tvTitle.setText("档案管理");
        adapter = new CommonAdapter<FileManageMentEntity>(this,datas,R.layout.item_filemanager_layout) {
            @Override
            public void convert(ViewHolder holder, FileManageMentEntity fileManageMentEntity) {
                // Each cell shows the folder name with the "文件夹" suffix, so "合同" is shown as
                // "合同文件夹".
                holder.setText(R.id.text,fileManageMentEntity.getName()+"文件夹");

            }
        };
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(FileManagementActivity.this,FileManagerListActivity.class);
                // FileManagerListActivity reads this folder id as "cateid" and sends it with its
                // request.
                intent.putExtra("cateid",datas.get(i).getId());
                startActivity(intent);
            }
        });
        getDocumentFolders();
    }

    /**
     * Message code 1 carries the JSON string in obj. Code 2 carries an exception message.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {

            if(msg.what==1){
                String result = (String) msg.obj;
                // A null or empty result leaves the current grid unchanged.
                if (!StringUtils.isEmpty(result)) {
                    List<FileManageMentEntity> lists = JSONArray.parseArray(result, FileManageMentEntity.class);
                    // Reassigning datas keeps click positions aligned with the list just handed to
                    // the adapter.
                    datas = lists;
                    adapter.initDatas(lists);

                }
            }else{
                // Code 2 and any other code show a retry toast, and the exception text in obj is
                // not shown.
                CommonTools.showLongToast(FileManagementActivity.this,"请重试！");
            }

        }
    };

    public void onBackBtn(View view) {
        finish();
    }

    private void getDocumentFolders() {
        new Thread() {
            public void run() {
                super.run();


                try {
                    // This network call runs off the main thread. A failure here or in
                    // toJsonString reaches the catch block.
                    BindList folders = Webservice.RetrieveBindList("document_cate");
                    Message msg = new Message();
                    msg.obj = folders.toJsonString();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }



}
