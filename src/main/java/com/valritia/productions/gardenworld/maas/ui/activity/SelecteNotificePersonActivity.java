/*
 * Lets the user tick notification recipients from a list whose source depends on the "flag" extra.
 * "teacher" and "leader" query Employee rows through Webservice on a background AsyncTask, while
 * "child" posts the session id and current grade class to QUERYBYGCID. Each load ends as a Message
 * to mHandler, whose arg1 picks the parser and which binds rows keyed id, name, sex, url, family
 * and cbFlag to a new ListChildsAdapter. Taps, select-all and cancel keep lsChilds and childNames
 * as parallel id and name lists, which the OK button forwards with the flag to
 * SendNotificationActivity.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.ListChildsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择收件人
 */
public class SelecteNotificePersonActivity extends BaseActivity {
    private TextView tvTitle;
    private Button btnOk;
    private ListView listChilds;
    /**
     * Stays null until mHandler builds it after a successful load, and is rebuilt on each later
     * load; allSelectDatas checks for null before touching rows.
     */
    private ListChildsAdapter adpater;
    /**
     * Rows parsed from a server response, appended to by mHandler; OnItemClick reads the id and
     * name from here by list position.
     */
    private ArrayList<HashMap<String, Object>> datas;
    /**
     * Ids of the ticked rows, kept index-aligned with childNames so the i-th id and the i-th name
     * belong to the same row.
     */
    private ArrayList<String> lsChilds;
    private ArrayList<String> childNames;
    /**
     * Recipient kind from the launching intent: "teacher", "child" or "leader". Any other value
     * loads no rows and gives no toast for an empty selection.
     */
    private String flag;

    /**
     * Records whether the last bulk action selected every row and no row was unticked since.
     */
    private boolean isAllSelected = false;

    public SelecteNotificePersonActivity() {
        super(R.layout.activity_selectenotificeperson);
    }

