/*
 * Sets up the notice screen as two tabs, inbox (FragmentOne) and outbox (FragmentTwo), hosted by
 * MsgSlideActivity.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import com.valritia.productions.gardenworld.maas.ui.fragment.FragmentOne;
import com.valritia.productions.gardenworld.maas.ui.fragment.FragmentTwo;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.List;

/**
 * 通知消息：收件箱与发件箱
 */

public class MsgMainActivity extends MsgSlideActivity {


    public static final int FRAGMENT_ONE = 0;

    public static final int FRAGMENT_TWO = 1;


    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(FRAGMENT_ONE, StringUtils.getText(this, R.string.inbox), FragmentOne.class));
        tabs.add(new TabInfo(FRAGMENT_TWO, StringUtils.getText(this, R.string.outbox), FragmentTwo.class));
        // Gives MsgSlideActivity the outbox tab's id, FRAGMENT_TWO (1), as the result of
        // supplyTabs.
        return FRAGMENT_TWO;
    }
}
