/*
 * Shows the teacher phone book as an expandable list with one group per department and that
 * department's active teachers as children. initViews starts one background load of all
 * departments, and onPostExecute fills departmentList and adds a matching null slot in
 * teacherlists for each one. Clicking a group loads that department's teachers the first time;
 * later clicks reuse the stored list. Only one group stays open, tracked in sign. The click task
 * and the fetch task agree on the target group through GroupPosition. Tapping a teacher row calls
 * the number shown in that row.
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

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：教师通讯录
 */
public class PhoneBookTActivity extends BaseActivity {
    /**
     * The adapter reads departmentList and teacherlists through the activity fields on every call,
     * so it sees lists that the background tasks swap in later.
     */
    private PhoneBookAdapter phonebookAdapter = new PhoneBookAdapter();
    /**
     * The expandable list whose group, child and expand events are all wired in initEvents.
     */
    private ExpandableListView Expandlistview;
    BindList departmentList = new BindList();//要显示的部门列表

    /**
     * Cleared when each teacher fetch starts; the fetched rows are kept in teacherlists through
     * addChild, not here.
     */
    BindList teacherList = new BindList();//当前部门里面的教师

    /**
     * Holds one slot per department, kept in the same order as departmentList. A null slot means
     * that department's teachers have not been fetched yet. An empty BindList means they were
     * fetched and none matched.
     */
    List<BindList> teacherlists = new ArrayList<BindList>();//部门和相应教师数据列表

    /**
     * The group whose teacher fetch is pending. A fetch takes this index when it starts, and
     * addChild stores its result there when it finishes.
     */
    int GroupPosition = -1;

    /**
     * Lets a repeated click be told apart from a new one: clicking group 2 sets sign to 2, and
     * clicking group 2 again collapses it and sets sign back to -1.
     */
    private int sign = -1;// 记录当前点击位置，初始为-1

    private TextView tvTitle;

