package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.ToDoTaskDetailTest.detail;
import static com.valritia.productions.gardenworld.maas.ui.activity.ToDoTaskDetailTest.finishedOk;
import static com.valritia.productions.gardenworld.maas.ui.activity.ToDoTaskDetailTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FragmentOneInfo;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskFriendsInfo;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskMessageInfo;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Resending a withdrawn notice or class-circle post from the to-do list, with its files. */
@RunWith(RobolectricTestRunner.class)
public class ToDoTaskResendTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
        // FragmentOneInfo.flag is static, so it is set back to false before each test and a value
        // left by another test does not carry over.
        FragmentOneInfo.flag = false;
    }

    @Test
    public void aWithdrawnNoticeIsResentWithItsFiles() throws Exception {
        Intent intent = new Intent(BaseApplication.getInstance(), ToDoTaskMessageActivity.class);
        intent.putExtra("ToDoTaskMessageInfo", JSON.parseObject(detail(PssUrlConstants.SENDDETAIL,
                "ouid", "nk001", "itemid", "n005"), ToDoTaskMessageInfo.class));
        intent.putExtra("itemid", "n005");
        intent.putExtra("taskid", "t001");
        ToDoTaskMessageActivity message = Robolectric.buildActivity(ToDoTaskMessageActivity.class, intent).setup().get();
        EditText title = message.findViewById(R.id.etTitle);
        assertEquals("端午节放假通知", title.getText().toString());
        // Only the title changes, so the files in the stored record below must come from the
        // original notice.
        title.setText("端午节放假通知（更正）");
        message.findViewById(R.id.btnOk).performClick();
        assertTrue(finishedOk(message));
        BindItem notice = rows("Notification", "id", "n005").get(0);
        assertEquals("端午节放假通知（更正）", notice.get("subject"));
        String files = notice.get("res").toString();
        // Passing the string as the assertion message prints the stored file list if either the
        // picture or the audio path is missing.
        assertTrue(files, files.contains("client/immessage/holiday.jpg") && files.contains("client/immessage/holiday.mp3"));
        assertEquals(0, rows("TaskList", "id", "t001").size());
    }

    @Test
    public void aWithdrawnCirclePostIsResentWithItsPictures() throws Exception {
        Intent intent = new Intent(BaseApplication.getInstance(), ToDoTaskFriendsActivity.class);
        intent.putExtra("ToDoTaskFriendsInfo", JSON.parseObject(detail(PssUrlConstants.EXCHANGELISTBYID,
                "exchange_id", "x301"), ToDoTaskFriendsInfo.class));
        // This screen reads its task id from the "id" extra, not from "taskid" as the other to-do
        // screens do.
        intent.putExtra("id", "t002");
        ToDoTaskFriendsActivity friends = Robolectric.buildActivity(ToDoTaskFriendsActivity.class, intent).setup().get();
        ((EditText) friends.findViewById(R.id.tvcontent)).setText("手工课：小风筝");
        friends.findViewById(R.id.btnOk).performClick();
        assertTrue(finishedOk(friends));
        BindItem post = rows("CircleExchange", "exchange_id", "x301").get(0);
        assertEquals("手工课：小风筝", post.get("exchange_content"));
        String res = post.get("circle_resource").toString();
        // Both pictures of the original post must survive the resend, even though only the text
        // was edited.
        assertTrue(res, res.contains("kite1.jpg") && res.contains("kite2.jpg"));
        assertEquals(0, rows("TaskList", "id", "t002").size());
    }
}
