/*
 * Contact tab that hosts one child fragment at a time in its framelayout, starting with the parent
 * list. Tapping grade_group shows the teacher list and sets the title from R.string.classteacher.
 * Tapping grade_teacher goes back to the parent list and sets R.string.classparents. Both swaps go
 * through the child fragment manager, so the children are nested inside this fragment.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maaslib.R;

/*
联系人的fragment
 */
public class QianbaolianxirenActivity extends Fragment {

    /**
     * Factory that attaches an empty argument Bundle, so getArguments() is non-null for the new
     * instance.
     */
    public static QianbaolianxirenActivity getInstance() {
        QianbaolianxirenActivity newFragment = new QianbaolianxirenActivity();
        Bundle bundle = new Bundle();
        newFragment.setArguments(bundle);
        return newFragment;
    }


    private LinearLayout grade_teacher, grade_group;
    private FrameLayout framelayout;
    private TextView title;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the XML root's layout_* attributes are not resolved
        // against container.
        View view = inflater.inflate(R.layout.fragment_homeschoollinkman, null);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        grade_teacher = (LinearLayout) view.findViewById(R.id.grade_teacher);
        grade_group = (LinearLayout) view.findViewById(R.id.grade_group);
        framelayout = (FrameLayout) view.findViewById(R.id.framelayout);
        title = (TextView) view.findViewById(R.id.title);
        // Adds the initial child only when the container is empty, so a child restored by the
        // child manager after recreation is not stacked under a second one.
        if (getChildFragmentManager().findFragmentById(R.id.framelayout) == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.framelayout, QianbaolianxirenjiazhangFragment.getInstance())
                    .commit();
        }
        initEvent();
    }

    public void initEvent() {
        // Each click builds a new child instance and replace removes the current one, so every
        // switch recreates the list and reloads its data.
        grade_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title.setText(R.string.classteacher);
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.framelayout, QianbaolianxirenlaoshiFragment.getInstance())
                        .commit();
            }
        });
        grade_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title.setText(R.string.classparents);
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.framelayout, QianbaolianxirenjiazhangFragment.getInstance())
                        .commit();
            }
        });
    }
}