    public PhoneBookTActivity() {
        super(R.layout.activity_phonebookt);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.teacheraddressbook);
        tvTitle.getPaint().setFakeBoldText ( true ) ;
        Expandlistview = (ExpandableListView) findViewById(R.id.expandlist_contact);
        // Removes the list's own arrow, because getGroupView draws an open or closed icon itself.
        Expandlistview.setGroupIndicator(null);
        // A transparent cache colour hint keeps the rows from being drawn over a solid colour
        // while the list scrolls.
        Expandlistview.setCacheColorHint(0x00000000);
        // The load is asynchronous. Until it finishes, departmentList is empty and the adapter
        // reports zero groups.
        getDepartments();
        Expandlistview.setAdapter(phonebookAdapter);

    }

    @Override
    protected void initEvents() {
        // 当展开一个组时候收缩其他组
        Expandlistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // This also runs for the expandGroup call in onGroupClick, so any group left open
                // some other way is closed there as well.
                for (int i = 0; i < phonebookAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        Expandlistview.collapseGroup(i);
                    }
                }
            }
        });
        // 当一个组被点击时候的事件
        Expandlistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Set first so that the fetch task started below captures this group when it is
                // built.
                GroupPosition = groupPosition;

                if (sign == groupPosition) {
                    // 如果是同一个组被重复点击，则收缩该组
                    Expandlistview.collapseGroup(sign);
                    sign = -1;
                } else {
                    //当前教师列表的数据为空
                    if (phonebookAdapter.getChilds(groupPosition) == null) {

                        GroupPosition = groupPosition;
                        BindItem deptItem = (BindItem) phonebookAdapter.getGroup(groupPosition);
                        String deptId = "";
                        if (deptItem.containsKey("dept_id") && deptItem.get("dept_id") != null) {
                            deptId = deptItem.get("dept_id").toString();
                        } else {
                            //部门ID为空时候提示没有部门信息
                            CommonTools.showShortToast(PhoneBookTActivity.this, R.string.noinformationaboutthedepartment);
                            // Returning false hands the click back to the list's default expand or
                            // collapse handling, and sign stays unchanged.
                            return false;
                        }
                        //根据部门id获取部门下面所有教师信息
                        getTeachersByDeptId(deptId);
                    }
                    // The group opens at once with zero children. Its rows appear when the fetch
                    // finishes and calls notifyDataSetChanged.
                    if (sign != -1)
                        Expandlistview.collapseGroup(sign);

                    Expandlistview.expandGroup(groupPosition);
                    Expandlistview.setSelectedGroup(groupPosition);
                    sign = groupPosition;
                    phonebookAdapter.notifyDataSetChanged();
                }

                // Consuming the click stops the list's default toggle from undoing the collapse or
                // expand done above.
                return true;
            }
        });


        //点击组内条目是弹出打电话界面
        Expandlistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The number is read from the row's phone TextView, so it is whatever getChildView
                // put there. ACTION_CALL dials straight away, and Android only allows that with
                // the CALL_PHONE permission.
                TextView phone = (TextView) v.findViewById(R.id.phone);
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.getText().toString()));
                startActivity(intent);

                return true;
            }
        });
    }

    /**
     * 获取部门信息
     */
    private void getDepartments() {
        // Cleared right away, but onPostExecute replaces the whole reference with the loaded list
        // anyway.
        departmentList.clear();
        AsyncTask<Map<String, Object>, Integer, Boolean> task = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            // Starts as an empty list, so if the request throws, onPostExecute still assigns an
            // empty list and the screen shows no departments. The success flag is not checked.
            private BindList loaded = new BindList();

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    loaded = Webservice.RetrieveBindList("Department", null);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            protected void onPreExecute() {
                showLoadingDialog(null);
                super.onPreExecute();
            }

            ;

            protected void onPostExecute(Boolean success) {
                dismissLoadingDialog();
                super.onPostExecute(success);
                // Adds one null slot per department, so teacherlists matches departmentList index
                // for index before any group is clicked.
                departmentList = loaded;
                for (int i = 0; i < departmentList.size(); i++)
                    teacherlists.add(i, null);
                phonebookAdapter.notifyDataSetChanged();

            }

            ;
        };
        // Handed to BaseActivity's putAsyncTask with a null parameter array; doInBackground
        // ignores its params.
        putAsyncTask(task, (Map<String, Object>[]) null);
    }

    /**
     * 根据部门ID获取部门下面所有在职教师
     *
     * @param deptId 部门ID
     */
    private void getTeachersByDeptId(final String deptId) {
        teacherList.clear();
        AsyncTask<Map<String, Object>, Integer, Boolean> task = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            // This is read when the task object is created, which happens inside onGroupClick
            // right after GroupPosition is set. A later click that changes GroupPosition therefore
            // cannot move this result to another group.
            private final int position = GroupPosition;
            private BindList teachers = new BindList();

            @Override
            protected Boolean doInBackground (Map< String, Object >... params){
                //查询要显示的字段
                //查询条件 部门和在职状态
                SqlConds conds = new SqlConds () ;
                // The conditions ask for employees whose dept_id equals the clicked department and
                // whose emp_state is "1". Only emp_id, emp_name and emp_phone are requested.
                conds . add ( "dept_id" , deptId ) ;
                conds.add("emp_state", "1");
                try {
                    // If this throws, nothing is stored, so the group is fetched again on the
                    // next click.
                    teachers = Webservice.RetrieveBindList("Employee", "emp_id,emp_name,emp_phone", conds);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

                protected void onPreExecute(){
                    showLoadingDialog(null);
                    super.onPreExecute();
                }

                ;

                protected void onPostExecute(Boolean success) {
                    dismissLoadingDialog();
                    super.onPostExecute(success);
                    // The result is stored at the group clicked when this fetch started.
                    if (success) {
                        phonebookAdapter.addChild(teachers, position);
                    }
                    // Called even when the request failed, so the open group redraws either way; a
                    // failed group simply keeps zero children.
                    phonebookAdapter.notifyDataSetChanged();
                }

            ;
        };
        putAsyncTask(task, (Map<String, Object>[]) null);
    }


    /**
     * Group data comes from departmentList and child data from the slot at the same index in
     * teacherlists. Every row view is newly inflated and convertView is never reused.
     */
    private class PhoneBookAdapter extends BaseExpandableListAdapter {


        @Override
        public int getGroupCount() {
            //加载部门数量
            return departmentList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            //加载部门信息
            return departmentList.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are the positions themselves, and hasStableIds reports true for them.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            //部门条目View初始化
            View gradeview = View.inflate(PhoneBookTActivity.this, R.layout.list_item_father_phonet, null);
            //获取部门名称并加载
            TextView gradename = (TextView) gradeview.findViewById(R.id.gradeclassname);
            BindItem deptInfo = (BindItem) getGroup(groupPosition);

            // Each department item must carry dept_name, because its value is converted with
            // toString and not checked first.
            gradename.setText(deptInfo.get("dept_name").toString());
            ImageView openorclose = (ImageView) gradeview.findViewById(R.id.imgIsopen);
            // The icon is a square of one twentieth of the screen width; on a 1080-pixel-wide
            // screen that is 54 by 54.
            LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(mScreenWidth / 20, mScreenWidth / 20);
            parmas.rightMargin = 20;
            openorclose.setLayoutParams(parmas);
            // An expanded group shows title_close, and a collapsed one is switched to title_open.
            openorclose.setImageResource(R.drawable.title_close);
            if (!isExpanded) {
                openorclose.setImageResource(R.drawable.title_open);
            }
            return gradeview;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


        /**
         * Renames emp_id, emp_name and emp_phone to teacid, teacname and phone, the keys that
         * getChildView reads. It then replaces the whole slot, so GroupPosition must be below the
         * size of teacherlists.
         */
        public void addChild(BindList list, int GroupPosition) {//增加一个子节点

            BindList teachers = new BindList();
            for (int j = 0; j < list.size(); j++) {
                BindItem employee = list.get(j);
                BindItem teacher = new BindItem();
                teacher.put("teacid", employee.get("emp_id"));
                teacher.put("teacname", employee.get("emp_name"));
                teacher.put("phone",employee.get("emp_phone"));
                teachers.add(teacher);
            }

            teacherlists.set(GroupPosition, teachers);

        }

        /**
         * Returns null for a department not loaded yet, and the list otherwise; the three methods
         * below treat null as having no children.
         */
        public BindList getChilds(int GroupPosition) {
            if (teacherlists.get(GroupPosition) != null) {
                return teacherlists.get(GroupPosition);
            } else {
                return null;
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            if (getChilds(groupPosition) != null) {
                return getChilds(groupPosition).size();
            } else {
                return 0;
            }

        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (getChilds(groupPosition) != null) {
                return getChilds(groupPosition).get(childPosition);
            } else {
                return null;
            }
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View teacherView = View.inflate(PhoneBookTActivity.this,
                    R.layout.list_item_child_phonet, null);

            TextView teacher_name = (TextView) teacherView.findViewById(R.id.teacher_name);
            // The duty view is looked up but never given text, so it keeps whatever the layout
            // sets.
            TextView duty = (TextView) teacherView.findViewById(R.id.duty);
            TextView phone = (TextView) teacherView.findViewById(R.id.phone);
            // Guards against a null slot, in which case the row keeps the layout's default texts.
            if (getChild(groupPosition, childPosition) != null) {
                BindItem teacher = (BindItem) getChild(groupPosition, childPosition);
                teacher_name.setText(CommonTools.getStringByMap(teacher, "teacname"));
                phone.setText(CommonTools.getStringByMap(teacher, "phone"));
            }
            return teacherView;
        }
    }


    /**
     * 返回键
     *
     * @param v
     */
    public void onBackBtn(View v) {
        // Closing the activity is all the back button does.
        this.finish();
    }

}
