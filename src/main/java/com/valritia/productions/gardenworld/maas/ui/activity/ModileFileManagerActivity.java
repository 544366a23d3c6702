/*
 * Shows the activity_modilefilemanager_layout screen through BaseActivity and adds no view lookups
 * or event handlers of its own.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

public class ModileFileManagerActivity extends BaseActivity {

    public ModileFileManagerActivity() {
        super(R.layout.activity_modilefilemanager_layout);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

}
