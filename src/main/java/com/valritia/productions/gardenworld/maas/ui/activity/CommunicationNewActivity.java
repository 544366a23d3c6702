/*
 * Screen for the communication section that only passes its layout resource to BaseActivity.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 沟通交流
 *
 */
public class CommunicationNewActivity  extends BaseActivity{

    public CommunicationNewActivity() {
        super(R.layout.activity_communication_new);
    }
    /**
     * All three hooks are left empty, so no views are bound and no events are wired here.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initActivity() {
    }

}
