/*
 * Hosts the conversation list by inflating activity_conversationlist, and adds no behaviour beyond
 * setting that layout.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valritia.productions.gardenworld.maaslib.R;

public class ConversationListActviity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversationlist);
    }
}
