/*
 * Lets the user edit the morning-check items passed in through the "list" extra, one row per item
 * with a number label, an editable text field and a delete icon inside the ll_addcourse container.
 * Items that arrive in the extra are flagged "1" and items added here are flagged "2". That flag
 * decides whether Save sends Modify or New, and whether delete only drops the row locally or sends
 * a Delete to the server. Text watchers write each edit straight back into the shared datas list,
 * and the rows are rebuilt from that list whenever it changes. Web calls run on background threads
 * and post what codes 1 to 4 to the handler, which shows a toast and, on success, sets RESULT_OK
 * and finishes.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.MorningInspectionRecordLevelTwoEntity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.List;
import java.util.UUID;

/**
 * 晨检维护
 */
public class MorningDisinfectionActivity extends BaseActivity {
    /**
     * Shared item list: the row listeners hold a reference to this same list, so edits and
     * removals made through them act on it directly.
     */
    private List<MorningInspectionRecordLevelTwoEntity> datas;
    private TextView tvTitle;
    private Button btnOk;
    private LinearLayout course;
    private TextView tv_addcontent;

    public MorningDisinfectionActivity() {
        super(R.layout.activity_morningdisinfection);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Requires the "list" extra to hold a serializable List of these entities; without extras
        // or without the list, this line or the loop below throws.
        datas = (List<MorningInspectionRecordLevelTwoEntity>) bundle.getSerializable("list");
        for (MorningInspectionRecordLevelTwoEntity morningInspectionRecordLevelTwoEntity : datas) {
            // Every incoming item is marked "1", meaning it already exists on the server, so Save
            // sends it as Modify.
            morningInspectionRecordLevelTwoEntity.setFlag("1");
        }

        course = (LinearLayout) findViewById(R.id.ll_addcourse);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnOk = (Button) findViewById(R.id.btnOk);
        tv_addcontent = (TextView) findViewById(R.id.tv_addcontent);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("晨检项维护");
        btnOk.setText("保存");
        creatEditText(datas);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any item with an empty symptom stops the save with a toast, and nothing is sent.
                for (MorningInspectionRecordLevelTwoEntity s : datas) {
                    if (StringUtils.isEmpty(s.getSymptom())) {
                        CommonTools.showLongToast(MorningDisinfectionActivity.this, "请输入晨检项目");
                        return;
                    }
                }
                // orderno is the item's current list index, so the saved order follows the
                // on-screen order; three rows are sent as 0, 1 and 2.
                int k = 0;
                BindList bindList = new BindList();
                for (MorningInspectionRecordLevelTwoEntity morningInspectionRecordLevelTwoEntity : datas) {
                    BindItem bindItem = new BindItem();
                    bindItem.put("id", morningInspectionRecordLevelTwoEntity.getId());
                    bindItem.put("symptom", morningInspectionRecordLevelTwoEntity.getSymptom());
                    bindItem.put("orderno", k);
                    k = k + 1;
                    // Flag "1" marks an item that came from the extra and is sent as Modify; any
                    // other flag, such as the "2" set by the add button, is sent as New.
                    if ("1".equals(morningInspectionRecordLevelTwoEntity.getFlag())) {
                        bindItem.setStatus(StatusType.Modify);
                    } else {
                        bindItem.setStatus(StatusType.New);
                    }
                    bindList.add(bindItem);
                }
                RequestData(bindList);
            }
        });
        tv_addcontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new item gets a random UUID at once, so the id matching in the watcher and
                // delete listener works before it is saved; flag "2" marks it as not yet on the
                // server, and orderno is its index at the end, e.g. 3 when the list held 3 items.
                MorningInspectionRecordLevelTwoEntity s = new MorningInspectionRecordLevelTwoEntity();
                s.setId(UUID.randomUUID().toString());
                s.setFlag("2");
                s.setOrderno(datas.size());
                datas.add(s);
                // Clearing and rebuilding renumbers the rows and rebinds each listener to its
                // current index; typed text survives because the watchers already stored it in
                // datas.
                course.removeAllViews();
                creatEditText(datas);
            }
        });
    }

    /**
     * 创建输入框
     */
    public void creatEditText(final List<MorningInspectionRecordLevelTwoEntity> datas) {
        // Each item adds a row and a 1-pixel divider to course, so the container holds two
        // children per item.
        for (int k = 0; k < datas.size(); k++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            //创建一个线性布局
            final LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setPadding(0, 20, 0, 20);
            linearLayout.setLayoutParams(layoutParams);
            //把该线性布局加入到course容器中
            course.addView(linearLayout);

            // Weights 1, 6 and 1 split each row's width between the number, the input and the
            // delete icon.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            //建一个编号textview
            TextView textView1 = new TextView(this);
            textView1.setTextSize(15);
            // Evaluates as (k + 1) and then a string, so the first row shows "1", not "01".
            textView1.setText(k + 1 + "");
            textView1.setGravity(Gravity.CENTER);
            textView1.setLayoutParams(layoutParams1);
            //把该textview加进线性布局中
            linearLayout.addView(textView1);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 6);
            layoutParams2.setMarginStart(10);
            //创建一个输入框对象
            EditText editText = new EditText(this);
            editText.setTextSize(15);
            editText.setPadding(20, 20, 20, 20);
            editText.setGravity(Gravity.LEFT);
            //设置该输入框的背景
            editText.setBackground(getResources().getDrawable(R.drawable.addcoursedit_bg));
            //设置该edittext的布局方式
            editText.setLayoutParams(layoutParams2);
            //输入框的hint的值
            editText.setHint("晨检项目");
            // The text is set before the watcher is attached, so filling the field does not call
            // afterTextChanged.
            editText.setText(datas.get(k).getSymptom());
            //给该输入框添加textwatch并且传输的值为当前输入框在数组的位置
            editText.addTextChangedListener(new TextVich(k, datas));
            linearLayout.addView(editText);

            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            //创建imageview对象
            ImageView imageView = new ImageView(this);
            //设置图片
            imageView.setImageResource(R.drawable.fooddetailclose);
            //设置布局方式
            imageView.setLayoutParams(layoutParams3);
            //给指定的imageview设置onclicklisener，并且传参为该view在数组的位置
            imageView.setOnClickListener(new ViewOnClickListener(k, datas));
            linearLayout.addView(imageView);
            //添加line线
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            layoutParams4.setMarginStart(30);
            View view = new View(this);
            view.setBackgroundColor(getResources().getColor(R.color.gray));
            view.setLayoutParams(layoutParams4);
            course.addView(view);
        }

    }

    /**
     * 输入框监听事件
     */
    private class TextVich implements TextWatcher {
        /**
         * Index captured when the row was built; it stays valid because every change to the list
         * rebuilds all rows.
         */
        private int position;
        private List<MorningInspectionRecordLevelTwoEntity> datas;

        public TextVich(int k, List<MorningInspectionRecordLevelTwoEntity> datas) {
            super();
            this.datas = datas;
            position = k;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The item at position matches its own id at the latest when i equals position, so,
            // given non-null ids, the new text is written to datas.get(position) whichever i
            // matches first.
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).getId().equals(datas.get(position).getId())) {
                    datas.get(position).setSymptom(s.toString());
                    break;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * 删除晨检项
     */
    private class ViewOnClickListener implements View.OnClickListener {
        private List<MorningInspectionRecordLevelTwoEntity> datas;
        private int position;

        public ViewOnClickListener(int k, List<MorningInspectionRecordLevelTwoEntity> datas) {
            super();
            this.datas = datas;
            position = k;
        }

        @Override
        public void onClick(View v) {
            // A flag "2" item exists only locally, so it is removed from the list and the rows are
            // rebuilt without any server call.
            if ("2".equals(datas.get(position).getFlag())) {
                datas.remove(position);
                course.removeAllViews();
                creatEditText(datas);
                return;
            }
            // For an item already on the server, a single Delete entry is sent, with the symptom
            // under the key "name". The local list stays unchanged because a successful delete
            // finishes the screen.
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).getId().equals(datas.get(position).getId())) {
                    BindList bindList = new BindList();
                    BindItem bindItem = new BindItem();
                    bindItem.put("id", datas.get(position).getId());
                    bindItem.put("name", datas.get(position).getSymptom());
                    bindItem.setStatus(StatusType.Delete);
                    bindList.add(bindItem);
                    DeleteData(bindList, position);
                    break;
                }
            }
        }
    }

    public void onBackBtn(View view) {
        finish();
    }

    // 提交数据并进行处理
    private void RequestData(final BindList bindList) {
        // SaveData runs off the UI thread; the outcome returns through the handler because views
        // may only be touched on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Webservice.SaveData("doc_morningcheck_symptom", bindList);
                    Message message = new Message();
                    message.what = 1;
                    // Codes for a save: 1 means success, 2 means failure, with the exception
                    // message as obj.
                    message.obj = true;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }


            }
        }.start();
    }

    /**
     * Same table and call as a save; only the Delete status on the item differs, and the result
     * codes are 3 for success and 4 for failure.
     */
    private void DeleteData(final BindList bindList, final int postion) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Webservice.SaveData("doc_morningcheck_symptom", bindList);
                    Message message = new Message();
                    message.what = 3;
                    message.obj = postion;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 4;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that creates the activity,
     * so handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                CommonTools.showLongToast(MorningDisinfectionActivity.this, "添加成功");

                // On success the caller receives RESULT_OK with an empty Intent and the screen
                // closes; the failure codes leave it open so the user can retry.
                setResult(RESULT_OK, new Intent());
                finish();
            } else if (msg.what == 2) {
                CommonTools.showLongToast(MorningDisinfectionActivity.this, "添加失败");
            } else if (msg.what == 3) {
                CommonTools.showLongToast(MorningDisinfectionActivity.this, "删除成功");

                setResult(RESULT_OK, new Intent());
                finish();
            } else if (msg.what == 4) {
                CommonTools.showLongToast(MorningDisinfectionActivity.this, "删除失败请重试");
            }
        }
    };

}
