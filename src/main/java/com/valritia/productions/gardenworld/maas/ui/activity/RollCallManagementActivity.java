/*
 * Activity that only inflates the activity_rollcallmanagement layout; its view setup and event
 * setup hooks do nothing.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 校园点名
 */
public class RollCallManagementActivity extends BaseActivity {

    public RollCallManagementActivity() {
        super(R.layout.activity_rollcallmanagement);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }
}