    /**
     * Must run before initViews, which branches on flag and whose loads end in mHandler adding to
     * datas; both are set up here.
     */
    @Override
    protected void initActivity() {
        super.initActivity();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.sendnotification);
        tvTitle.getPaint().setFakeBoldText(true);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setVisibility(View.VISIBLE);
        btnOk.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection only raises a toast naming the missing recipient kind, so the
                // next screen opens only with at least one id.
                if (lsChilds == null || lsChilds.size() == 0) {
                    if (flag.equals("teacher")) {
                        CommonTools.showShortToast(SelecteNotificePersonActivity.this, R.string.pleasechooseateacher);
                    } else if (flag.equals("child")) {
                        CommonTools.showShortToast(SelecteNotificePersonActivity.this, R.string.pleaseselectchild);
                    } else if (flag.equals("leader")) {
                        CommonTools.showShortToast(SelecteNotificePersonActivity.this, R.string.pleasechooseadean);
                    }
                } else {
                    Intent intent = new Intent(SelecteNotificePersonActivity.this, SendNotificationActivity.class);
                    // Ids and names line up by index, so the receiver can pair them.
                    intent.putStringArrayListExtra("child_ids", lsChilds);
                    intent.putStringArrayListExtra("child_names", childNames);
                    intent.putExtra("flag", flag);
                    startActivity(intent);
                }
            }
        });
        listChilds = (ListView) findViewById(R.id.lsChilds);
        datas = new ArrayList<HashMap<String, Object>>();
        lsChilds = new ArrayList<String>();
        childNames = new ArrayList<String>();
        flag = getIntent().getStringExtra("flag");
    }

    @Override
    protected void initEvents() {

    }

    /**
     * Picks the loader by flag: employees matching getHttpResponse2's conditions for teachers, the
     * grade-class query for children, and employees with emp_post "200501" for leaders.
     */
    @Override
    protected void initViews() {
        if (flag.equals("teacher")) {
            getHttpResponse2();
        } else if (flag.equals("child")) {
            getHttpResponse();
        } else if (flag.equals("leader")) {
            getHttpResponse3();
        }
    }

    public void onBackBtn(View v) {
        this.finish();
    }

    /**
     * Toggles the tapped row. The checkbox's current state decides whether the row's id and name
     * are removed from or appended to the selection lists, and the row's cbFlag string in the
     * adapter data is set to match.
     */
    ListChildsAdapter.OnItemClickClass onItemClickClass = new ListChildsAdapter.OnItemClickClass() {

        @Override
        public void OnItemClick(View v, int Position, CheckBox cb) {
            // Position indexes the field datas directly for the id and name, while cbFlag is
            // written through adpater.getDatas().
            String id = (String) datas.get(Position).get("id");
            String name = (String) datas.get(Position).get("name");
            if (cb.isChecked()) {
                cb.setChecked(false);
                // The name is removed at the id's index so both lists stay aligned.
                int idx = lsChilds.indexOf(id);
                // Example: with ids [a, b, c] and names [A, B, C], unticking b finds index 1 and
                // leaves [a, c] and [A, C]; an id not in the list leaves both lists unchanged.
                if (idx >= 0) {
                    lsChilds.remove(idx);
                    childNames.remove(idx);
                }
                // Any untick ends the all-selected state, so a later onSelectAll selects every row
                // again.
                isAllSelected = false;
                adpater.getDatas().get(Position).put("cbFlag", "false");
            } else {
                cb.setChecked(true);
                // Ticking appends, so the selection order follows the order of taps.
                lsChilds.add(id);
                childNames.add(name);
                adpater.getDatas().get(Position).put("cbFlag", "true");
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor while the activity is created, so
     * handleMessage runs on the main thread even when getHttpResponse2 and getHttpResponse3 send
     * from background threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            // arg1 1 carries an employee BindList in teacher or leader mode; a null obj shows the
            // no-teacher toast and builds no adapter.
            if (msg.arg1 == 1) {
                dismissLoadingDialog();

                if (msg.obj == null) {
                    CommonTools.showShortToast(SelecteNotificePersonActivity.this, R.string.noteacherfound);
                } else {
                    BindList mBindList = (BindList) msg.obj;

                    for (int i = 0; i < mBindList.size(); i++) {
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        item.put("id", mBindList.get(i).get("emp_id"));
                        item.put("name", mBindList.get(i).get("emp_name"));
                        item.put("sex", mBindList.get(i).get("emp_sex"));
                        item.put("url", mBindList.get(i).get("emp_img"));
                        // Employee rows have no family field of their own, so family repeats
                        // emp_id.
                        item.put("family", mBindList.get(i).get("emp_id"));
                        item.put("cbFlag", "false");
                        datas.add(item);
                    }

                    adpater = new ListChildsAdapter(SelecteNotificePersonActivity.this, onItemClickClass, SelecteNotificePersonActivity.this);
                    adpater.initData(datas);
                    listChilds.setAdapter(adpater);
                }
            }

            if (msg.arg1 == 2) {
                // arg1 2 carries the children response content as a JSON array string, which
                // fastjson parses into a list of maps.
                List<Map<String, Object>> childMsg = (List<Map<String, Object>>) JSON.parse((String) msg.obj);

                for (int i = 0; i < childMsg.size(); i++) {
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    item.put("id", childMsg.get(i).get("child_id"));
                    item.put("name", childMsg.get(i).get("child_name"));
                    item.put("sex", childMsg.get(i).get("child_sex"));
                    item.put("url", childMsg.get(i).get("child_img"));
                    item.put("family", childMsg.get(i).get("family_id"));
                    item.put("cbFlag", "false");
                    datas.add(item);
                }

                adpater = new ListChildsAdapter(SelecteNotificePersonActivity.this, onItemClickClass, SelecteNotificePersonActivity.this);
                adpater.initData(datas);
                listChilds.setAdapter(adpater);
            }

            // arg1 0 is posted by the employee tasks' onPostExecute when the query threw.
            if (msg.arg1 == 0) {
                dismissLoadingDialog();
                CommonTools.showShortToast(SelecteNotificePersonActivity.this, R.string.gettheteacherfailedpleasereaccess);
            }

        }
    };

    /**
     * Loads the children of the current grade class. With no network it only shows a toast. On
     * success the response content is posted as arg1 2; on failure the server's message is shown
     * directly and no handler message is sent.
     */
    public void getHttpResponse() {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            CommonTools.showShortToast(this, R.string.networkconnectionnotopen);
        } else {
            RequestParams params = new RequestParams();
            params.add("s_id", BaseApplication.getSessionId());
            params.add("gc_id", baseApplication.getGradeClass().getGcId());
            GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
                @Override
                public void onSuccess(PssGenericResponse response) {
                    Message msg = new Message();
                    msg.obj = response.getDataContent();
                    msg.arg1 = 2;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    CommonTools.showLongToast(SelecteNotificePersonActivity.this, errorMsg);
                }
            }, true);
            HttpClientUtil.asyncPost(PssUrlConstants.QUERYBYGCID, params, responseHandler);
        }

    }

    /**
     * Shows the loading dialog and loads teacher recipients on a background task. The query
     * excludes emp_state 2 and 3, applies dept_id != "null", and leaves out emp_post "200501" and
     * the current user.
     */
    public void getHttpResponse2() {

        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            dismissLoadingDialog();
            CommonTools.showShortToast(this, R.string.networkconnectionnotopen);
        } else {
            showLoadingDialog();
            putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
                              @Override
                              protected void onPreExecute() {
                                  super.onPreExecute();
                              }

                              @Override
                              protected Boolean doInBackground(Map<String, Object>... mps) {
                                  try {

                                      SqlConds mSqlConds = new SqlConds();
                                      mSqlConds.add("emp_state", "!=", "2");
                                      mSqlConds.add("emp_state", "!=", "3");
                                      mSqlConds.add("dept_id", "!=", "null");
                                      mSqlConds.add("emp_post", "!=", "200501");
                                      mSqlConds.add("id", "!=", baseApplication.getUserId_2()); // 排除自己
                                      BindList mBindList = Webservice.RetrieveBindList("Employee", mSqlConds);
                                      Message msg = new Message();
                                      msg.obj = mBindList;
                                      msg.arg1 = 1;
                                      // The result is posted from the background thread before
                                      // doInBackground returns true, so onPostExecute only has to
                                      // report failures.
                                      mHandler.sendMessage(msg);

                                  } catch (Exception e) {
                                      // Any exception from building the conditions or from the web
                                      // service call lands here, and onPostExecute then posts arg1
                                      // 0.
                                      return false;
                                  }
                                  return true;
                              }

                              @Override
                              protected void onPostExecute(Boolean result) {
                                  // Runs on the main thread after doInBackground. true means the
                                  // result message is already queued.
                                  if (!result) {
                                      Message msg = new Message();
                                      msg.arg1 = 0;// 加载失败
                                      mHandler.sendMessage(msg);
                                  }
                              }
                          }
                    , null);
        }
    }

    /**
     * Same flow as getHttpResponse2, but keeps only employees whose emp_post equals "200501" (the
     * post the teacher query excludes) and again leaves out the current user.
     */
    public void getHttpResponse3() {

        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            dismissLoadingDialog();
            CommonTools.showShortToast(this, R.string.networkconnectionnotopen);
        } else {
            showLoadingDialog();
            putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
                              @Override
                              protected void onPreExecute() {
                                  super.onPreExecute();
                              }

                              @Override
                              protected Boolean doInBackground(Map<String, Object>... mps) {
                                  try {

                                      SqlConds mSqlConds = new SqlConds();
                                      mSqlConds.add("emp_post", "=", "200501");
                                      mSqlConds.add("id", "!=", baseApplication.getUserId_2()); // 排除自己
                                      BindList mBindList = Webservice.RetrieveBindList("Employee", mSqlConds);
                                      Message msg = new Message();
                                      msg.obj = mBindList;
                                      msg.arg1 = 1;
                                      mHandler.sendMessage(msg);

                                  } catch (Exception e) {
                                      return false;
                                  }
                                  return true;
                              }

                              @Override
                              protected void onPostExecute(Boolean result) {
                                  if (!result) {
                                      Message msg = new Message();
                                      msg.arg1 = 0;// 加载失败
                                      mHandler.sendMessage(msg);
                                  }
                              }
                          }
                    , null);
        }
    }

    /**
     * Acts only when not already all selected. It sets isAllSelected even when allSelectDatas
     * finds no rows and only shows its toast.
     */
    public void onSelectAll(View v) {
        if(!isAllSelected)
        {
            allSelectDatas("true");
            isAllSelected=true;
        }
    }

    /**
     * Clears the selection if select-all is on or any row is ticked; with nothing selected it does
     * nothing.
     */
    public void onCancel(View v) {
        if(isAllSelected || !lsChilds.isEmpty())
        {
            allSelectDatas("false");
            isAllSelected=false;
        }
    }

    /**
     * The parameter flag shadows the field and is the cbFlag value written to every row; any value
     * other than "false" selects. Both lists are cleared first and, when selecting, refilled in
     * row order, so earlier taps leave no duplicates. Example: three rows with "true" give three
     * ids and names; "false" leaves both lists empty.
     */
    public void allSelectDatas(String flag) {
        if (adpater != null && adpater.getDatas() != null && adpater.getDatas().size() != 0) {

            ArrayList<HashMap<String, Object>> datas = adpater.getDatas();

            lsChilds.clear();
            childNames.clear();
            for (int i = 0; i < datas.size(); i++) {
                datas.get(i).put("cbFlag", flag);
                if(!flag.equals("false")) {
                    lsChilds.add((String) datas.get(i).get("id"));
                    childNames.add((String) datas.get(i).get("name"));
                }
            }
            // Redraws the rows so the checkboxes follow the new cbFlag values.
            adpater.notifyDataSetChanged();
        } else {
            // With no adapter yet or no rows, only a toast is shown and the selection lists keep
            // their contents.
            CommonTools.showShortToast(this, R.string.notallthedatacanbe);
        }
    }
}
