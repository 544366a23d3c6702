/*
 * Lets the user edit a list of course names for one day and save them as a course plan. The list
 * passed in from the caller backs a column of rows built in code. When no list is passed, or it is
 * empty, three blank entries are used instead. Each row's text watcher and delete icon write into
 * that same list by index, so adding or deleting an entry rebuilds every row to keep indexes in
 * line. Saving turns each non-blank name into an AddContentTwoEntity and sends the batch as JSON,
 * with the class id and date, on a background task; on success the page finishes with RESULT_OK.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.AddContentTwoEntity;
import com.valritia.productions.gardenworld.maas.entity.OtherCourseEntity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 页面:添加其他课程表活动
 */
public class AddCourseActivity extends BaseActivity {

    /**
     * Date and title label are read from the launching intent in initEvents; day goes into every
     * saved entry and into the request.
     */
    private String day = "";
    private String week = "";

    /**
     * 保存按钮
     */
    private Button btnOk;

    /**
     * 添加课程布局
     */
    private LinearLayout course;

    /**
     * 标题控件
     */
    private TextView tvTitle;
    private TextView tv_addcontent;
    /**
     * Backing list shared by every row listener; entries are told apart by a random UUID id, and
     * each name is kept in step with its edit box.
     */
    private List<OtherCourseEntity> data;

    public AddCourseActivity() {
        super(R.layout.activity_addcourse_layout);
    }

    @Override
    protected void initViews() {
        course = (LinearLayout) findViewById(R.id.ll_addcourse);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tv_addcontent = (TextView) findViewById(R.id.tv_addcontent);
        btnOk = (Button) findViewById(R.id.btnOk);
    }

