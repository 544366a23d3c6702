/*
 * Opens the reply screen for topic cm002 with its details passed as extras. It checks that the
 * topic's own message shows on the left, then sends a teacher reply and checks that the reply
 * shows on the right. It also checks that the service stored the reply and set the topic's sender
 * state, and that a newly built screen loads both entries. loaded and rows come from
 * HomeSchoolChatTest, and text comes from PhoneBookTest.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.HomeSchoolChatTest.loaded;
import static com.valritia.productions.gardenworld.maas.ui.activity.HomeSchoolChatTest.rows;
import static com.valritia.productions.gardenworld.maas.ui.activity.PhoneBookTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A home-school communication topic: its replies, and a teacher's reply that is saved with the topic's new state. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationReplyTest {

    @Test
    public void aReplyIsShownSavedAndMarksTheTopicAnswered() throws Exception {
        Session.login("lilaoshi");
        // The extras carry the topic's id, title, sender, time, content and an empty picture. The
        // first row's sender name is expected to equal the sendName extra.
        Intent intent = new Intent(BaseApplication.getInstance(), CommunicationReplyActivity.class)
                .putExtra("titleId", "cm002").putExtra("title", "建议增加户外活动")
                .putExtra("sendName", "赵妈妈").putExtra("sendTime", "2026-03-02 14:00:00")
                .putExtra("content", "天气暖和了，希望多安排一些户外活动。").putExtra("parentalImg", "");
        CommunicationReplyActivity screen = Robolectric.buildActivity(CommunicationReplyActivity.class, intent).setup().get();
        // The list is requested with one entry, the opening message, before any row is read.
        ListView list = loaded(screen.getWindow().getDecorView(), R.id.chatlistview, 1);
        View opening = rows(list).getView(0, null, list);
        assertEquals(View.VISIBLE, opening.findViewById(R.id.layLeft).getVisibility());
        assertEquals("赵妈妈", text(opening, R.id.tvLeftName));

        ((EditText) screen.findViewById(R.id.chatcontent)).setText("好的，下周起每天多一节户外课。");
        screen.findViewById(R.id.sendchatBtn).performClick();
        // The send result arrives later, so the test waits for the success toast before it checks
        // the new second row.
        assertTrue(Backends.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("好的，下周起每天多一节户外课。", text(rows(list).getView(1, null, list), R.id.tvRightContent));

        SqlConds conds = new SqlConds();
        conds.add("communicate_id", "cm002");
        // The topic's communicate_senderstate must become 1. String.valueOf lets the check pass
        // whether the service returns a number or a string.
        assertTrue(Backends.await(() -> "1".equals(String.valueOf(
                Webservice.RetrieveBindItem("Communicate", "communicate_senderstate", conds).get("communicate_senderstate")))));
        // A null column list fetches the reply row by the same communicate_id condition.
        BindItem reply = Webservice.RetrieveBindItem("CommunicateDtl", null, conds);
        assertEquals("e001", reply.get("communicatedtl_sender"));

        // A second screen built from the same intent must load two entries. The reply is therefore
        // shown from stored data, not only from the first screen's memory.
        screen = Robolectric.buildActivity(CommunicationReplyActivity.class, intent).setup().get();
        ListView again = loaded(screen.getWindow().getDecorView(), R.id.chatlistview, 2);
        assertEquals("好的，下周起每天多一节户外课。", text(rows(again).getView(1, null, again), R.id.tvRightContent));
    }
}
