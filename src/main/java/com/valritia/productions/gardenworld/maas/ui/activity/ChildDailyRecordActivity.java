/*
 * Shows and saves one day's evaluation for one or more children. initViews reads the intent, works
 * out today's date and starts QueryDailyRecordTempResult. That query fetches categories,
 * questions, options and saved answers for the first child in childIdList, then nests the
 * questions under their categories in allCateQuestion. CommentCateAdapter shows categories as
 * groups and each question as a row of radio buttons built from its options. Choosing an option,
 * or saving non-empty free text, goes through EditListInstance into listInstance, which onSaveBtn
 * sends with childIdList. GetInstanceItemBycateNamequesName sets the shared instanceIndex, and
 * EditListInstance reads it right after.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.JsonUtil;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("SimpleDateFormat")
public class ChildDailyRecordActivity extends BaseActivity {

	private Button btnOk;
	private TextView tvTitle;


	/**
	 * Categories from the "cate" entry; each item's "id" links it to its questions and its "name"
	 * is the group title.
	 */
	private BindList listCate = new BindList();
	/**
	 * One list per category, in listCate order, holding that category's questions;
	 * getChildrenCount and getChild index into it, so it must stay aligned with listCate.
	 */
	private List<BindList> allCateQuestion=new ArrayList<BindList>();
	private BindList listQuestion = new BindList();
	private BindList listOptions = new BindList();
	/**
	 * Answer records for the day, matched by category name plus question name; starts with the
	 * stored answers and collects new or changed ones until saved.
	 */
	private BindList listInstance = new BindList();

	/**
	 * Reply of service 1102, written in doInBackground and read in onPostExecute; stays null when
	 * the request fails.
	 */
	private BindItem listTempResult;
	private CommentCateAdapter cateAdapter = new CommentCateAdapter();
	
	/**
	 * Child id stamped on new answer records; QueryDailyRecordTempResult sets it to the first
	 * entry of childIdList.
	 */
	private String childId="";
	private String gcId="";
	private String currentDate="";

	private ExpandableListView listview_comment;
	private EditText content;
	/**
	 * Position in listInstance of the last record found by GetInstanceItemBycateNamequesName, or
	 * -1 when none is pending.
	 */
	private Integer instanceIndex=-1;

	/**
	 * Children the evaluation applies to; in edit mode it comes from the caller, otherwise it
	 * holds only the "childid" extra.
	 */
	private ArrayList<String> childIdList=new ArrayList<>();
	public ChildDailyRecordActivity() {
		super(R.layout.activity_childdailyrecord);
	}

	public void onBackBtn(View view) {
		finish();
	}

	@Override
	protected void initViews() {

		content=(EditText) findViewById(R.id.content);
		btnOk = (Button) findViewById(R.id.btnOk);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(StringUtils.getText(this, R.string.dayevaluation));
		TextPaint tp = tvTitle.getPaint();
		tp.setFakeBoldText(true);
		baseApplication=(BaseApplication) getApplication();

		Intent intent = getIntent();
		gcId = intent.getStringExtra("gcid");
		// Edit mode, the default when the extra is absent, shows the save button and uses the
		// caller's chosen children; view mode hides the button and uses one child.
		boolean isEditChild = intent.getBooleanExtra("isEditChild",true);
		if (isEditChild) {
			btnOk.setVisibility(View.VISIBLE);
			childIdList = intent.getStringArrayListExtra("childIdChooseList");

		}else {
			btnOk.setVisibility(View.INVISIBLE);
			childId = intent.getStringExtra("childid");
			childIdList.add(childId);

		}
		Calendar c = Calendar.getInstance();
		 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Taken once when the screen opens, so the query and every record made while it stays open
		// carry the same day.
		currentDate = dateFormat.format(c.getTime());

		listview_comment = (ExpandableListView) findViewById(R.id.listview_comment);
		listview_comment.setGroupIndicator(null);
		listview_comment.setCacheColorHint(0);



		// The request runs asynchronously, so the adapter set below starts with empty lists and is
		// refreshed in onPostExecute.
		QueryDailyRecordTempResult();



		listview_comment.setAdapter(cateAdapter);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveBtn();
			}
		});
	}
	
	private void QueryDailyRecordTempResult()
	{
		Map<String, Object> condition = new HashMap<String, Object>();
		// Only the first child's saved answers are loaded, even when several children are being
		// evaluated.
		childId = childIdList.get(0);
		condition.put("childid", childId);
		condition.put("day",currentDate);
		this.putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected void onPreExecute()
			{
				showLoadingDialog(null);
				super.onPreExecute();
			}
			@Override
			protected Boolean doInBackground(Map<String, Object>... parmas)
			{
				if(parmas!=null&&parmas.length>0)
				{
					Map<String,Object> condition=parmas[0];
					try {
						// 请求远程服务
						WebserviceResponse response = Webservice.request("1102", condition);
						if(response==null) return false;
						listTempResult = JsonUtil.parseObject(Base64Util.decode(response.getDataContent()), BindItem.class);
					} catch (Exception ex) {
						return false;
					}

					return true;
				}
				return false;
			}
			@Override
			protected void onPostExecute(Boolean result)
			{
				dismissLoadingDialog();
				super.onPostExecute(result);

				if(listTempResult!=null){
					// An entry that prints as "{}" means no data, and the matching list keeps its
					// empty default.
					if(!listTempResult.get("cate").toString().equals("{}"))
					{
						listCate = JsonUtil.parseObject(listTempResult.get("cate").toString(), BindList.class);
					}

					if(!listTempResult.get("question").toString().equals("{}"))
					{
						listQuestion = JsonUtil.parseObject(listTempResult.get("question").toString(), BindList.class);
					}

					if(!listTempResult.get("options").toString().equals("{}"))
					{
						listOptions = JsonUtil.parseObject(listTempResult.get("options").toString(), BindList.class);
					}
					if(!listTempResult.get("instance").toString().equals("{}"))
					{
						listInstance = JsonUtil.parseObject(listTempResult.get("instance").toString(), BindList.class);
					}

					// Nests questions under categories by matching a question's "cateid" to a
					// category's "id". For example, categories 1 and 2 with questions q1 (cateid
					// 1), q2 (cateid 2) and q3 (cateid 1) give allCateQuestion [[q1, q3], [q2]]; a
					// category with no questions gets an empty list, so its group still shows.
					for(int i=0;i<listCate.size();i++){
						BindItem cateItem=listCate.get(i);
						String caName=cateItem.get("name").toString();
						BindList childItemList=new BindList();
						for(int j=0;j<listQuestion.size();j++) {
							BindItem questionItem = listQuestion.get(j);
							String questionName=questionItem.get("name").toString();
							String questcateid=questionItem.get("cateid").toString();
							String cateid = cateItem.get("id").toString();
							String seletOpitons="";
							if(cateid.equals(questcateid)){
								// 根据问题找出所有选项
								BindList childList=new BindList();
								for(int a=0;a<listOptions.size();a++){
									BindItem optionItem=listOptions.get(a);
									String questionid=questionItem.get("id").toString();
									String opitonquestionid=optionItem.get("questionid").toString();
									if(questionid.equals(opitonquestionid)){
										childList.add(optionItem);
									}
								}
								// The question's options are those whose "questionid" equals its
								// "id", kept in reply order; getChildView builds one radio button
								// per entry.
								questionItem.put("options",childList);
								// 根据问题找出已经选择的答案
								if (listInstance.size()>0) {
									BindItem item= GetInstanceItemBycateNamequesName(caName,questionName);
									if (item!=null) {
										seletOpitons = item.get("optionsname").toString();
									}

								}
								// Empty string when no saved record matches this category and
								// question name.
								questionItem.put("selectedoption",	 seletOpitons);
								childItemList.add(questionItem);
							}
						}

						allCateQuestion.add(childItemList);
					}

					//获取综合评语
					for (BindItem instanceOne:listInstance)
					{
						// The free-text evaluation is stored as an ordinary record with catename
						// "ComprehensiveEvaluation"; the first such record fills the text box.
						if (instanceOne.get("catename").toString().equals("ComprehensiveEvaluation")) {
							content.setText(instanceOne.get("optionsname").toString() );
							break;
						}
					}


				}else{
					CommonTools.showShortToast(ChildDailyRecordActivity.this,R.string.failedtogetdata);
				}



				// Runs after failure too; the lists are then still empty and no groups are shown.
				cateAdapter.notifyDataSetChanged();
			}
		}, condition);
	}

	public void onSaveBtn() {
		String evaluation=	content.getText().toString();
		// An empty text box leaves any stored evaluation record as it is instead of clearing it.
		if (!evaluation.equals("")) {
			EditListInstance("ComprehensiveEvaluation","ComprehensiveEvaluation",evaluation);
		}

		// With nothing answered and no text, no request is sent and the user is asked to select
		// data.
		if (listInstance.size()>0)
		{
			Map<String,Object> condition=new HashMap<String, Object>();
			// The records, stamped with the first child's id, are sent together with the whole
			// childIdList.
			condition.put("childs",childIdList);
			condition.put("data", listInstance);
			condition.put("gcid",gcId);

			this.putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
				@Override
				protected void onPreExecute()
				{
					showLoadingDialog(null);
					super.onPreExecute();
				}
				@Override
				protected Boolean doInBackground(Map<String, Object>... parmas)
				{
					int success=0;
					if(parmas!=null&&parmas.length>0)
					{
						Map<String,Object> condition=parmas[0];
						try {
							// 请求远程服务
							WebserviceResponse response = Webservice.request("1103", condition);
							// Success means the reply object is the integer 1; a null response, a
							// non-integer value or any other exception counts as failure.
							success=(Integer) response.getConcreteDataObject();
						} catch (Exception ex) {
							return false;
						}
						if(success==1){
							return true;
						}
					}
					return false;
				}
				@Override
				protected void onPostExecute(Boolean result)
				{
					dismissLoadingDialog();
					super.onPostExecute(result);
					if (result) {
						CommonTools.showShortToast(ChildDailyRecordActivity.this,R.string.savesuccess);
						Intent it=new Intent();
						// The caller gets back the list of evaluated children along with
						// RESULT_OK.
						it.putStringArrayListExtra("childIdList",childIdList);
						setResult(Activity.RESULT_OK,it);
						finish();
					}else{
						CommonTools.showShortToast(ChildDailyRecordActivity.this,R.string.savefailed);
					}

				}
			}, condition);


		}else{

			CommonTools.showShortToast(this, R.string.pleaseselectdataandsave);
		}

	}



