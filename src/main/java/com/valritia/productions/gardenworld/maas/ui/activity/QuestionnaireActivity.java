/*
 * Shows a single-choice questionnaire loaded from the server and posts the chosen answers back.
 * initEvents calls getQuestionnaire, which parses a list of questionnaires, keeps only the first
 * one and points the shared `themes` field at its questions. The inner adapter reads `themes` on
 * every call, so each question becomes an always-expanded group and each option becomes a child
 * row with a checkbox. Tapping a child sets that option's flag and clears the others in the group.
 * The submit button gathers one flagged option per question into QuEntity objects and posts them
 * with the first questionnaire's id.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.QuEntity;
import com.valritia.productions.gardenworld.maas.entity.QuestionnaireEntity;
import com.valritia.productions.gardenworld.maas.entity.QuestionnaireTopEntity;
import com.valritia.productions.gardenworld.maas.entity.QuestionnaireTopEntityThree;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireActivity extends BaseActivity {
    private ExpandableListView expandableListView;

    private TextView tvTitle;

    private TextView btn_qu;
   private TextView content_tv;
    private List<QuestionnaireEntity> list = new ArrayList<>();
    /**
     * Built when the field is initialised, before any data exists; it holds no copy of the data
     * and reads `themes` at call time, so reassigning `themes` later is seen on the next refresh.
     */
    private BaseExpandableListAdapter adapter = new MyExpandableListView();

    private List<QuestionnaireTopEntity> themes = new ArrayList<>();

    private List<QuestionnaireTopEntityThree> options = new ArrayList<>();

    public QuestionnaireActivity() {
        super(R.layout.activity_questionnaire);
    }

    @Override
    protected void initViews() {
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.questionnaire));
        btn_qu = (TextView) findViewById(R.id.btn_qu);
        content_tv = (TextView) findViewById(R.id.content_tv);

        // Removing the indicator hides the expand arrow; the group click listener below returns
        // true to consume group taps, so groups stay expanded as set in onSuccess.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Sets the tapped option and clears every other option of the same question,
                // giving radio-button behaviour: tapping index 1 of four options leaves the flags
                // false, true, false, false.
                themes.get(groupPosition).getOptions().get(childPosition).setFlag(true);
                for(int i=0;i<themes.get(groupPosition).getOptions().size();i++){
                    if(i!=childPosition){
                        themes.get(groupPosition).getOptions().get(i).setFlag(false);
                    }
                }
                // Checkbox state comes only from each option's flag in getChildView, so a redraw
                // is needed for the new selection to appear.
                adapter.notifyDataSetChanged();
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });
        btn_qu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getQuestionnaireAdd();
            }
        });

    }

    @Override
    protected void initEvents() {
        getQuestionnaire();
    }

    public void getQuestionnaire() {
        RequestParams params = new RequestParams();
        params.add("client", "maas");
        params.add("sid", BaseApplication.getSessionId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse commonResponses) {
                List<QuestionnaireEntity> parsed = JSONArray.parseArray(commonResponses.getDataContent(), QuestionnaireEntity.class);
                // On a null or empty result the method returns without attaching the adapter, so
                // the list stays blank and the earlier `list` and `themes` are kept.
                if (parsed == null || parsed.isEmpty()) {
                    return;
                }
                list = parsed;
                // Only the first questionnaire is shown and answered; later entries in the
                // response are ignored.
                themes = list.get(0).getTheme();
                content_tv.setText(list.get(0).getContent());
                for (int i = 0; i < list.get(0).getTheme().size(); i++) {
                    options = list.get(0).getTheme().get(i).getOptions();
                }
                // The adapter is attached only after data arrives, then every group is expanded
                // because taps on group headers cannot expand them.
                expandableListView.setAdapter(adapter);
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    expandableListView.expandGroup(i);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ToastUtil.showShortToast(QuestionnaireActivity.this, errorMsg);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.QUESTIONNAIREACTIVITY, params, responseHandler);
    }


    public void getQuestionnaireAdd() {
        List<QuEntity> quEntities = new ArrayList<>();
        // Collects every flagged option; the click handler leaves at most one flag per question,
        // so this yields at most one entry per question.
        for (int i = 0; i < themes.size(); i++) {
            for(int j=0;j<themes.get(i).getOptions().size();j++){
                if(themes.get(i).getOptions().get(j).isFlag()){
                    quEntities.add(new QuEntity(themes.get(i).getId(),themes.get(i).getOptions().get(j).getName()));
                }
            }
        }
        // Equal counts mean every question has an answer: with 3 questions and 2 answered, 2 != 3
        // and the toast is shown. Before any data loads, both counts are 0, so only the
        // `list.isEmpty()` check stops the `list.get(0)` call below.
        if(quEntities.size()!=themes.size() || list.isEmpty()){
            ToastUtil.showShortToast(this,"答完所有题目才能提交");
            return;
        }
      // The answers are sent as one JSON array string, each element pairing a question id with the
      // chosen option's name.
      String theme =JSONObject.toJSONString(quEntities);
        RequestParams params = new RequestParams();
        params.add("client", "maas");
        params.add("sid", BaseApplication.getSessionId());
        // Uses the same first questionnaire whose questions were displayed.
        params.add("infoid", list.get(0).getId());
        params.add("themes", theme);

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse commonResponses) {
                ToastUtil.showShortToast(QuestionnaireActivity.this, getResources().getString(R.string.submitsuccess));
                // The screen closes only after the server accepts the submission; on failure the
                // user stays with the answers still selected.
                finish();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ToastUtil.showShortToast(QuestionnaireActivity.this, errorMsg);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.QUESTIONNAIREOK, params, responseHandler);
    }

    public void onBackBtn(View view) {
        finish();
    }

    /**
     * Maps `themes` directly: each question is a group and its options are the children.
     */
    class MyExpandableListView extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return themes.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return themes.get(groupPosition).getOptions().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return themes.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return themes.get(groupPosition).getOptions().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are only the child position, so children at the same position in different
            // groups share an id.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new row is inflated only when the list has no recycled view to reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_questionnair_tg, null);
            }
            final TextView tvGroup = (TextView) convertView.findViewById(R.id.tv_tg);
            tvGroup.setText(themes.get(groupPosition).getName());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_questionnair_xx, null);
            }
            TextView tvGroup = (TextView) convertView.findViewById(R.id.tv_xx);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.id_checkbox);
            tvGroup.setText(themes.get(groupPosition).getOptions().get(childPosition).getName());
            // Set on every bind so that a recycled row never keeps the checkbox state of the
            // option it last showed.
            checkBox.setChecked(themes.get(groupPosition).getOptions().get(childPosition).isFlag());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable or the child click listener that records answers would
            // not fire.
            return true;
        }
    }

}
