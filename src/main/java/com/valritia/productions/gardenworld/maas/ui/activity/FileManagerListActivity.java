/*
 * Lists the documents in one folder, chosen by the "cateid" extra, and opens a content screen for
 * the row the user taps. initEvents starts getDocuments before it builds the adapter. The request
 * sends the folder id and the user's post with request code "2028" on a background thread and
 * posts the returned data to handler. The handler parses the data into entities and calls
 * adapter.initDatas, so the adapter must exist by the time the reply is handled. Each row gets an
 * icon picked from the extension of the file name, plus the name and the note.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.FileManagerListEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileManagerListActivity extends BaseActivity {
    private ListView listview;
    private List<FileManagerListEntity> datas = new ArrayList<>();

    private CommonAdapter<FileManagerListEntity> adapter;

    private TextView tvTitle;

    public FileManagerListActivity() {
        super(R.layout.activity_filemanagerlist_layout);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listview = (ListView) findViewById(R.id.listview);

    }

    @Override
    protected void initEvents() {
        tvTitle.setText("文档列表");

        // The extra set by FileManagementActivity. If it is absent, null is still put into the
        // request map.
        getDocuments(getIntent().getStringExtra("cateid"));

        adapter = new CommonAdapter<FileManagerListEntity>(this,datas,R.layout.item_filemanagelist) {
            @Override
            public void convert(ViewHolder holder, FileManagerListEntity fileManagerListEntity) {
                 // Rows with a null or empty name, or no matching extension, show the layout's
                 // document icon.
                 ((ImageView) holder.getView(R.id.img_document)).setImageResource(R.drawable.document);
                 if(!StringUtils.isEmpty(fileManagerListEntity.getName())){
                     ImageView img = (ImageView) holder.getView(R.id.img_document);
                     // extension from the first dot to the end of the name
                     int dot = fileManagerListEntity.getName().indexOf(".");
                     String endName = dot >= 0 ? fileManagerListEntity.getName().substring(dot) : "";
                     // For example, "plan.txt" yields ".txt" and the txt icon, while "plan.v2.txt"
                     // yields ".v2.txt", which matches no branch, so the default document icon
                     // stays.
                     if(".word".equals(endName)){
                         img.setImageResource(R.drawable.word);
                     }else  if(".txt".equals(endName)){
                         img.setImageResource(R.drawable.txt);
                     }else  if(".docx".equals(endName)){
                         // ".docx" sets the same icon as the default set above.
                         img.setImageResource(R.drawable.document);
                     }else  if(".excel".equals(endName)){
                         img.setImageResource(R.drawable.excel);
                     }
                 }

                holder.setText(R.id.name, fileManagerListEntity.getName());
                // The note gets the "简介：" label, and string concatenation turns a null note into
                // the text "null".
                holder.setText(R.id.briefintroduction, "简介：" +fileManagerListEntity.getNote());


            }
        };
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(FileManagerListActivity.this,FileManagerListContentActivity.class);
                // FileManagerListContentActivity receives the tapped row's resource url under the
                // "url" key.
                intent.putExtra("url",datas.get(i).getResouce_url());
                startActivity(intent);
            }
        });
    }

    /**
     * Only code 1 is acted on. A failed request posts code 2, which this handler ignores, so the
     * list keeps whatever it showed before.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {

           if(msg.what==1){
                String result = (String) msg.obj;
                if (!StringUtils.isEmpty(result)) {
                    List<FileManagerListEntity> lists = JSONArray.parseArray(result, FileManagerListEntity.class);
                    // Reassigning datas keeps click positions aligned with the list the adapter
                    // now shows.
                    datas = lists;
                    adapter.initDatas(lists);

                }
            }

        }
    };

    public void onBackBtn(View view) {
        finish();
    }

    private void getDocuments(final String cateid) {
        new Thread() {
            public void run() {
                super.run();

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("cateid", cateid);
                // The value of baseApplication.getUserPost() is sent as "postid" alongside the
                // folder id.
                map.put("postid", baseApplication.getUserPost());

                try {
                    WebserviceResponse ws = Webservice.request("2028", map);
                    Message msg = new Message();
                    // The other-data payload of the response is passed on as the JSON array string
                    // that the handler parses.
                    msg.obj = ws.getConcreteOtherDataObject();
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
