/*
 * Shows an expandable phone book with departments as groups and teachers as children. Departments
 * are fetched once, in the background, when the view is created. Each department's teachers are
 * fetched only when its group is first clicked, and are stored in the matching slot of
 * teacherlists, which the adapter reads through getChilds. The group click listener decides
 * whether to collapse, fetch or simply expand a group, and records the open group in sign. The
 * expand listener collapses every other group, so only one department is open at a time. Tapping a
 * teacher row calls the number shown in that row.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhoneBookTeacherFragment extends Fragment {

    private ExpandableListView Expandlistview;
    /**
     * Screen size in pixels, read in onViewCreated. The width sizes the open/closed indicator in
     * every group row.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    private DisplayMetrics metrics;
    private PhoneBookAdapter phonebookAdapter = new PhoneBookAdapter();
    BindList teacherList = new BindList();
    /**
     * One slot per department, in the same order as departmentList. A null slot means that
     * department's teachers have not been loaded yet. A non-null list, even an empty one, means
     * they have.
     */
    List<BindList> teacherlists = new ArrayList<>();
    /**
     * Last clicked group. The teacher request reads it when it starts, so its result is stored
     * under the group that was clicked for it.
     */
    int GroupPosition = -1;
    /**
     * Position of the group this fragment last expanded, or -1 when none is recorded. A second
     * click on that same group collapses it instead of reopening it.
     */
    private int sign = -1;

    public PhoneBookTeacherFragment() {

    }

    /**
     * Builds the fragment with an empty argument bundle.
     */
    public static PhoneBookTeacherFragment getInstance() {
        PhoneBookTeacherFragment fragment = new PhoneBookTeacherFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the container's layout params are not applied
        // to its root view.
        View view = inflater.inflate(R.layout.fragment_phonebookt_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 获取分辨率
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        Expandlistview = (ExpandableListView) view.findViewById(R.id.expandlist_contact);
        Expandlistview.setGroupIndicator(null);
        Expandlistview.setCacheColorHint(0);
        // This only starts the fetch. The groups appear later, when its onPostExecute notifies the
        // adapter that is set on the next line.
        getDepartments();
        Expandlistview.setAdapter(phonebookAdapter);
        // Set Events
        Expandlistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every group except the one just expanded.
                for (int i = 0; i < phonebookAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        Expandlistview.collapseGroup(i);
                    }
                }
            }
        });
        Expandlistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
                //修改临时变量GroupPosition变量
                GroupPosition = arg2;
                // A click on the group recorded in sign closes that group and clears sign.
                if (sign == arg2) {
                    arg0.collapseGroup(sign);
                    sign = -1;
                } else {
                    // A loaded department with no teachers returns an empty list, not null, so it
                    // is not fetched again.
                    BindList cldlist = phonebookAdapter.getChilds(arg2);
                    // 没有子项时按部门加载教师
                    if (cldlist == null) {
                        GroupPosition = arg2;
                        BindItem bi = (BindItem) phonebookAdapter.getGroup(arg2);
                        // With no dept_id, returning false leaves the click to the list's default
                        // handling, and sign stays unchanged.
                        if (bi.containsKey("dept_id") && bi.get("dept_id") != null) {
                            getTeachersByDeptId(bi.get("dept_id").toString());
                        } else {
                            CommonTools.showShortToast(getActivity(), R.string.noinformationaboutthedepartment);
                            return false;
                        }
                    }

                    // 避免选中其他组时还显示上次打开的二级列表
                    if (sign != -1) {
                        // 点击其它项的时候关闭前面的打开项
                        arg0.collapseGroup(sign);
                    }
                    // The group opens right away, even while its teachers are still loading. It
                    // shows zero children until the fetch stores them and notifies the adapter.
                    arg0.expandGroup(arg2);

                    // 记录打算开的项
                    arg0.setSelectedGroup(arg2);
                    sign = arg2;
                    phonebookAdapter.notifyDataSetChanged();
                }
                // Returning true marks the click as handled. The list then does not toggle the
                // group itself on top of the explicit collapse and expand above.
                return true;
            }
        });
        Expandlistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i2, long l) {
                // The number is the text that getChildView put in the row's phone view. An empty
                // value yields the URI "tel:". ACTION_CALL places the call directly instead of
                // opening the dialer.
                TextView phone = (TextView) view.findViewById(R.id.phone);
                Intent intent = new Intent((Intent.ACTION_CALL), Uri.parse("tel:" + phone.getText().toString()));
                startActivity(intent);
                return true;
            }
        });
    }

    BindList departmentList = new BindList();

    /**
     * Clears departmentList, then a background task fetches every Department record. Its
     * onPostExecute runs on the UI thread, replaces the list and refreshes the adapter.
     */
    private void getDepartments() {
        departmentList.clear();

        new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            private BindList loaded = new BindList();

            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    // Any exception makes the task return false, but onPostExecute does not read
                    // that flag.
                    loaded = Webservice.RetrieveBindList("Department", null);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The whole list object is replaced rather than filled in place. The adapter reads
                // departmentList afresh on every call, so it sees the new object.
                departmentList = loaded;
                for (int i = 0; i < departmentList.size(); i++) {
                    // Fills one null slot per department so that getChilds and addChild can index
                    // teacherlists by group position. If the request failed, departmentList is
                    // still empty and no groups are shown.
                    teacherlists.add(i, null);
                }
                phonebookAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Fetches the employees of one department with only their id, name and phone columns. The
     * result goes to addChild for the group that was clicked.
     */
    private void getTeachersByDeptId(final String deptId) {
        teacherList.clear();
        new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            // Copied when the task object is created on the UI thread. Clicks that change
            // GroupPosition while the request runs therefore do not redirect this result. Example:
            // click group 2, then group 4 before the reply; group 2's teachers still land in slot
            // 2.
            private final int position = GroupPosition;
            private BindList teachers = new BindList();

            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {

                // The two conditions limit the rows to the given department and to an emp_state of
                // "1".
                SqlConds sqlConds = new SqlConds();
                sqlConds.add("dept_id", deptId);
                sqlConds.add("emp_state", "1");
                try {
                    teachers = Webservice.RetrieveBindList("Employee", "emp_id,emp_name,emp_phone", sqlConds);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // On failure nothing is stored, so the group stays unloaded and a later click
                // requests it again. The result goes to the group clicked for this fetch.
                if (result) {
                    phonebookAdapter.addChild(teachers, position);
                }
                // The refresh also runs on failure, which redraws the open group with no children.
                phonebookAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Group rows come from departmentList and child rows from teacherlists. Group and child ids
     * are just their positions.
     */
    private class PhoneBookAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return departmentList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null slot, meaning a department that is not loaded yet, reports zero children.
            if (getChilds(groupPosition) != null) {
                return getChilds(groupPosition).size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return departmentList.get(groupPosition);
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
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, and the passed convertView is never reused.
            convertView = View.inflate(getActivity(), R.layout.list_item_father_phonet, null);

            TextView gradeclassname = (TextView) convertView.findViewById(R.id.gradeclassname);
            BindItem bi = (BindItem) getGroup(groupPosition);
            gradeclassname.setText(bi.get("dept_name").toString());

            ImageView mIvOpenStatus = (ImageView) convertView.findViewById(R.id.imgIsopen);
            // The indicator is a square with a side of one twentieth of the screen width. For
            // example, a 1080 px wide screen gives 54 px.
            @SuppressWarnings("deprecation")
            LinearLayout.LayoutParams mIvOpenStatusParams2 = new LinearLayout.LayoutParams(
                    mScreenWidth / 20, mScreenWidth / 20);

            mIvOpenStatusParams2.rightMargin = 20;

            mIvOpenStatus.setLayoutParams(mIvOpenStatusParams2);
            mIvOpenStatus.setImageResource(R.drawable.title_close);
            // Expanded groups show title_close and collapsed groups show title_open.
            if (isExpanded) {
                mIvOpenStatus.setImageResource(R.drawable.title_close);
            } else {
                mIvOpenStatus.setImageResource(R.drawable.title_open);
            }

            return convertView;
        }

        /**
         * 给组增加子孩子们
         *
         * @param lch
         * @param groupPosition
         */
        public void addChild(BindList lch, int groupPosition) {
            // Copies each employee's emp_id, emp_name and emp_phone under the keys teacid,
            // teacname and phone, which getChildView reads. The new list is stored in the group's
            // slot and replaces any earlier one. An empty input stores an empty list, which marks
            // the group as loaded.
            BindList bl = new BindList();
            for (int i = 0; i < lch.size(); i++) {
                BindItem bi1 = lch.get(i);
                BindItem bi2 = new BindItem();
                bi2.put("teacid", bi1.get("emp_id"));
                bi2.put("teacname", bi1.get("emp_name"));
                bi2.put("phone", bi1.get("emp_phone"));
                bl.add(bi2);
            }
            teacherlists.set(groupPosition, bl);
        }

        /**
         * 得到指定组的子项列表
         *
         * @param groupPosition
         * @return
         */
        public BindList getChilds(int groupPosition) {
            // Expects teacherlists to hold a slot for every group position, which getDepartments
            // provides before the groups are shown.
            if (teacherlists.get(groupPosition) != null) {
                return teacherlists.get(groupPosition);
            } else {
                return null;
            }
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // The phone text set here is what the child click listener dials.
            convertView = View.inflate(getActivity(), R.layout.list_item_child_phonet, null);
            TextView teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);
            TextView duty = (TextView) convertView.findViewById(R.id.duty);
            TextView phone = (TextView) convertView.findViewById(R.id.phone);
            if (getChild(groupPosition, childPosition) != null) {
                BindItem bi = (BindItem) getChild(groupPosition, childPosition);
                teacher_name.setText(CommonTools.getStringByMap(bi, "teacname"));
                phone.setText(CommonTools.getStringByMap(bi, "phone"));

            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets child clicks reach the listener that places the call.
            return true;
        }
    }

}