//评价类别
	public class CommentCateAdapter extends BaseExpandableListAdapter {

		/**
		 * Groups are listCate entries and children are the matching allCateQuestion lists, so both
		 * are filled together before notifyDataSetChanged.
		 */
		@Override
		public int getGroupCount() {

			return listCate.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listCate.get(groupPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return allCateQuestion.get(groupPosition).size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return allCateQuestion.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A new view is inflated on every call, without reusing convertView.
			View view = View.inflate(ChildDailyRecordActivity.this, R.layout.activity_list_childdailyrecord_item, null);

			if(getGroupCount()<=0)
			{
				return view;
			}
			TextView catename=(TextView) view.findViewById(R.id.comment_catename);
			catename.setText(((BindItem) getGroup(groupPosition)).get("name").toString());
			// Expanding each group as it is drawn keeps every category open, so its questions are
			// always visible.
			listview_comment.expandGroup(groupPosition);
			return view;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
			View view = View.inflate(ChildDailyRecordActivity.this, R.layout.activity_list_childdailyrecord_item_item, null);

			if(getChildrenCount(groupPosition)<=0)
			{
				return view;
			}
			final String caname=((BindItem) getGroup(groupPosition)).get("name").toString();
			final String qename=((BindItem) getChild(groupPosition,childPosition)).get("name").toString();
			// The answer is looked up in listInstance by names, not read from "selectedoption", so
			// choices made since loading are shown when rows are rebuilt.
			BindItem item= GetInstanceItemBycateNamequesName(caname,qename);
			String selectedoption="";
			if (item!=null) {
				 selectedoption = item.get("optionsname").toString();
			}

			TextView quesname=(TextView) view.findViewById(R.id.comment_questionname);
			quesname.setText(qename);
			RadioGroup op=(RadioGroup) view.findViewById(R.id.optionsGroup);
			op.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int view_id =group.getCheckedRadioButtonId();
					// The buttons are created without ids; RadioGroup gives each added child a
					// generated id, which is what the checked id refers to here.
					RadioButton rb = (RadioButton) findViewById(view_id);
					if (rb == null) {
						return;
					}
					// The names are taken from this row's category and question, since either
					// name may itself contain "_".
					EditListInstance(caname,qename,rb.getText().toString());
				}
			});
			BindList optionsList=(BindList) ((BindItem) getChild(groupPosition,childPosition)).get("options");

			int checkindex=-1;
			for(int i=0;i<optionsList.size();i++){
				RadioButton RB1 = new RadioButton(ChildDailyRecordActivity.this);// 创建RadioButton对象

				RB1.setText(optionsList.get(i).get("name").toString());
				RB1.setTag(caname+"_"+qename);
				op.addView(RB1);
				// Matching is by option text, so if two options share a name the last one is
				// checked.
				if (selectedoption.equals(RB1.getText().toString())) {
					checkindex=i;
				}
			}
			if (checkindex>=0) {
				RadioButton checkedOption=	(RadioButton)	op.getChildAt(checkindex);
				// The listener is already attached, so this call fires it and writes the same
				// option back through EditListInstance, marking an existing record Modify.
				op.check(	checkedOption.getId());
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows themselves are not selectable; input happens only through the radio buttons
			// inside them.
			return false;
		}

	}


	@Override
	protected void initEvents() {
	}


	/**
	 * Updates the record for the given category and question names, or appends a new one marked
	 * New with a random id, the first child's id, gcId and today's date.
	 */
	private void EditListInstance(String caname,String questionName,String optionsname)
	{
		BindItem editItem =GetInstanceItemBycateNamequesName(caname,questionName);
		if (editItem!=null) {
			//存在
			editItem.put("optionsname",optionsname);
			editItem.setStatus(StatusType.Modify);
			// Relies on the lookup just above having set instanceIndex to the found record's
			// position; it is reset to -1 afterwards.
			listInstance.set(instanceIndex,editItem);
			instanceIndex=-1;
		}else{
			//不存在
			BindItem edititem=new BindItem();
			edititem.put("id", UUID.randomUUID().toString());
			edititem.put("catename",caname );
			edititem.put("questionname", questionName);
			edititem.put("optionsname",optionsname );
			edititem.put("childid", childId);
			edititem.put("gcid", gcId);
			edititem.put("day",currentDate);
			edititem.setStatus(StatusType.New);
			listInstance.add(edititem);
		}
	}

	/**
	 * Linear search for the first record whose "catename" and "questionname" both equal the
	 * arguments; returns null if none, and on a match also stores its position in instanceIndex.
	 */
	private BindItem GetInstanceItemBycateNamequesName(String caname,String quesname)
	{
		BindItem editItem=null ;
		for(int d=0;d<listInstance.size();d++)
		{
			BindItem dbitem= listInstance.get(d);
			String catename=		dbitem.get("catename").toString();
			String questionname=		dbitem.get("questionname").toString();
			if (catename.equals(caname)&&questionname.equals(quesname)) {
				editItem =dbitem;
				instanceIndex=d;
				break;
			}
		}
		return editItem;
	}



}