    @Override
    protected void initEvents() {
        day = getIntent().getStringExtra("day");
        data = (List<OtherCourseEntity>) getIntent().getSerializableExtra("data");
        week = getIntent().getStringExtra("week");
        tvTitle.setText(week);
        btnOk.setText(R.string.save);
        // A non-empty list from the caller is shown as is; a null or empty one is filled with
        // three blank entries, each given its own id.
        if (data != null && data.size() > 0) {
            creatEditText(data);
        } else {
            if (data == null) {
                data = new ArrayList<>();
            }
            for (int i = 0; i < 3; i++) {
                OtherCourseEntity otherCourseEntity = new OtherCourseEntity();
                otherCourseEntity.setId(UUID.randomUUID().toString());
                data.add(otherCourseEntity);
            }
            creatEditText(data);
        }
        // Adding appends one blank entry and rebuilds all rows, since creatEditText appends to
        // course without clearing it.
        tv_addcontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherCourseEntity otherCourseEntity = new OtherCourseEntity();
                otherCourseEntity.setId(UUID.randomUUID().toString());
                data.add(otherCourseEntity);
                course.removeAllViews();
                creatEditText(data);
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank names are skipped, but orderno keeps the list index: with names at
                // positions 0 and 2 and position 1 blank, the entries get orderno "0" and "2".
                List<AddContentTwoEntity> entities = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    if (!StringUtils.isEmpty(data.get(i).getName())) {
                        AddContentTwoEntity entity = new AddContentTwoEntity();
                        entity.setDate(day);
                        entity.setGc_id(baseApplication.getGradeClass().getGcId());
                        entity.setEmp_id(baseApplication.getUserId_2());
                        entity.setId(UUID.randomUUID() + "");
                        entity.setImg("");
                        entity.setName(data.get(i).getName());
                        entity.setNote("");
                        entity.setOrderno(i + "");
                        entity.setTag("0");
                        entities.add(entity);
                    }
                }
                // If every name is blank, nothing is sent and a toast is shown instead.
                if (entities.size() != 0) {
                    saveEvaluationData(entities);
                } else {
                    CommonTools.showShortToast(AddCourseActivity.this, R.string.Inaclass);
                }
            }
        });
    }

    /**
     * 普通类创建EditText
     *
     * @param data
     */
    public void creatEditText(List<OtherCourseEntity> data) {
        // Each entry adds two children to course, a horizontal row and then a one-pixel divider,
        // so three entries give six children; every caller after the first clears course
        // beforehand.
        for (int i = 0; i < data.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setPadding(0, 20, 0, 20);
            linearLayout.setLayoutParams(params);
            course.addView(linearLayout);
            //创建text
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // The number label, edit box and delete icon have width 0 with weights 1, 6 and 1, so
            // they split the row's free width in the ratio 1:6:1.
            TextView textView = new TextView(this);
            textView.setTextSize(15);
            // Labels are 1-based: the entry at index 0 shows "1".
            textView.setText((i + 1) + "");
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(params1);
            linearLayout.addView(textView);
            //创建edittext
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 6);
            params2.setMarginStart(10);
            EditText editText = new EditText(this);
            editText.setTextSize(15);  //设置字体大小为15sp
            editText.setPadding(20, 20, 20, 20);
            editText.setGravity(Gravity.LEFT);
            editText.setBackground(getResources().getDrawable(R.drawable.addcoursedit_bg));
            editText.setLayoutParams(params2);
            editText.setHint("\u8bfe\u7a0b\u540d\u79f0");
            // The stored name is set before the watcher is attached, so filling the box does not
            // run afterTextChanged.
            editText.setText(data.get(i).getName());
            // The watcher holds index i and the shared list, so it stays correct only until the
            // list changes; this is why add and delete rebuild every row.
            editText.addTextChangedListener(new TextVich(i, data)); // 输入框内容改变
            linearLayout.addView(editText);
            //创建imageView
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.fooddetailclose);
            imageView.setLayoutParams(params3);
            imageView.setOnClickListener(new ViewOnClickListener(i, data));
            linearLayout.addView(imageView);

            //创建分割线
            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params4.setMarginStart(30);
            View line = new View(this);
            line.setBackgroundColor(getResources().getColor(R.color.gray));
            line.setLayoutParams(params4);
            course.addView(line);
        }
    }

    /**
     * Delete handler for one row, bound to that row's index at build time and to the shared list.
     */
    private class ViewOnClickListener implements View.OnClickListener {
        private List<OtherCourseEntity> datas;
        private int i;

        public ViewOnClickListener(int i, List<OtherCourseEntity> data) {
            this.datas = data;
            this.i = i;
        }

        @Override
        public void onClick(View v) {
            // With unique ids the loop first matches when j reaches i, and the entry at index i is
            // removed; deleting the second of three rows moves the former third entry to index 1.
            for (int j = 0; j < datas.size(); j++) {
                if (datas.get(j).getId().equals(datas.get(i).getId())) {
                    datas.remove(i);
                    break;
                }
            }
            // Rebuilding renumbers the labels and rebinds every listener to the new indexes.
            course.removeAllViews();
            creatEditText(datas);
        }
    }

    /**
     * Copies the edit box text into the name of the entry at its bound index.
     */
    private class TextVich implements TextWatcher {
        private List<OtherCourseEntity> datas;
        private int i;

        public TextVich(int i, List<OtherCourseEntity> data) {
            this.datas = data;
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
            // As in the delete handler, the match is found when j equals i, so entry i's name is
            // replaced with the full current text on each edit.
            for (int j = 0; j < datas.size(); j++) {
                if (datas.get(j).getId().equals(datas.get(i).getId())) {
                    datas.get(i).setName(s.toString());
                    break;
                }
            }
        }
    }


    /**
     * 记录页返回按钮
     *
     * @param view 控件
     */
    public void onBackBtn(View view) {
        finish();
    }


    /**
     * 保存课表方法
     *
     * @param entities
     */
    private void saveEvaluationData(List<AddContentTwoEntity> entities) {
        // fastjson turns the entity list into one JSON array string, sent as the plans parameter;
        // gcid and date are sent beside it.
        final String plans = JSONObject.toJSONString(entities);
        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("plans", plans);
        paramsMap.put("gcid", baseApplication.getGradeClass().getGcId()); // 班级id
        paramsMap.put("date", day); // 日期
        // The task and paramsMap go to the base class's putAsyncTask, and doInBackground reads the
        // map back as params[0].
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                // The loading dialog is shown before the request and dismissed in onPostExecute
                // whatever the result.
                showLoadingDialog(null);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                if (params != null && params.length > 0) {
                    Map<String, Object> map = params[0];
                    try {
                        String request = Webservice.request("2022", map).getConcreteDataObject().toString();
                        // Only a "1" response counts as success. Any other response, an
                        // exception or a missing argument gives false.
                        if ("1".equals(request)) {
                            return true;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                    return false;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                dismissLoadingDialog();
                if (success) {
                    CommonTools.showShortToast(AddCourseActivity.this, R.string.savesuccess);
                    // The launching intent is returned with RESULT_OK so the caller can tell the
                    // plan was saved; on failure the page stays open for another try.
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    CommonTools.showShortToast(AddCourseActivity.this, R.string.savefailed);
                }
            }
        }, paramsMap);
    }
}
