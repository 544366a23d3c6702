/*
 * Builds a tab bar from the list a subclass fills in supplyTabs, with one equal-width TextView per
 * TabInfo, and swaps fragments in one container when a title is tapped. selectTab walks tabs and
 * the layTabs children together, so index i in each must describe the same tab. The chosen tab's
 * fragment is added on first use and shown later. Every other existing fragment is hidden rather
 * than removed, so each page keeps its state.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 页签界面：子类在 supplyTabs 里给出页签并返回先显示的页签 id；点页签标题切换页面，
 * 已建的页面隐藏后保留。
 */
public abstract class MsgSlideActivity extends BaseActivity {

    private final List<TabInfo> tabs = new ArrayList<TabInfo>();
    private LinearLayout layTabs;

    public MsgSlideActivity() {
        super(R.layout.activity_msg_slide);
    }

    /**
     * The subclass adds its tabs to the list in display order and returns the id to show first. An
     * id that matches no tab leaves every title gray and no page shown.
     */
    protected abstract int supplyTabs(List<TabInfo> tabs);

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.notificationmessage);
        layTabs = (LinearLayout) findViewById(R.id.layTabs);
        int current = supplyTabs(tabs);
        for (final TabInfo tab : tabs) {
            TextView tvTab = new TextView(this);
            tvTab.setText(tab.name);
            tvTab.setGravity(Gravity.CENTER);
            tvTab.setTextSize(16);
            tvTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab.id);
                }
            });
            // Width 0 with weight 1 splits the bar evenly, so three tabs each take a third.
            layTabs.addView(tvTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(current);
    }

    @Override
    protected void initEvents() {
    }

    /**
     * All show, hide and add steps go into one transaction, committed once at the end.
     */
    private void selectTab(int id) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo tab = tabs.get(i);
            if (tab.fragment == null) {
                // After the activity is recreated, take back the page the fragment manager restored.
                tab.fragment = getSupportFragmentManager().findFragmentByTag(tab.clss.getName());
            }
            TextView tvTab = (TextView) layTabs.getChildAt(i);
            tvTab.setTextColor(getResources().getColor(tab.id == id ? R.color.blue_02 : R.color.gray));
            if (tab.id == id) {
                if (tab.fragment == null) {
                    tab.fragment = Fragment.instantiate(this, tab.clss.getName());
                    // The class name serves as the fragment tag, the same key the lookup above
                    // uses after recreation.
                    transaction.add(R.id.flTabContent, tab.fragment, tab.clss.getName());
                } else {
                    transaction.show(tab.fragment);
                }
            } else if (tab.fragment != null) {
                transaction.hide(tab.fragment);
            }
        }
        transaction.commit();
    }
}
