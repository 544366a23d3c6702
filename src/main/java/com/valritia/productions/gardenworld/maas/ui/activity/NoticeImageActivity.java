/*
 * Placeholder activity that shows the about layout and binds no views or events.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

public class NoticeImageActivity extends BaseActivity {

	public NoticeImageActivity() {
		super(R.layout.activity_about);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

}
