/*
 * Hosts two fragments in a ViewPager under a two-button RadioGroup and keeps the checked button
 * and the visible page in step. Page 0 pairs with radiobutton and page 1 with radiobutton1.
 * Checking a button moves the pager, and swiping the pager checks the matching button. The
 * fragment instances are made once per activity and handed to a FragmentPagerAdapter through a
 * shared list.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.fragment.RecordFragment;
import com.valritia.productions.gardenworld.maas.ui.fragment.StayFragment;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;

public class StudentStayActivity extends BaseActivity {

    private TextView tvTitle;
    private RadioGroup radiogroup;
    private RadioButton radiobutton;
    private RadioButton radiobutton1;
    private ViewPager viewpager;
    /**
     * Created with the activity and reused; the adapter returns these same objects rather than new
     * ones.
     */
    private StayFragment stayFragment = new StayFragment();
    private RecordFragment recordFragment = new RecordFragment();
    private List<Fragment> datas;

    public StudentStayActivity() {
        super(R.layout.activity_studentstay);
    }

    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiobutton = (RadioButton) findViewById(R.id.radiobutton);
        radiobutton1 = (RadioButton) findViewById(R.id.radiobutton1);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

        tvTitle.setText(R.string.studentwaiting);

        // List order sets page order: index 0 is stayFragment and index 1 is recordFragment,
        // matching the radio ids checked below.
        datas = new ArrayList<Fragment>();
        datas.add(stayFragment);
        datas.add(recordFragment);
        viewpager.setAdapter(new MyviewpagerAdapter(getSupportFragmentManager(), datas));
        // The start state pairs the first button with page 0.
        radiobutton.setChecked(true);
        viewpager.setCurrentItem(0);
    }

    @Override
    protected void initEvents() {
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Button ids map to page indexes, and any other id leaves the page where it is.
                if (i == R.id.radiobutton) {
                    viewpager.setCurrentItem(0);
                } else if (i == R.id.radiobutton1) {
                    viewpager.setCurrentItem(1);
                }
            }
        });
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Checking a button here fires onCheckedChanged, which asks the pager for the page
                // it already shows. Both buttons are set explicitly rather than leaving the group
                // to uncheck the other.
                if (arg0 == 0) {
                    radiobutton.setChecked(true);
                    radiobutton1.setChecked(false);
                } else if (arg0 == 1) {
                    radiobutton.setChecked(false);
                    radiobutton1.setChecked(true);
                }
            }
        });
    }

    /**
     * Serves fragments straight from the given list, so the page count is the list size, two here.
     */
    private class MyviewpagerAdapter extends FragmentPagerAdapter {
        List<Fragment> datas;

        public MyviewpagerAdapter(FragmentManager fm, List<Fragment> datas) {
            super(fm);
            this.datas = datas;
        }

        @Override
        public Fragment getItem(int arg0) {
            return datas.get(arg0);
        }

        @Override
        public int getCount() {
            return datas.size();
        }

    }

}
