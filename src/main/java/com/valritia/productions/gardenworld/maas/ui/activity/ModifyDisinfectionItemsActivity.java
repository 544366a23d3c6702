/*
 * Edits a caller-supplied list of disinfection items as a column of numbered text boxes, each with
 * a delete icon, and writes the list back to the PhysicalDisinfectionItem table. Entities are
 * flagged on arrival: those passed in get "1" and are saved as Modify, while rows added here get a
 * fresh UUID and flag "2" and are saved as New. Typing updates the entity behind its row in place,
 * and Save sends every row in one batch after checking that none is blank. Deleting a row sends a
 * single Delete right away; both save and delete run on background threads, report to the handler,
 * and close the screen with RESULT_OK on success.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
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
import com.valritia.productions.gardenworld.maas.entity.DisinfectionRecordLocalEntity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.List;
import java.util.UUID;

public class ModifyDisinfectionItemsActivity extends BaseActivity {
    /**
     * Container that holds every generated row and its divider. It is cleared and rebuilt whenever
     * a row is added.
     */
    private LinearLayout course;
    private TextView tv_addcontent;
    /**
     * Shared with every row's text watcher and delete listener, which read and write entities by
     * their position in this list.
     */
    private List<DisinfectionRecordLocalEntity> datas;
    private TextView tvTitle;
    private Button btnOk;

    public ModifyDisinfectionItemsActivity() {
        super(R.layout.activity_modifydisinfectionitems_layout);
    }

    @Override
    protected void initViews() {
        // Every entity passed in is marked "1" so that Save later sends it as a Modify rather than
        // a New.
        datas = (List<DisinfectionRecordLocalEntity>) getIntent().getExtras().getSerializable("datas");
        for (DisinfectionRecordLocalEntity disinfectionRecordLocalEntity : datas) {
            disinfectionRecordLocalEntity.setFlag("1");
        }
        course = (LinearLayout) findViewById(R.id.ll_addcourse);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnOk = (Button) findViewById(R.id.btnOk);
        tv_addcontent = (TextView) findViewById(R.id.tv_addcontent);
    }

    @Override
    protected void initEvents() {

        tvTitle.setText("消毒项维护");
        btnOk.setText("保存");
        creatEditText(datas);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs over all rows before anything is built, so a single blank name,
                // whether new or existing, stops the whole save.
                for (DisinfectionRecordLocalEntity datum : datas) {
                    if (StringUtils.isEmpty(datum.getName())) {
                        CommonTools.showLongToast(ModifyDisinfectionItemsActivity.this, "请输入消毒项目");
                        return;
                    }
                }
                BindList bindList = new BindList();
                for (DisinfectionRecordLocalEntity datum : datas) {
                    BindItem bindItem = new BindItem();
                    bindItem.put("id", datum.getId());
                    bindItem.put("name", datum.getName());
                    // Flag "1" marks an entity that came from the caller and "2" marks one added
                    // here. For example, two passed-in items plus one added row give two Modify
                    // items and one New item in the batch.
                    if ("1".equals(datum.getFlag())) {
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
                DisinfectionRecordLocalEntity disinfectionRecordLocalEntity = new DisinfectionRecordLocalEntity();
                // A random UUID gives the new row an id up front. The row listeners compare this
                // id, and it is sent as the id field on save.
                disinfectionRecordLocalEntity.setId(UUID.randomUUID().toString());
                disinfectionRecordLocalEntity.setFlag("2");
                datas.add(disinfectionRecordLocalEntity);
                // Clearing first is needed because creatEditText only appends; without it, every
                // existing row would be drawn a second time.
                course.removeAllViews();
                creatEditText(datas);
            }
        });
    }

    /**
     * Appends one horizontal row per entity to course, followed by a one-pixel gray divider that
     * is added to course itself rather than inside the row.
     */
    public void creatEditText(List<DisinfectionRecordLocalEntity> datas) {
        for (int i = 0; i < datas.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setPadding(0, 20, 0, 20);
            linearLayout.setLayoutParams(params);
            course.addView(linearLayout);
            // Weights 1, 6 and 1 split the row's width among the label, the edit box and the
            // delete icon, so the edit box gets six eighths of the width.
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            TextView textView = new TextView(this);
            textView.setTextSize(15);
            // Labels are one-based, so the entity at index 0 shows "1".
            textView.setText((i + 1) + "");
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(tvParams);
            linearLayout.addView(textView);
            LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 6.0f);
            etParams.setMarginStart(10);
            EditText editText = new EditText(this);
            editText.setTextSize(15);
            editText.setPadding(20, 20, 20, 20);
            editText.setGravity(Gravity.LEFT);
            editText.setBackground(getResources().getDrawable(R.drawable.addcoursedit_bg));
            editText.setLayoutParams(etParams);
            editText.setHint("消毒项目");
            // The text is set before the watcher is attached, so filling in an existing name does
            // not trigger afterTextChanged.
            editText.setText(datas.get(i).getName());
            // Each watcher and delete listener captures this row's index i, which ties it to the
            // entity at that position in the shared list.
            editText.addTextChangedListener(new TextVich(i, datas));
            linearLayout.addView(editText);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.fooddetailclose);
            imageView.setLayoutParams(imageParams);
            imageView.setOnClickListener(new ViewOnClickListener(i, datas));
            linearLayout.addView(imageView);
            LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lineparams.setMarginStart(30);
            View view = new View(this);
            view.setBackgroundColor(getResources().getColor(R.color.gray));
            view.setLayoutParams(lineparams);
            course.addView(view);
        }

    }

    public void onBackBtn(View v) {
        finish();
    }

    /**
     * Copies the edited text into the entity at the captured index after every change, so Save
     * reads current names from the list without reading the views.
     */
    private class TextVich implements TextWatcher {
        private int i;
        private List<DisinfectionRecordLocalEntity> datas;

        public TextVich(int i, List<DisinfectionRecordLocalEntity> datas) {
            this.datas = datas;
            this.i = i;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The scan stops at the first entry whose id equals the id of entry i, which happens
            // at the latest when j equals i, and then writes into entry i.
            for (int j = 0; j < datas.size(); j++) {
                if (datas.get(j).getId().equals(datas.get(i).getId())) {
                    datas.get(i).setName(s.toString());
                    break;
                }
            }
        }
    }

    /**
     * Handles the row's delete icon by sending that single entity to the server as a Delete,
     * carrying its id and current name.
     */
    private class ViewOnClickListener implements View.OnClickListener {
        private List<DisinfectionRecordLocalEntity> datas;
        private int i;

        public ViewOnClickListener(int i, List<DisinfectionRecordLocalEntity> datas) {
            this.datas = datas;
            this.i = i;
        }

        @Override
        public void onClick(View v) {
            for (int j = 0; j < datas.size(); j++) {
                if (datas.get(j).getId().equals(datas.get(i).getId())) {
                    BindList bindList = new BindList();
                    BindItem bindItem = new BindItem();
                    bindItem.put("id", datas.get(i).getId());
                    bindItem.put("name", datas.get(i).getName());
                    bindItem.setStatus(StatusType.Delete);
                    bindList.add(bindItem);
                    DeleteData(bindList, i);
                    break;
                }
            }

        }
    }

    /**
     * Saves the whole batch in one call. Success posts message 1, and failure posts message 2 with
     * the exception message.
     */
    private void RequestData(final BindList bindList) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Webservice.SaveData("PhysicalDisinfectionItem", bindList);
                    Message message = new Message();
                    message.what = 1;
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
     * Sends the single Delete record. Success posts message 3 with the row position, and failure
     * posts message 4.
     */
    private void DeleteData(final BindList bindList, final int position) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Webservice.SaveData("PhysicalDisinfectionItem", bindList);
                    Message message = new Message();
                    message.what = 3;
                    message.obj = position;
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
     * Created when the activity object is constructed, which happens on the main thread, so this
     * handler is bound to the main looper. The background threads post here so that toasts and
     * finish() run on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                CommonTools.showLongToast(ModifyDisinfectionItemsActivity.this, "添加成功");
                setResult(RESULT_OK, new Intent());
                finish();
            } else if (msg.what == 2) {
                CommonTools.showLongToast(ModifyDisinfectionItemsActivity.this, "添加失败");
            } else if (msg.what == 3) {
                CommonTools.showLongToast(ModifyDisinfectionItemsActivity.this, "删除成功");
                // A successful delete ends the screen rather than removing the row locally, and
                // the opener receives RESULT_OK just as it does after a save.
                setResult(RESULT_OK, new Intent());
                finish();
            } else if (msg.what == 4) {
                CommonTools.showLongToast(ModifyDisinfectionItemsActivity.this, "删除失败请重试");
            }
        }
    };
}
