/*
 * Main screen with four bottom tabs that swap fragments inside one container. Each tab fragment is
 * created the first time its tab is selected and is added with its class name as its tag. After
 * that it is only shown or hidden, so fragments keep their state between switches. currentFragment
 * records the visible fragment and must change in step with every transaction. The tags let
 * initViews find fragments the system restored after recreation.
 */
package com.valritia.productions.gardenworld.maas.newinterface.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.valritia.productions.gardenworld.maas.newinterface.fragment.FairylandFragment;
import com.valritia.productions.gardenworld.maas.newinterface.fragment.MessageFragment;
import com.valritia.productions.gardenworld.maas.newinterface.fragment.ResourceFragment;
import com.valritia.productions.gardenworld.maas.newinterface.fragment.SettingFragment;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 主界面：下方四个选项卡（首页、资源、信息、我的），切换时隐藏当前页签、显示所选页签
 */
public class MainActivity extends BaseActivity {

    /**
     * Placeholder until a tab is shown; it is never added to the container and only gives the
     * first transaction a non-null fragment to hide.
     */
    private Fragment currentFragment = new Fragment();
    private Fragment fairylandFragment;
    private Fragment resourceFragment;
    private Fragment messageFragment;
    private Fragment settingFragment;

    public MainActivity() {
        super(R.layout.activity_main_tabs);
    }

    @Override
    protected void initViews() {
        // After the activity is recreated, take back the tabs the fragment manager restored.
        fairylandFragment = getSupportFragmentManager().findFragmentByTag(FairylandFragment.class.getName());
        resourceFragment = getSupportFragmentManager().findFragmentByTag(ResourceFragment.class.getName());
        messageFragment = getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getName());
        settingFragment = getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getName());
        // Only the three lazily created tabs are scanned; a restored tab that is still visible
        // becomes current, so the next switch hides it.
        for (Fragment fragment : new Fragment[] {resourceFragment, messageFragment, settingFragment}) {
            if (fragment != null && !fragment.isHidden()) {
                currentFragment = fragment;
            }
        }
        if (fairylandFragment == null) {
            fairylandFragment = new FairylandFragment();
        }
        // The home tab is shown at startup, which hides any restored tab that was still visible.
        addOrShowFragment(getSupportFragmentManager().beginTransaction(), fairylandFragment);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb0) {//首页
                    addOrShowFragment(getSupportFragmentManager().beginTransaction(), fairylandFragment);
                } else if (checkedId == R.id.rb1) {//资源
                    // Created lazily on first selection; after recreation, the restored instance
                    // found by initViews is reused.
                    if (resourceFragment == null) {
                        resourceFragment = new ResourceFragment();
                    }
                    addOrShowFragment(getSupportFragmentManager().beginTransaction(), resourceFragment);
                } else if (checkedId == R.id.rb2) {//信息
                    if (messageFragment == null) {
                        messageFragment = new MessageFragment();
                    }
                    addOrShowFragment(getSupportFragmentManager().beginTransaction(), messageFragment);
                } else if (checkedId == R.id.rb3) {//我的
                    if (settingFragment == null) {
                        settingFragment = new SettingFragment();
                    }
                    addOrShowFragment(getSupportFragmentManager().beginTransaction(), settingFragment);
                }
            }
        });
    }

    @Override
    protected void initEvents() {
    }

    /**
     * 碎片的切换：未添加的先添加，已添加的显示，当前的隐藏
     */
    private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {
        // Selecting the visible tab again does nothing, which also avoids hiding and showing the
        // same fragment in one transaction.
        if (currentFragment == fragment)
            return;
        if (!fragment.isAdded()) {
            // The class-name tag is what initViews looks up after recreation.
            transaction.hide(currentFragment).add(R.id.fl_content, fragment, fragment.getClass().getName()).commit();
        } else {
            transaction.hide(currentFragment).show(fragment).commit();
        }
        // Updated right after commit; commit runs asynchronously, but later transactions queue
        // behind it in order.
        currentFragment = fragment;
    }
}
