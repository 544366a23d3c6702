/*
 * Searches knowledge articles by label and title, then opens the chosen one. initViews reads tag
 * and builds two CommonAdapters over the shared lists labels and results. initEvents wires the
 * clicks and calls getLabels, which fills labels from KNOWLEDGELABEL. Label clicks toggle ids in
 * selectLabelIds, which the label adapter reads to pick each cell's background. onSearch posts the
 * title and the comma-joined ids; on success it replaces results and records searchTitle and
 * searchLabelIds together, and a result click hands those recorded criteria to the content page.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 育儿知识搜索（HealthInformationFragment 带 "tag" 打开）：列出这一类的知识标签，选标签和/或输入
 * 标题里的字后搜索，结果列在下面。点一条：weburl 类型用网页打开，其它打开内容页，内容页按结果里的
 * 位置（startpage）和同样的条件（type "1"、title、labelIds）取文章，"下一篇"也在这些结果里翻。
 */
public class KnowledgesearchActivity extends BaseActivity {

    private EditText etSearch;
    private GridView gvLabel;
    private ListView lvResult;
    private String tag;
    private List<Map<String, Object>> labels = new ArrayList<Map<String, Object>>();
    /**
     * Ids of the highlighted labels, in click order. A click adds an id only when removing it
     * found nothing, so clicks never add the same id twice.
     */
    private List<String> selectLabelIds = new ArrayList<String>();
    /**
     * Rows of the last successful search, replaced as a whole on each success. A row's index here
     * is the position the list view reports and the value sent as startpage.
     */
    private List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
    private CommonAdapter<Map<String, Object>> labelAdapter;
    private CommonAdapter<Map<String, Object>> resultAdapter;
    // 上次搜索的条件，打开文章时交给内容页
    private String searchTitle = "";
    private String searchLabelIds = "";

    public KnowledgesearchActivity() {
        super(R.layout.activity_knowledgesearch);
    }

