/*
 * Robolectric tests for the to-do detail screens: accepting or deleting a parent's registration,
 * and resending a withdrawn web-page post. Task details are fetched from the server the way the
 * to-do list fetches them. Each screen is opened with the extras the list would pass. After a
 * button is pressed, the test waits for the screen to finish with RESULT_OK. It then queries the
 * backend tables to check what was written or removed. The static helpers detail, rows and
 * finishedOk are also used by the other to-do tests.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.CpdpeEntivy;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskFriendsInfo;
import com.valritia.productions.gardenworld.maaslib.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The to-do screens for a registration to accept and a withdrawn web page to resend. */
@RunWith(RobolectricTestRunner.class)
public class ToDoTaskDetailTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    /** The detail of a task as the to-do list asks for it (name, value, ...). */
    static String detail(String url, String... params) {
        // The session id always goes first. The varargs are read as name/value pairs, so an odd
        // count throws ArrayIndexOutOfBoundsException on the last name.
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("s_id", BaseApplication.getSessionId()));
        for (int i = 0; i < params.length; i += 2) {
            form.add(new BasicNameValuePair(params[i], params[i + 1]));
        }
        // The post is synchronous. The JSON reply is parsed into PssGenericResponse, and only its
        // data content string is returned for further parsing by the caller.
        return JSON.parseObject(HttpClientUtil.syncPost(url, form), PssGenericResponse.class).getDataContent();
    }

    /**
     * Returns the rows of a table where one field equals one value. An empty list means no row
     * matched, which is what the removal checks below rely on.
     */
    static BindList rows(String table, String field, String value) throws Exception {
        SqlConds conds = new SqlConds();
        conds.add(field, value);
        return Webservice.RetrieveBindList(table, conds);
    }

    static boolean finishedOk(Activity screen) throws Exception {
        // The result code is read only once the screen is finishing, because && skips it when the
        // wait fails.
        return Backends.await(screen::isFinishing) && shadowOf(screen).getResultCode() == Activity.RESULT_OK;
    }

    /** The registration screen as the to-do list opens it for a task. */
    private CpdpeActivity registration(String taskid) {
        Intent intent = new Intent(BaseApplication.getInstance(), CpdpeActivity.class);
        Bundle bundle = new Bundle();
        // The task's detail is parsed into CpdpeEntivy and carried as a Serializable extra,
        // alongside the task id the screen needs when acting on it.
        bundle.putSerializable("CpdpeEntivy", JSON.parseObject(detail(PssUrlConstants.EGIS, "taskid", taskid), CpdpeEntivy.class));
        intent.putExtra("taskid", taskid);
        intent.putExtras(bundle);
        return Robolectric.buildActivity(CpdpeActivity.class, intent).setup().get();
    }

    @Test
    public void acceptingARegistrationEnrolsTheChildWithItsParent() throws Exception {
        CpdpeActivity cpdpe = registration("t003");
        assertEquals("孙小宝", ((TextView) cpdpe.findViewById(R.id.qp_name)).getText().toString());
        assertEquals("男", ((TextView) cpdpe.findViewById(R.id.qp_sex)).getText().toString());
        assertEquals("2020-01-01", ((TextView) cpdpe.findViewById(R.id.qp_bsd)).getText().toString());
        assertEquals("13900000005", ((TextView) cpdpe.findViewById(R.id.qp_phone)).getText().toString());
        // Consenting must close the screen with RESULT_OK and show the agreed toast.
        cpdpe.findViewById(R.id.btn_consent).performClick();
        assertTrue(finishedOk(cpdpe));
        assertEquals("已同意", ShadowToast.getTextOfLatestToast());
        // Acceptance creates a Child row with the registered phone number, and a FamilyMember row
        // linked by the new child_id. It also removes task t003.
        BindItem child = rows("Child", "child_name", "孙小宝").get(0);
        assertEquals("13900000005", child.get("family_telephone"));
        assertEquals("孙爸爸", rows("FamilyMember", "child_id", child.get("child_id").toString()).get(0).get("fm_name"));
        assertEquals(0, rows("TaskList", "id", "t003").size());
    }

    @Test
    public void deletingARegistrationDropsIt() throws Exception {
        CpdpeActivity cpdpe = registration("t008");
        assertEquals("女", ((TextView) cpdpe.findViewById(R.id.qp_sex)).getText().toString());
        // Deleting removes the registration r002 and its task t008, and no child is created for
        // its phone number.
        cpdpe.findViewById(R.id.btn_delete).performClick();
        assertTrue(finishedOk(cpdpe));
        assertEquals(0, rows("Register", "id", "r002").size());
        assertEquals(0, rows("TaskList", "id", "t008").size());
        assertEquals(0, rows("Child", "family_telephone", "13900000006").size());
    }

    @Test
    public void aWithdrawnWebPageIsResentWithTheNewAddress() throws Exception {
        // The web-page detail is read from the exchange endpoint. Its first circle resource
        // supplies the address the screen starts with.
        ToDoTaskFriendsInfo info = JSON.parseObject(detail(PssUrlConstants.EXCHANGELISTBYID, "exchange_id", "x302"), ToDoTaskFriendsInfo.class);
        Intent intent = new Intent(BaseApplication.getInstance(), TodoTaskPageActivity.class);
        intent.putExtra("content", info.getExchange_content());
        intent.putExtra("url", info.getCircle_resource().get(0).getResouce_url());
        intent.putExtra("exchangeId", "x302");
        intent.putExtra("taskid", "t005");
        TodoTaskPageActivity page = Robolectric.buildActivity(TodoTaskPageActivity.class, intent).setup().get();
        EditText url = page.findViewById(R.id.tvcontent);
        // The screen shows the address with a colon after the scheme. The stored record checked
        // below holds it with a backtick in that place.
        assertEquals("https://www.example.com/parenting", url.getText().toString());
        url.setText("https://www.example.com/reading");
        page.findViewById(R.id.btnOk).performClick();
        assertTrue(finishedOk(page));
        Map<?, ?> res = (Map<?, ?>) ((List<?>) rows("CircleExchange", "exchange_id", "x302").get(0).get("circle_resource")).get(0);
        assertEquals("html", res.get("resouce_type"));
        // The resource keeps its html type, and its address is replaced by the edited one, in the
        // stored backtick form.
        assertEquals("https`//www.example.com/reading", res.get("resouce_url"));
        assertEquals(0, rows("TaskList", "id", "t005").size());
    }

    @Test
    public void aPageWithoutAnAddressIsNotSent() throws Exception {
        Intent intent = new Intent(BaseApplication.getInstance(), TodoTaskPageActivity.class);
        intent.putExtra("content", "推荐一篇育儿文章");
        intent.putExtra("url", "https`//www.example.com/parenting");
        TodoTaskPageActivity page = Robolectric.buildActivity(TodoTaskPageActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.tvcontent)).setText("");
        page.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入网址", ShadowToast.getTextOfLatestToast());
        assertTrue(!page.isFinishing());
    }
}
