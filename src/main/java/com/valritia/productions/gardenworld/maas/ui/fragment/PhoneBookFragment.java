/*
 * Shows the students of the current grade class as groups in an expandable list. Each group opens
 * to that student's family members, and tapping a member places a phone call. getHttpResponse
 * loads the active students in the background into childlist, then fills childfmlist with one null
 * slot per student. Tapping a group whose slot is still null starts getChildFamilyMember, and the
 * adapter copies its result into that slot. The adapter reads groups from childlist and children
 * from childfmlist by the same index, so the two lists must stay aligned. sign holds the open
 * group, or -1, so only one group is expanded at a time.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录
 */

public class PhoneBookFragment extends Fragment  {
    /**
     * This is assigned in onViewCreated before getHttpResponse reads the grade class from it.
     */
    BaseApplication baseApplication;
    private ExpandableListView listview;
    private PhoneBookAdapter phonebookAdapter = new PhoneBookAdapter();
    /**
     * Replaced as a whole by the fetched student list in onPostExecute, and read by the adapter
     * for group count and items.
     */
    BindList childlist = new BindList();
    BindList fmlist = new BindList();
    /**
     * There is one slot per student, at the same index as in childlist. null means that student's
     * family has not been loaded yet.
     */
    List<BindList> childfmlist = new ArrayList<BindList>();
    /**
     * A fetch stores its members at the value held here when it started, not when
     * onPostExecute runs.
     */
    int GroupPosition = -1;
    /**
     * Holds the index of the group opened through onGroupClick, or -1 when none is open.
     */
    private int sign=-1;