    @Override
    protected void initViews() {
        // tag is sent with both the label request and the search, and is passed on to the content
        // page.
        tag = getIntent().getStringExtra("tag");
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.knowledgesearch);
        etSearch = (EditText) findViewById(R.id.etSearch);
        gvLabel = (GridView) findViewById(R.id.gvLabel);
        lvResult = (ListView) findViewById(R.id.lvResult);
        labelAdapter = new CommonAdapter<Map<String, Object>>(this, labels, R.layout.list_item_storylabel) {
            @Override
            public void convert(ViewHolder holder, Map<String, Object> label) {
                holder.setText(R.id.tvLabel, CommonTools.getStringByMap(label, "name"));
                // convert runs for each drawn cell, so the notifyDataSetChanged after a toggle is
                // what redraws the highlight.
                holder.getView(R.id.tvLabel).setBackgroundResource(selectLabelIds.contains(CommonTools.getStringByMap(label, "id"))
                        ? R.drawable.orange_bg : R.drawable.bt_public_normal);
            }
        };
        gvLabel.setAdapter(labelAdapter);
        resultAdapter = new CommonAdapter<Map<String, Object>>(this, results, R.layout.list_item_infomation) {
            @Override
            public void convert(ViewHolder holder, Map<String, Object> row) {
                holder.setText(R.id.topic_name, CommonTools.getStringByMap(row, "title"));
                String date = CommonTools.getStringByMap(row, "updateTime");
                // Only the first 10 characters are shown. A 19-character timestamp loses its time
                // part, and shorter strings are shown unchanged.
                holder.setText(R.id.tvDate, date.length() > 10 ? date.substring(0, 10) : date);
                holder.setText(R.id.tvreadnum, CommonTools.getIntegerByMap(row, "readnum") + StringUtils.getText(KnowledgesearchActivity.this, R.string.read));
                ImageView img = holder.getView(R.id.img_consult);
                // The default picture is set first. If a row view is reused, a row with an empty
                // img then does not keep an earlier row's picture.
                img.setImageResource(R.drawable.oneday_dailyother);
                if (!StringUtils.isEmpty(CommonTools.getStringByMap(row, "img"))) {
                    // The picture URL is the DOWNLOAD_IMG prefix followed by the row's img value.
                    imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + CommonTools.getStringByMap(row, "img"), img, options);
                }
            }
        };
        lvResult.setAdapter(resultAdapter);
    }

    @Override
    protected void initEvents() {
        gvLabel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String labelId = CommonTools.getStringByMap(labels.get(position), "id");
                // remove returns true when the id was selected, so one call both tests and
                // deselects. With [a] selected, tapping a gives [], and then tapping b gives [b].
                if (!selectLabelIds.remove(labelId)) {
                    selectLabelIds.add(labelId);
                }
                labelAdapter.notifyDataSetChanged();
            }
        });
        lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> row = results.get(position);
                Intent intent;
                // Only type "weburl" opens the web view with the row's weburl. Any other or
                // missing type goes to the content page.
                if ("weburl".equals(CommonTools.getStringByMap(row, "type"))) {
                    intent = new Intent(KnowledgesearchActivity.this, HealthInfomationContentWebViewActivity.class);
                    intent.putExtra("title", CommonTools.getStringByMap(row, "id"));
                    intent.putExtra("url", CommonTools.getStringByMap(row, "weburl"));
                } else {
                    intent = new Intent(KnowledgesearchActivity.this, HealthInfomationContentActivity.class);
                    // The row position becomes a string, so the third row sends "2". The content
                    // page fetches with the same title and labelIds, which match results because
                    // all three are set in the same success callback.
                    intent.putExtra("startpage", "" + position);
                    intent.putExtra("tag", tag);
                    intent.putExtra("cate_id", "");
                    intent.putExtra("type", "1");
                    intent.putExtra("title", searchTitle);
                    intent.putExtra("labelIds", searchLabelIds);
                }
                // Both branches send the row title as title_name.
                intent.putExtra("title_name", CommonTools.getStringByMap(row, "title"));
                startActivity(intent);
            }
        });
        // Labels are requested once, when the events are wired.
        getLabels();
    }

    /** 这一类（tag）的知识标签 */
    public void getLabels() {
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("tag", tag);
        HttpClientUtil.asyncPost(PssUrlConstants.KNOWLEDGELABEL, params, new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                // A null array from empty data leaves labels empty. Clearing first means a
                // repeated call does not duplicate labels. fastjson's JSONObject is a Map, so each
                // object goes straight into labels.
                JSONArray array = JSON.parseArray(response.getDataContent());
                labels.clear();
                for (int i = 0; array != null && i < array.size(); i++) {
                    labels.add(array.getJSONObject(i));
                }
                labelAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // On failure the earlier labels stay in place.
                CommonTools.showShortToast(KnowledgesearchActivity.this, errorMsg);
            }
        }));
    }

    /** 搜索按钮：选中的标签和输入的字至少有一样 */
    public void onSearch(View v) {
        // The title is trimmed, so input made only of spaces counts as empty.
        final String title = etSearch.getText().toString().trim();
        if (StringUtils.isEmpty(title) && selectLabelIds.isEmpty()) {
            CommonTools.showShortToast(this, R.string.keyword);
            return;
        }
        // Ids are joined with commas, so ["3","7"] becomes "3,7". A title-only search sends
        // labelIds as "".
        final String labelIds = TextUtils.join(",", selectLabelIds);
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("tag", tag);
        params.add("title", title);
        params.add("labelIds", labelIds);
        HttpClientUtil.asyncPost(PssUrlConstants.QUERYKNOWLEDGEBYLABELANDTITLE, params, new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                JSONArray array = JSON.parseObject(response.getDataContent()).getJSONArray("content");
                // The criteria are saved only on success, so after a failed search the saved
                // criteria still match the rows on screen.
                searchTitle = title;
                searchLabelIds = labelIds;
                results.clear();
                for (int i = 0; i < array.size(); i++) {
                    results.add(array.getJSONObject(i));
                }
                resultAdapter.notifyDataSetChanged();
                // The list is cleared before this check, so an empty reply shows an empty list
                // plus the toast.
                if (results.isEmpty()) {
                    CommonTools.showShortToast(KnowledgesearchActivity.this, R.string.didnotfindwhatyouwant);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                CommonTools.showShortToast(KnowledgesearchActivity.this, errorMsg);
            }
        }, true));
    }

    public void onBackBtn(View view) {
        finish();
    }
}
