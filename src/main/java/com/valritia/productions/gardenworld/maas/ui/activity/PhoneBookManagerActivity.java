/*
 * Hosts a class phone book that switches one frame between a parents list and a teachers list,
 * with a heading that names the list shown. On first creation the parents fragment is added. When
 * the activity is recreated, the restored fragment is kept and the heading follows it. Tapping
 * either header image replaces the fragment and the heading.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.fragment.PhoneBookFragment;
import com.valritia.productions.gardenworld.maas.ui.fragment.PhoneBookTeacherFragment;
import com.valritia.productions.gardenworld.maaslib.R;

public class PhoneBookManagerActivity extends BaseActivity{
    private ImageView head_teacher,head_parent;
    private FrameLayout framelayout;
    private TextView tvTitle;
    private TextView title;
    public PhoneBookManagerActivity(){
        super(R.layout.activity_phonebookmanager);
    }

    /**
     * 实例化控件
     */
    @Override
    protected void initViews() {
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        head_teacher=(ImageView)findViewById(R.id.head_teacher);
        head_parent=(ImageView)findViewById(R.id.head_parent);
        framelayout=(FrameLayout)findViewById(R.id.framelayout);
        title=(TextView)findViewById(R.id.title);
        // The parents heading is the default, and the check below corrects it when a restored
        // teachers fragment is showing.
        title.setText("班级家长");
        tvTitle.setText("通讯录");
        // The parent list is added as the initial fragment unless one was restored, and tab clicks
        // replace it from then on.
        if (getSupportFragmentManager().findFragmentById(R.id.framelayout) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.framelayout, PhoneBookFragment.getInstance()).commit();
        } else if (getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof PhoneBookTeacherFragment) {
            title.setText("班级老师");
        }
    }

    /**
     * 事件
     */
    @Override
    protected void initEvents() {
        // Uses head_teacher and head_parent, so initViews must have run first; each tap replaces
        // the frame's fragment even when that list is already shown.
        head_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, PhoneBookTeacherFragment.getInstance()).commit();
                title.setText("班级老师");
            }
        });
        head_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, PhoneBookFragment.getInstance()).commit();
                title.setText("班级家长");
            }
        });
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
