/*
 * Reuses ChatHomeActivity for a chat with the picked contact: it copies the appnum and name extras
 * into parent_appnum and parent_name before super.onCreate runs.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Bundle;

/**
 * 家校沟通对话：与联系人名单里点中的家长或老师（appnum、name）私信，收发同 ChatHomeActivity
 */
public class HomeSchoolCommunicationNewActivity extends ChatHomeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("parent_appnum", getIntent().getStringExtra("appnum"));
		getIntent().putExtra("parent_name", getIntent().getStringExtra("name"));
		super.onCreate(savedInstanceState);
	}
}