    public static PhoneBookFragment getInstance(){
        PhoneBookFragment fragment = new PhoneBookFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phonebook_layout,null);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before getHttpResponse, which calls getGradeClass on it.
        baseApplication=BaseApplication.getInstance();
        listview = (ExpandableListView) view.findViewById(R.id.listviewatt);
        listview.setGroupIndicator(null);
        listview.setCacheColorHint(0);
        // The fetch runs asynchronously. Its result arrives on the main thread after the adapter
        // below is attached, and notifyDataSetChanged then shows the groups.
        getHttpResponse();
        listview.setAdapter(phonebookAdapter);
        //同一时间只能打开一个
        listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every group except the one just expanded.
                for (int i = 0; i < phonebookAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        listview.collapseGroup(i);
                    }
                }
            }
        });
        //列表组点击事件
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                GroupPosition = groupPosition;
                // Tapping the open group closes it. For example, with sign=2, tapping group 2
                // collapses it and sets sign to -1, and the next tap reopens it.
                if (sign == groupPosition) {
                    listview.collapseGroup(sign);
                    sign = -1;
                } else {
                    // A null slot triggers the family fetch. The group still expands at once with
                    // zero children, and the rows appear when the fetch calls addChild.
                    if (phonebookAdapter.getChilds(groupPosition) == null) {
                        GroupPosition = groupPosition;
                        BindItem bi = (BindItem) phonebookAdapter.getGroup(groupPosition);
                        if(bi.containsKey("child_id")&&bi.get("child_id")!=null){
                            getChildFamilyMember(((BindItem) phonebookAdapter.getGroup(groupPosition)).get("child_id").toString());
                        }else{
                            CommonTools.showShortToast(getActivity(), R.string.thestudenthasnofamilymemberinformation);
                            // Returning false lets the list apply its default handling for the
                            // tap.
                            return false;
                        }
                    }
                    if (sign != -1) {
                        listview.collapseGroup(sign);
                    }
                    listview.expandGroup(groupPosition);//伸展
                    listview.setSelectedGroup(groupPosition);//尽量将指定位置展示在最上
                    sign = groupPosition;
                    phonebookAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        //子组件点击事件
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The number is read from the row's TextView, which stays empty when the member
                // has no telephone.
                TextView phone = (TextView) v.findViewById(R.id.phone);

                    if(!StringUtils.isEmpty(phone.getText().toString())){
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which requires the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone.getText().toString()));
                        startActivity(intent);


                    }else{
                        CommonTools.showShortToast(getActivity(), R.string.theparentsdidnotsetasidethephone);
                    }

                return true;
            }
        });
    }
    public void getHttpResponse(){
        // Filters on the current grade class and child_state 1.
        SqlConds conds=new SqlConds();
        conds.add("gc_id",baseApplication.getGradeClass().getGcId());
        conds.add("child_state","1");
        Map<String,Object> listmaps = new HashMap<String, Object>();
        listmaps.put("query",conds);
        new AsyncTask<Map<String,Object>,Integer,Boolean>() {
            // Starts empty, so onPostExecute gets an empty list if the fetch did not complete.
            private BindList loaded = new BindList();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Boolean doInBackground(Map<String,Object> ... params) {
                if (params == null || params.length <= 0) {
                    return false;
                }
                if(params != null) {
                    if (params == null || params.length <= 0) {
                        return false;
                    }
                    SqlConds conds=(SqlConds) params[0].get("query");
                    conds.add("child_state",1);
                    try {

                        // If RetrieveBindList throws, loaded stays the empty list it was created
                        // with, and onPostExecute shows no groups because it ignores result.
                        loaded = Webservice.RetrieveBindList("Child",
                                "child_id,child_name,family_id", conds);

                        return true;
                    } catch (Exception ex) {
                        return false;
                    }
                }

                return false;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // add(i, null) inserts at index i. Starting from an empty childfmlist, this leaves
                // exactly childlist.size() null slots, one per group.
                childlist = loaded;
                for (int i = 0; i < childlist.size(); i++) {
                    childfmlist.add(i, null);
                }
                phonebookAdapter.notifyDataSetChanged();
            }
        }.execute(listmaps);
    }

    private void getChildFamilyMember(String ChildId){
        SqlConds conds=new SqlConds();
        // Queries family members for one student only. The task stores them at the group position
        // captured in its position field.
        conds.add("child_id",ChildId);
        Map<String,Object> listmaps = new HashMap<String, Object>();
        listmaps.put("query",conds);
        new AsyncTask<Map<String,Object>,Integer,Boolean>() {
            private final int position = GroupPosition;
            private BindList members = new BindList();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Boolean doInBackground(Map<String,Object> ... params) {
                if (params == null || params.length <= 0) {
                    return false;
                }
                if(params != null) {
                    if (params == null || params.length <= 0) {
                        return false;
                    }
                    SqlConds conds=(SqlConds) params[0].get("query");
                    try {

                        // On failure nothing is stored, so the slot stays null and the
                        // family is fetched again on the next tap.
                        members = Webservice.RetrieveBindList("FamilyMember",
                                "cf_relationship_name,fm_name,cf_telephone", conds);

                        return true;
                    } catch (Exception ex) {
                        return false;
                    }
                }

               return false;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // addChild runs only on success. A failed fetch leaves the slot null, but the list
                // is still refreshed.
                if (result) {
                    phonebookAdapter.addChild(members,position);
                }
                phonebookAdapter.notifyDataSetChanged();

            }
        }.execute(listmaps);
    }
    private class PhoneBookAdapter extends BaseExpandableListAdapter {
        /**
         * This is the screen density, used to convert dp sizes to pixels in getGroupView.
         */
        private float scale=0;
        @Override
        public int getGroupCount() {
            return childlist.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return childlist.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Each size is converted with (int)(dp * density + 0.5f). For example, at density 1.5,
            // a 15 dp margin gives 22.5 + 0.5 = 23 px.
            scale=getActivity().getResources().getDisplayMetrics().density;
            // A new row is inflated on every call, and convertView is not reused.
            View view = View.inflate(getActivity(),
                    R.layout.activity_list_phonebook, null);
            TextView childname = (TextView) view.findViewById(R.id.childname);
            // Assumes every student item has a non-null child_name, otherwise toString throws.
            childname.setText(((BindItem) getGroup(groupPosition)).get("child_name").toString());
            ImageView childphoto=(ImageView) view.findViewById(R.id.imgChildHead);
            ImageView imgisOpen=(ImageView) view.findViewById(R.id.imgIsopen);
            LinearLayout.LayoutParams childphotoparms2  = new LinearLayout.LayoutParams((int)(46 * scale + 0.5f),(int)(46 * scale + 0.5f));
            childphotoparms2.leftMargin = (int) (15 * scale + 0.5f);
            childphotoparms2.rightMargin= (int) (15 * scale + 0.5f);
            childphotoparms2.topMargin= (int) (9 * scale + 0.5f);
            childphotoparms2.bottomMargin= (int) (9 * scale + 0.5f);
            childphoto.setLayoutParams(childphotoparms2);
            LinearLayout.LayoutParams childphotoparms3  = new LinearLayout.LayoutParams((int)(21 * scale + 0.5f),(int)(21 * scale + 0.5f));
            childphotoparms3.rightMargin= (int) (20 * scale + 0.5f);
            imgisOpen.setLayoutParams(childphotoparms3);
            // The title_close image marks an expanded group; a collapsed group switches to
            // title_open.
            imgisOpen.setImageResource(R.drawable.title_close);
            if (!isExpanded) {
                imgisOpen.setImageResource(R.drawable.title_open);
            }
            return view;
        }
        //添加列表子项内容
        public void addChild(BindList fmlist,int p){
            BindList childarray = new BindList();
            for (int j = 0; j < fmlist.size(); j++) {
                BindItem info = fmlist.get(j);
                BindItem childinfo = new BindItem();
                childinfo.put("cf_relationship_name", info.get("cf_relationship_name"));
                childinfo.put("fm_name", info.get("fm_name"));
                childinfo.put("cf_telephone", info.get("cf_telephone"));
                childarray.add(childinfo);
            }
            childfmlist.set(p, childarray);
        }

        /**
         * Returns null for a student whose family has not been fetched. Callers treat that as zero
         * children.
         */
        public BindList getChilds(int groupPosition) {
             BindList childarray=null;
            if (childfmlist.get(groupPosition) != null) {
                childarray = childfmlist.get(groupPosition);
            }
            return childarray;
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
            Object objChild = null;
            if (getChilds(groupPosition) != null) {
                objChild = getChilds(groupPosition).get(childPosition);
            }
            return objChild;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View view = View.inflate(getActivity(),
                    R.layout.activity_list_phonebook_child, null);
            TextView relation = (TextView) view.findViewById(R.id.relation);
            TextView fmname = (TextView) view.findViewById(R.id.fmname);
            TextView phone = (TextView) view.findViewById(R.id.phone);
            ImageView ivphone = (ImageView) view.findViewById(R.id.ivphone);
            // getChild returns null for an unfetched group, and the row is then left with its
            // layout defaults.
            if (getChild(groupPosition, childPosition) != null) {
                BindItem info = (BindItem) getChild(groupPosition, childPosition);
                if(info.containsKey("cf_relationship_name")&&info.get("cf_relationship_name")!=null){
                    relation.setText(info.get("cf_relationship_name").toString());
                }
                if(info.containsKey("fm_name")&&info.get("fm_name")!=null){
                    fmname.setText(info.get("fm_name").toString());
                }
                // The call icon is shown only when a telephone value exists. Without one, the
                // phone text stays empty, which onChildClick answers with a toast.
                if(info.containsKey("cf_telephone")&&info.get("cf_telephone")!=null){
                    phone.setText(info.get("cf_telephone").toString());
                    ivphone.setVisibility(View.VISIBLE);
                }else{
                    ivphone.setVisibility(View.INVISIBLE);
                }
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true makes rows clickable, so onChildClick receives member taps.
            return true;
        }
    }

}
