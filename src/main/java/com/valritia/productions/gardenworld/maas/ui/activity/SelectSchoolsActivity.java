/*
 * Lets the user search schools by name and returns the chosen one's name and ouid to the caller.
 * initViews wires the clear icon and the result list, and initEvents attaches a TextWatcher that
 * drives the search. searchSchools posts each keyword asynchronously to
 * PssUrlConstants.SELECTSCHOOL. Its success callback rebuilds list and the adapter, and a row tap
 * sends the result back and finishes.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.SelectSchoolEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/***
 * 选择园所
 * 
 */
public class SelectSchoolsActivity extends BaseActivity {
	private TextView tvtitle;
	private EditText search_et_input;
	private ImageView search_iv_delete;
	private ListView select_list;
	private CommonAdapter<SelectSchoolEntity> adapter;
	/**
	 * Replaced by each accepted response; row clicks index into it, so it must stay the list the
	 * current adapter shows.
	 */
	private List<SelectSchoolEntity> list = new ArrayList<SelectSchoolEntity>();

	public void onBackBtn(View v) {
		finish();
	}

	public SelectSchoolsActivity() {
		super(R.layout.activity_selectschools);
	}

	@Override
	protected void initViews() {
		tvtitle = (TextView) findViewById(R.id.tvTitle);
		tvtitle.setText(R.string.selectschool);
		search_et_input = (EditText) findViewById(R.id.search_et_input);
		search_iv_delete = (ImageView) findViewById(R.id.search_iv_delete);
		select_list = (ListView) findViewById(R.id.select_list);

		search_iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which hides both this icon and the result
				// list.
				search_et_input.setText("");
			}
		});
		select_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
					long id) {
				// setText fires afterTextChanged, which makes the list visible and sends another
				// search, so the list has to be hidden after this call and not before.
				search_et_input.setText(list.get(pos).getName());
				select_list.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.putExtra("name", list.get(pos).getName());
				intent.putExtra("ouid", list.get(pos).getOuid());
				// The result code is 1, not RESULT_OK, so the caller must check for 1.
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		search_et_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				// The clear icon is visible only while the field holds text.
				if ("".equals(text.toString())) {
					search_iv_delete.setVisibility(View.GONE);
				} else {
					search_iv_delete.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Empty text hides the list and sends no request. Every non-empty edit sends a new
				// request, and only a response for the text still in the field fills the list.
				if ("".equals(editable.toString())) {
					select_list.setVisibility(View.GONE);
				} else {
					select_list.setVisibility(View.VISIBLE);
					searchSchools(editable.toString());
				}
			}
		});
	}

	/**
	 * 获取选择园所
	 * 
	 * @param key 园所名称关键字
	 */
	public void searchSchools(final String key) {
		RequestParams params = new RequestParams();
		// Only the name keyword carries a value; state is fixed at "0" and the paging and address
		// keys are sent empty.
		params.add("state", "0");
		params.add("addrid", "");
		params.add("count", "");
		params.add("startpage", "");
		params.add("name", key);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse response) {
						// Drops stale replies: typing "ab" sends "a" and then "ab", and a late
						// reply for "a" no longer matches the field and is ignored.
						if (!key.equals(search_et_input.getText().toString())) {
							return;
						}
						list.clear();
						list = JSONArray.parseArray(response.getDataContent(),
								SelectSchoolEntity.class);
						adapter = new CommonAdapter<SelectSchoolEntity>(
								SelectSchoolsActivity.this, list,
								R.layout.item_select_school) {
							@Override
							public void convert(ViewHolder helper,
									SelectSchoolEntity item) {
								helper.setText(R.id.item_select, item.getName());
							}
						};
						select_list.setAdapter(adapter);
					}

					@Override
					public void onFailure(String code, String msg) {
						// On failure the server's message is shown as a long toast and the current
						// list is left unchanged.
						CommonTools.showLongToast(SelectSchoolsActivity.this,
								msg);
					}

				}, false);
		HttpClientUtil.asyncPost(PssUrlConstants.SELECTSCHOOL, params,
				responseHandler);
	}
}
