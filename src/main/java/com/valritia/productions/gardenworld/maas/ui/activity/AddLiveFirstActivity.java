/*
 * Collects the title, description, time and visibility of a new live broadcast as the first of two
 * screens, and hands them to AddLiveSecondActivity as intent extras named name, note, time and
 * type. initViews wires the views, fills the time field with the current time and sets the default
 * visibility. initEvents keeps type in step with the radio group and checks the three text fields
 * before starting the next screen. The running instance is kept in a static field so that the
 * second screen can close this one once the live has been added.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AddLiveFirstActivity extends BaseActivity {
    private EditText et_name;
    private EditText et_time;
    private EditText et_note;
    private TextView add;
    private RadioGroup rg;
    private RadioButton rbbj;
    /**
     * Points at the instance whose initViews ran last, and is null once that instance is
     * destroyed; AddLiveSecondActivity reads it to finish this screen.
     */
    public static AddLiveFirstActivity addLiveFirstActivity;
    private RadioButton rbqx;

    private String type;

    public AddLiveFirstActivity() {
        super(R.layout.activity_addlivefirst);
    }

    @Override
    protected void initViews() {
        addLiveFirstActivity = this;
        et_name=(EditText)findViewById(R.id.et_name);
        et_time=(EditText)findViewById(R.id.et_time);
        et_note=(EditText)findViewById(R.id.et_note);
        rg=(RadioGroup)findViewById(R.id.rg);
        rbbj=(RadioButton)findViewById(R.id.rbbj);
        rbqx=(RadioButton)findViewById(R.id.rbqx);
        add=(TextView)findViewById(R.id.add);

        //设置标题
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

        tvTitle.setText("添加直播");

        // The default is the same label the rbbj button sets, so a radio group the user never
        // touches still sends the class-level value.
        type="班级开放";

        //设置时间
        String str2="yyyy年MM月dd日    HH:mm:ss     ";//设置日期格式
        SimpleDateFormat sdf = new SimpleDateFormat(str2);
        String date = sdf.format(new Date(System.currentTimeMillis()));
        et_time.setText(date + "");
    }

    @Override
    protected void initEvents() {


        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // A checked id that matches neither button leaves type unchanged.
                if (checkedId == rbbj.getId()) {
                    System.out.println("banji");
                    type="班级开放";
                } else if (checkedId == rbqx.getId()) {
                    System.out.println("quanxiao!");
                    type="全校开放";
                }
            }
        });


        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in the order title, description, time, and only the first empty
                // field is reported. The next screen starts only when all three hold non-blank
                // text.
                if (et_name.getText().toString().trim().isEmpty()){
                    CommonTools.showLongToast(AddLiveFirstActivity.this, "直播间标题不能为空");
                }else {
                    if (et_note.getText().toString().trim().isEmpty()){
                        CommonTools.showLongToast(AddLiveFirstActivity.this, "活动描述不能为空");
                    }else {
                        if (et_time.getText().toString().trim().isEmpty()){
                            CommonTools.showLongToast(AddLiveFirstActivity.this, "直播室时间不能为空");
                        }else {
                            Intent intent=new Intent(AddLiveFirstActivity.this,AddLiveSecondActivity.class);
                            intent.putExtra("name",et_name.getText().toString().trim());
                            intent.putExtra("note",et_note.getText().toString().trim());
                            intent.putExtra("time",et_time.getText().toString().trim());
                            intent.putExtra("type",type);
                            startActivity(intent);
                        }
                    }
                }

            }
        });

    }


    /**
     * 返回事件
     */
    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only while it still points here, so destroying an older
        // instance cannot wipe the reference that a newer one has set.
        if (addLiveFirstActivity == this) {
            addLiveFirstActivity = null;
        }
        super.onDestroy();
    }


}
