/*
 * Shows a title over two tabs and a container, and swaps GroupParentsNewFragment and
 * GroupTeacherNewFragment into that container as child fragments. onViewCreated binds the views,
 * puts the parents list in first and wires the tabs. A tab click sets the title and replaces the
 * current list; the teachers list is the one whose rows open a chat. The lists belong to this
 * fragment's child manager, so they follow its lifecycle.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 家校联系名单
 */
public class HomeSchoolLinkManNewFragment extends Fragment {
    /**
     * As initEvent wires them, grade_teacher shows the parents list and grade_group shows the
     * teachers list.
     */
    private LinearLayout grade_teacher, grade_group;
    private FrameLayout framelayout;
    private TextView title;

    /**
     * No arguments are placed in the bundle; nothing reads it.
     */
    public static HomeSchoolLinkManNewFragment getInstance() {
        HomeSchoolLinkManNewFragment fragment = new HomeSchoolLinkManNewFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homeschoollinkman, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        grade_teacher = (LinearLayout) view.findViewById(R.id.grade_teacher);
        grade_group = (LinearLayout) view.findViewById(R.id.grade_group);
        framelayout = (FrameLayout) view.findViewById(R.id.framelayout);
        title = (TextView) view.findViewById(R.id.title);
        // The parents list is shown first, unless the child manager already holds a list, e.g.
        // one it restored after the activity was recreated. add is used because the container is
        // still empty then.
        if (getChildFragmentManager().findFragmentById(R.id.framelayout) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.framelayout, GroupParentsNewFragment.getInstance()).commit();
        }
        initEvent();
    }

    /**
     * Both listeners use the child manager, so the transactions affect only framelayout inside
     * this fragment.
     */
    public void initEvent() {
        grade_group.setOnClickListener(new View.OnClickListener() {//班级老师
            @Override
            public void onClick(View v) {
                title.setText(R.string.classteacher);
                // Each click builds a new list, which then sends its own list request, and nothing
                // is pushed on the back stack, so Back leaves the screen instead of returning to
                // the previous tab.
                getChildFragmentManager().beginTransaction().replace(R.id.framelayout, GroupTeacherNewFragment.getInstance()).commit();
            }
        });
        grade_teacher.setOnClickListener(new View.OnClickListener() {//班级家长
            @Override
            public void onClick(View v) {
                title.setText(R.string.classparents);
                getChildFragmentManager().beginTransaction().replace(R.id.framelayout, GroupParentsNewFragment.getInstance()).commit();
            }
        });
    }
}
