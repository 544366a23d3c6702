/*
 * Shows the children of the current grade class as a list and opens add or edit screens from it. A
 * background thread asks the web service for the class's records and posts them to a Handler,
 * which swaps them into the adapter on the main thread. A failure posts the exception text as a
 * toast instead. The fetch runs on every onStart, and again when the add or edit screen returns
 * RESULT_OK. When a row is tapped, its family list goes into a static field and its child goes to
 * the edit screen in the Intent.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.StudentManagerFamily;
import com.valritia.productions.gardenworld.maas.entity.StudentManagerInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentManagerMentActivity extends BaseActivity {
    private ListView listview;
    private LinearLayout layNewmail;
    private TextView tvTitle;

    private CommonAdapter<StudentManagerInfo> adapter;
    /**
     * Backing list for both the adapter and the click listener; the Handler replaces it with each
     * newly delivered list.
     */
    private List<StudentManagerInfo> datas;

    /**
     * Receives what=1 with a list of records, or what=2 with error text, from the fetch thread.
     */
    private Handler handler;
    /**
     * Public and static, so it holds the last tapped record's family beyond this instance; in this
     * class it is written only on item click.
     */
    public static List<StudentManagerFamily> family;

    public StudentManagerMentActivity() {
        super(R.layout.activity_studentmanagerment);
    }

    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listview = (ListView) findViewById(R.id.listview);
        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText(R.string.studentmanagement);

        datas = new ArrayList<StudentManagerInfo>();
        adapter = new CommonAdapter<StudentManagerInfo>(this, datas, R.layout.item_studentmanagerment) {
            @Override
            public void convert(ViewHolder holder, StudentManagerInfo info) {
                ImageView view = (ImageView) holder.getView(R.id.image);
                // The image URL is the download prefix joined to the child's image path; the same
                // drawable serves as placeholder and on load failure, and CircleTransform crops
                // the image round.
                Picasso.with(context)
                        .load(PssUrlConstants.DOWNLOAD_IMG + info.getChild().getChild_img())
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.name)
                        .error(R.drawable.name)
                        .into(view);
                holder.setText(R.id.name, info.getChild().getChild_name());
                // Comparing from the literal means a null sex code falls to the else branch, so
                // any value but "1", such as "2" or "", shows female.
                if ("1".equals(info.getChild().getChild_sex())) {
                    holder.setText(R.id.sex, StringUtils.getText(StudentManagerMentActivity.this, R.string.male));
                } else {
                    holder.setText(R.id.sex, StringUtils.getText(StudentManagerMentActivity.this, R.string.female));
                }
                holder.setText(R.id.date, info.getChild().getChild_birthday());
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from datas, which the Handler sets to the same list it gives the adapter,
                // so position lines up with the visible row.
                family = datas.get(position).getFamily();
                Intent intent = new Intent(StudentManagerMentActivity.this, changeStudentManagerMentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("StudentManagerChild", datas.get(position).getChild());
                intent.putExtras(bundle);
                // Request code 100 marks the edit screen; onActivityResult reloads when it returns
                // RESULT_OK.
                startActivityForResult(intent, 100);
            }
        });
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The field is reassigned rather than filled in place, so the click listener
                    // indexes the newly delivered list.
                    datas = (List<StudentManagerInfo>) msg.obj;
                    adapter.initDatas(datas);
                } else if (msg.what == 2) {
                    // String.valueOf turns a null exception message into the text "null", so a
                    // toast still shows.
                    ToastUtil.showShortToast(StudentManagerMentActivity.this, String.valueOf(msg.obj));
                }
            }
        };

        layNewmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudentManagerMentActivity.this, AddStudentManagerMentActivity.class);
                // Request code 1000 marks the add screen.
                startActivityForResult(intent, 1000);
            }
        });
    }

    @Override
    protected void onStart() {
        // With no network, a toast shows and the current list stays as it was.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            getStudentManagerMent();
        } else {
            CommonTools.showShortToast(StudentManagerMentActivity.this, R.string.networkconnectionnotopen);
        }
        super.onStart();
    }

    //获得学生分配情况
    public void getStudentManagerMent() {
        // Runs the network call off the main thread, and results reach the UI only through handler
        // messages.
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("gcid", baseApplication.getGradeClass().getGcId());
                try {
                    List<StudentManagerInfo> studentManagerInfoList = Webservice.request("1603", params)
                            .getConcreteArrayDataObject(StudentManagerInfo.class);
                    // A null result sends no message, so the list stays unchanged with no
                    // feedback.
                    if (studentManagerInfoList != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = studentManagerInfoList;
                        handler.sendMessage(msg);
                    }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either screen returning RESULT_OK triggers a fresh fetch, and any other result leaves
        // the list as it is.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            getStudentManagerMent();
        }
        if (requestCode == 100 && resultCode == RESULT_OK) {
            getStudentManagerMent();
        }
    }
}
