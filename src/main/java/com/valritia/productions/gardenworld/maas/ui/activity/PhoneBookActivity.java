/*
 * Shows the children of the current grade class as an expandable list whose rows open to list each
 * child's family members, and places a call when a member is tapped. The child list is fetched
 * once in the background into childlist. childfmlist keeps one slot per child, which stays null
 * until that child's family is fetched on a tap. GroupPosition and sign link the tap handlers to
 * the family fetch and to the open group, and the inner adapter reads both lists to build the
 * rows.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneBookActivity extends BaseActivity{
    private ExpandableListView listview;
    private TextView tvTitle;
    private PhoneBookAdapter phonebookAdapter=new PhoneBookAdapter();
    /**
     * Group rows, one BindItem per child with child_id, child_name and family_id, replaced as a
     * whole when the class fetch completes.
     */
    BindList childlist=new BindList();
    BindList fmlist=new BindList();
    /**
     * Parallel to childlist by index: slot i holds child i's copied family list, or null when it
     * has not been fetched yet or its fetch failed.
     */
    List<BindList> childfmlist=new ArrayList<BindList>();
    /**
     * The group that the next family fetch result is stored into. It is read when the fetch
     * starts, not when it completes.
     */
    int GroupPosition = -1;//点击父级时获取的Position
    /**
     * Position of the group opened by the last tap, or -1 when none is open; a second tap on that
     * group collapses it instead of reopening it.
     */
    private int sign=-1; //记录点击的位置position标志
    public PhoneBookActivity(){
        super(R.layout.activity_phonebook);
    }
    @Override
    protected void initViews() {
        //标题
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.maillist);
        tvTitle.getPaint().setFakeBoldText(true);
        // Assigned before getHttpResponse, which reads the grade class id from it to build the
        // query.
        baseApplication = (BaseApplication) getApplication();
        listview=(ExpandableListView) findViewById(R.id.listviewatt);
        // The stock arrow is removed because getGroupView draws its own open and closed icon.
        listview.setGroupIndicator(null);
        listview.setCacheColorHint(0);
        //加载班级孩子列表
        getHttpResponse();
        listview.setAdapter(phonebookAdapter);
        //折叠其他
        listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every group but the one just expanded, which also covers expansions
                // not made through the click handler below.
                for (int i = 0, len = phonebookAdapter.getGroupCount(); i < len; i++) {
                    if (groupPosition!=i){
                        listview.collapseGroup(i);
                    }
                }
            }
        });
        //点击父级孩子时加载子集家长数据
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                GroupPosition = groupPosition;
                // Tapping the open group again collapses it, and returning true below stops the
                // list's own toggle from reopening it.
                if (sign==groupPosition){
                    listview.collapseGroup(sign);
                    sign=-1;
                }else{
                    // Family members are fetched only on a first tap or after an earlier failed
                    // fetch; a loaded slot is reused.
                    if (phonebookAdapter.getChilds(groupPosition)==null ){
                        GroupPosition=groupPosition;
                        BindItem childitem = (BindItem) phonebookAdapter.getGroup(groupPosition);
                        if (childitem.containsKey("child_id")&&childitem.get("child_id")!=null){
                            // GroupPosition was set just above, so the task built here records
                            // this group as its target.
                            getChildFamilyMember(((BindItem) phonebookAdapter.getGroup(groupPosition)).get("child_id").toString());

                        }else{
                            CommonTools.showShortToast(PhoneBookActivity.this, R.string.thestudenthasnofamilymemberinformation);
                            // Returning false hands the tap to the list's default handling, and
                            // the group keeps no rows under it.
                            return false;
                        }

                    }
                    if (sign!=-1){
                        listview.collapseGroup(sign);
                    }
                    // The group opens at once, with no rows while a fetch is running; the notify
                    // in that fetch's onPostExecute fills it in.
                    listview.expandGroup(groupPosition);
                    listview.setSelectedGroup(groupPosition);
                    sign=groupPosition;
                    phonebookAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        //点击子集时拨打电话联系家长
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                TextView phone = (TextView) v.findViewById(R.id.phone);
                // The number is read back from the row's phone text view, which getChildView sets
                // only when cf_telephone is present.
                if (StringUtils.isEmpty(phone.getText().toString())){
                    CommonTools.showShortToast(PhoneBookActivity.this, R.string.theparentsdidnotsetasidethephone);
                }else{
                    // ACTION_CALL places the call directly instead of opening the dialer, and it
                    // needs the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.getText().toString()));
                    startActivity(intent);
                }

                return true;
            }
        });
    }

    /**
     *  http获取班级孩子数据
     */
    public void getHttpResponse(){
        SqlConds query = new SqlConds();
        // Limits the children to the current grade class and to child_state 1.
        query.add("gc_id", baseApplication.getGradeClass().getGcId());
        query.add("child_state","1");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("query", query);
        AsyncTask<Map<String, Object>, Integer, Boolean> task = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            private BindList loaded = new BindList();

            @Override
            protected void onPreExecute() {
                showLoadingDialog(null);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {

                // Returns true only when the web service call finished without throwing.
                if (params != null && params.length > 0) {

                    if (params != null && params.length > 0) {

                        // 班级孩子信息
                        SqlConds query = (SqlConds) params[0].get("query");
                        query.add("child_state", 1);
                        try {

                            // Requests the child_id, child_name and family_id columns of Child
                            // rows that match the query; an exception leaves loaded as the empty
                            // list it started as.
                            loaded = Webservice.RetrieveBindList("Child", "child_id,child_name,family_id", query);
                        } catch (Exception e) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                    return true;
                } else {
                    return false;
                }

            }

            @Override
            protected void onPostExecute(Boolean result) {
                dismissLoadingDialog();
                super.onPostExecute(result);
                // Assigned whatever the result, so after a failure the list shows no groups.
                childlist = loaded;
                // One null slot is appended per child so that getChilds and addChild can index
                // childfmlist by group position; with 3 children, slots 0 to 2 stay null until
                // each child is tapped.
                for (int i = 0; i < childlist.size(); i++) {
                    childfmlist.add(i,null);
                }
                phonebookAdapter.notifyDataSetChanged();
            }
        };
        putAsyncTask(task, params);

    }
    /**
     *  http获取子集数据
     */
    private void getChildFamilyMember(String childid){
        SqlConds query = new SqlConds();
        query.add("child_id", childid);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("query", query);
        AsyncTask<Map<String, Object>, Integer, Boolean> task = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            // Copied when the task is built, so a later tap that changes GroupPosition before this
            // fetch ends does not move the result to another group.
            private final int position = GroupPosition;
            private BindList members = new BindList();

            @Override
            protected void onPreExecute() {
                showLoadingDialog(null);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {

                if (params != null && params.length > 0) {

                    if (params != null && params.length > 0) {

                        SqlConds query = (SqlConds) params[0].get("query");
                        try {

                            // On failure nothing is stored, so the slot stays null and the
                            // family is fetched again on the next tap.
                            members = Webservice.RetrieveBindList("FamilyMember", "cf_relationship_name,fm_name,cf_telephone", query);
                        } catch (Exception e) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dismissLoadingDialog();
                super.onPostExecute(result);
                // Stores the result under the group that was tapped when this fetch started.
                if (result) {
                    phonebookAdapter.addChild(members,position);
                }
                // Notified even on failure so that the open group redraws, still with zero rows.
                phonebookAdapter.notifyDataSetChanged();
            }
        };
        putAsyncTask(task, params);
    }
    @Override
    protected void initEvents() {
    }

    /**
     *  显示Child和孩子家长信息的适配器
     */

    private class PhoneBookAdapter extends BaseExpandableListAdapter{
        /**
         * Screen density factor, refreshed on each group view and used to turn dp sizes into
         * pixels.
         */
        private float scale = 0;
        @Override
        public int getGroupCount() {
            return childlist.size();
        }
        @Override
        public Object getGroup(int groupPosition) {
            return childlist.get(groupPosition);
        }
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            scale=getResources().getDisplayMetrics().density;
            View view=View.inflate(PhoneBookActivity.this, R.layout.activity_list_phonebook, null);
            TextView childname=(TextView) view.findViewById(R.id.childname);
            childname.setText(((BindItem)getGroup(groupPosition)).get("child_name").toString());
            ImageView imgChildHead=(ImageView) view.findViewById(R.id.imgChildHead);
            ImageView imgIsopen=(ImageView) view.findViewById(R.id.imgIsopen);
            // Each size is dp times density plus 0.5, truncated, which rounds to the nearest
            // pixel: at density 1.5, 46 dp gives (int)69.5 = 69 px and 21 dp gives (int)32.0 = 32
            // px.
            LinearLayout.LayoutParams paramType = new LinearLayout.LayoutParams((int)(46 * scale + 0.5f),(int)(46 * scale + 0.5f));
            paramType.leftMargin = (int)(15 * scale + 0.5f);
            paramType.rightMargin = (int)(15 * scale + 0.5f);
            paramType.topMargin=(int)(9*scale+0.5f);
            paramType.bottomMargin=(int)(9*scale+0.5f);
            imgChildHead.setLayoutParams(paramType);
            LinearLayout.LayoutParams paramType1 = new LinearLayout.LayoutParams((int)(21 * scale + 0.5f),(int)(21 * scale + 0.5f));
            paramType1.rightMargin = (int)(20 * scale + 0.5f);
            imgIsopen.setLayoutParams(paramType1);
            // The close icon marks an expanded group, and it is swapped for the open icon when the
            // group is collapsed.
            imgIsopen.setImageResource(R.drawable.title_close);
            if (isExpanded==false){
                imgIsopen.setImageResource(R.drawable.title_open);
            }
            return view;
        }
        //为指定孩子加上家长信息，这样点击对应孩子时，才能显示其家长

        public void addChild(BindList item,int position){
            // Copies only the relationship, name and telephone fields of each fetched member into
            // new items.
            BindList mitem=new BindList();
            for (int i = 0; i < item.size(); i++) {
                BindItem items = item.get(i);
                BindItem itemq = new BindItem();
                itemq.put("cf_relationship_name",items.get("cf_relationship_name"));
                itemq.put("fm_name", items.get("fm_name"));
                itemq.put("cf_telephone",items.get("cf_telephone"));
                mitem.add(itemq);
            }
            // Using set rather than add keeps childfmlist the same length as childlist, so
            // position must be below that length.
            childfmlist.set(position, mitem);
        }
        /**
         * Returns the stored family list for the group, or null when none is loaded; callers treat
         * null as not yet fetched.
         */
        public BindList getChilds(int groupPosition){
            if (childfmlist.get(groupPosition)!=null){
                return childfmlist.get(groupPosition);
            }
            return null;
        }
        @Override
        public boolean hasStableIds() {
            return true;
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            // A group with no fetched family reports zero rows, so it can be expanded before its
            // data arrives.
            if (getChilds(groupPosition)!=null){
                return getChilds(groupPosition).size();
            }
            return 0;
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (getChilds(groupPosition)!=null){
                return getChilds(groupPosition).get(childPosition);
            }
            return null;
        }
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view=View.inflate(PhoneBookActivity.this, R.layout.activity_list_phonebook_child, null);
            TextView relation=(TextView) view.findViewById(R.id.relation);
            TextView fmname=(TextView) view.findViewById(R.id.fmname);
            TextView phone=(TextView) view.findViewById(R.id.phone);
            ImageView ivphone=(ImageView)view.findViewById(R.id.ivphone);
            // A field that is missing or null leaves the matching text view as it was inflated.
            if (getChild(groupPosition, childPosition)!=null){
                BindItem fm=(BindItem) getChild(groupPosition, childPosition);
                if (fm.containsKey("cf_relationship_name")&&fm.get("cf_relationship_name")!=null){
                    relation.setText(fm.get("cf_relationship_name").toString());
                }
                if (fm.containsKey("fm_name")&&fm.get("fm_name")!=null){
                    fmname.setText(fm.get("fm_name").toString());
                }
                if (fm.containsKey("cf_telephone")&&fm.get("cf_telephone")!=null){
                    phone.setText(fm.get("cf_telephone").toString());
                    ivphone.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE keeps the icon's space, so rows with and without a number line up.
                    ivphone.setVisibility(View.INVISIBLE);
                }
            }
            return view;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Must be true for the child click listener in initViews to receive taps.
            return true;
        }

    }
    /**
     * 返回
     *
     * @param view
     */
    public void onBackBtn(View view) {
        finish();
    }
}
