/*
 * Lets the user pick courses from the full Course list and saves each picked one as a
 * DocCourseplan record for the date and lesson slot passed in through the Intent. initViews reads
 * the extras, starts getLesson to fill the adapter on a background task, and wires item clicks to
 * toggle a "flag" field between "1" and "0" on the adapter's JSON rows. The OK button turns every
 * row flagged "1" into a BindItem and hands the batch to saveLesson. saveLesson posts it on a
 * background task and, on success, finishes with RESULT_OK. The adapter's JSONArray is the state
 * that loading, toggling and saving all share.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.LessonSelectAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.UUID;

public class LessonSelectActivity extends BaseActivity {

    /**选择课程界面*/
    private TextView tvTitle;

    private Button btnOk;

    private ListView lsMain;
    private LessonSelectAdapter adapter;
    /**传过来的日期*/
    private String dateStr;

    /**传过来的课次*/
    private String tag;

    /**传过来的课程最大排序号*/
    private String maxorderno;

    public LessonSelectActivity() {
        super(R.layout.activity_lessonselect);
    }

    /**
     * Parses the "date" extra in yyyy-MM-dd form into a java.util.Date that is stored on each new
     * record.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initViews() {
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        btnOk=(Button)findViewById(R.id.btnOk);
        lsMain=(ListView)findViewById(R.id.lsMain);

        tvTitle.setText(R.string.selectivecourse);
        adapter = new LessonSelectAdapter(this);
        lsMain.setAdapter(adapter);
        // The "tag" and "maxorderno" extras must hold integer text, because the OK handler passes
        // both to Integer.parseInt for every selected row.
        dateStr=getIntent().getStringExtra(
                "date");
        tag=getIntent().getStringExtra(
                "tag");
        maxorderno=getIntent().getStringExtra(
                "maxorderno");

        // The load is asynchronous, so the list stays empty until onPostExecute sets the data;
        // clicks before then see no rows.
        getLesson();
        lsMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 切换选中状态
                if(adapter.getDatas().getJSONObject(position).containsKey("flag")&&adapter.getDatas().getJSONObject(position).getString("flag").equals("1")){
                    adapter.getDatas().getJSONObject(position).put("flag", "0");
                }else{
                    adapter.getDatas().getJSONObject(position).put("flag", "1");
                }
                adapter.notifyDataSetChanged();
            }

        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no loaded courses the user gets the nocourse toast and nothing is saved.
                if(adapter.getDatas()==null||adapter.getDatas().size()==0){
                    CommonTools.showShortToast( LessonSelectActivity.this, R.string.nocourse);
                }else {
                    BindList saveData = new BindList();
                    // son numbers the selected rows in list order after the passed maximum, e.g.
                    // maxorderno "3" with rows 0 and 2 flagged gives orderno 4 and 5; unflagged
                    // rows use up no number.
                    int son=1;

                    for (int i = 0; i < adapter.getDatas().size(); i++) {

                        if(adapter.getDatas().getJSONObject(i).containsKey("flag")&&adapter.getDatas().getJSONObject(i).getString("flag").equals("1")){
                            BindItem docCourseplan = new BindItem();

                            // Each new record gets a fresh random UUID as its id, so saving the
                            // same course twice yields two distinct rows.
                            docCourseplan
                                    .put("id",UUID.randomUUID().toString());
                            docCourseplan
                                    .put("gc_id", baseApplication.getGradeClass()
                                            .getGcId());
                            docCourseplan
                                    .put("emp_id", baseApplication.getUserId_2());
                            // If dateStr does not parse, the exception is swallowed and the record
                            // is built without a "date" key.
                            try {
                                docCourseplan.put("date",dateFormat
                                        .parse(dateStr));
                            } catch (ParseException e) {
                            }
                            // Only course_name and img are copied from the course row; the other
                            // values come from the session, the extras or fixed defaults.
                            docCourseplan.put("name",adapter.getDatas().getJSONObject(i).getString("course_name"));
                            docCourseplan.put("img", adapter.getDatas().getJSONObject(i).getString("img"));

                            docCourseplan.put("tag",Integer.parseInt(tag));
                            docCourseplan.put("note", "");
                            docCourseplan.put("flag", "0");

                            docCourseplan.put("orderno",Integer.parseInt(maxorderno)+son);
                            son++;
                            saveData.add(docCourseplan);


                        }
               }
                    // When nothing is flagged, no request is made and the screen stays open.
                    if(saveData.size()>0)
                    saveLesson(saveData);
                }
            }
        });
    }

    /**
     * 得到老师的课程表里面的数据
     */
    public void getLesson() {
        // Fetches every Course row, converts the BindList to JSON text and parses it back into a
        // JSONArray. The adapter therefore holds mutable JSONObjects that the click handler can
        // flag.
        AsyncTask<Map<String, Object>, Integer, Boolean> task = new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            private JSONArray loaded;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(
                    Map<String, Object>... arg0) {
                try {
                    loaded = JSONArray.parseArray(Webservice.RetrieveBindList("Course").toJsonString());

                } catch (Exception e) {
                    // Any failure leaves the adapter's previous data in place;
                    // notifyDataSetChanged still runs below in both cases.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    adapter.setDatas(loaded);
                }
                adapter.notifyDataSetChanged();
            }
        };

        this.putAsyncTask(task, null);
    }

    /**
     * 保存添加的课程，
     */
    public void saveLesson(final BindList saveData) {
        // The dialog is shown before the task starts and dismissed in onPostExecute whether the
        // save succeeded or not.
        showLoadingDialog();
        AsyncTask<Map<String, Object>, Integer, Boolean> task = new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(
                    Map<String, Object>... arg0) {

                try {

                    // The whole batch goes to the DocCourseplan table in one call, and any
                    // exception counts as failure for all of it.
                    Webservice.SaveData("DocCourseplan", saveData);

                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                dismissLoadingDialog();
                if (result) {
                    // RESULT_OK is set before finish so the starting activity receives it.
                    LessonSelectActivity.this.setResult(RESULT_OK);
                    LessonSelectActivity.this.finish();
                    CommonTools
                            .showShortToast(
                                    LessonSelectActivity.this,
                                    R.string.addsuccess);
                } else {
                    CommonTools
                            .showShortToast(
                                    LessonSelectActivity.this,
                                    R.string.addfailed);
                }

            }

        };

        this.putAsyncTask(task, null);
    }


    /**
     * 添加课程提醒
     */
    public void addReminder() {

        // Sends the session id, ouid and class id to the course-reminder endpoint; both callbacks
        // are empty, so the outcome has no effect on this screen.
        LoadDatahandler handler = new LoadDatahandler() {
            @Override
            public void onSuccess(final PssGenericResponse response) {
            }

            @Override
            public void onFailure(final String code, final String message) {

            }
        };

        RequestParams urlParams = new RequestParams();

        urlParams.add("s_id", BaseApplication.getSessionId());
        urlParams.add("ouid", BaseApplication.getOuId());
        urlParams.add("gc_id",baseApplication.getGradeClass().getGcId());

        GenericResponseHandler responseHandler = new GenericResponseHandler(
                LessonSelectActivity.this, handler, false);

        HttpClientUtil.asyncPost(PssUrlConstants.ADD_COURSE_REMINDER, urlParams,
                responseHandler);
    }



    public void onBackBtn(View view) {
        this.finish();
    }

}
