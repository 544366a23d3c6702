package com.valritia.productions.gardenworld.maas.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The generic data service, through the app's Webservice against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebserviceTest {

    @Before
    public void setUp() {
        Backends.start();
    }

    /**
     * Builds a WsTestNote row with the given fields and status; the status decides what SaveData
     * does with it.
     */
    private static BindItem note(String id, String gcId, int seq, StatusType status) {
        BindItem item = new BindItem();
        item.put("id", id);
        item.put("gc_id", gcId);
        item.put("seq", seq);
        item.setStatus(status);
        return item;
    }

    @Test
    public void savedRowsComeBackFilteredAndSortedAndFollowTheirStatus() throws Exception {
        BindList list = new BindList();
        list.add(note("n1", "gcA", 2, StatusType.New));
        list.add(note("n2", "gcA", 10, StatusType.New));
        list.add(note("n3", "gcB", 5, StatusType.New));
        list.add(note("n4", "gcA", 7, StatusType.Normal));
        // Only 3 rows are counted, because n4 is Normal and SaveData leaves it out.
        assertEquals(3, Webservice.SaveData("WsTestNote", list).size());

        SqlConds conds = new SqlConds();
        conds.add("gc_id", "gcA");
        SqlSorts sorts = new SqlSorts();
        // Sorting by seq in descending order puts n2 (10) before n1 (2). n3 is excluded by gc_id,
        // and n4 was never saved.
        sorts.addDesc("seq");
        BindList found = Webservice.RetrieveQueryData("WsTestNote", "id,seq", 1, 0, conds, sorts).PAGE_CONTENT;
        assertEquals(2, found.size());
        assertEquals("n2", found.get(0).get("id"));
        assertEquals("n1", found.get(1).get("id"));

        BindList changes = new BindList();
        changes.add(note("n1", "gcB", 2, StatusType.Modify));
        changes.add(note("n2", "gcA", 10, StatusType.Delete));
        // n1 moves to gcB through Modify, and n2 is deleted.
        Webservice.SaveData("WsTestNote", "", changes);

        SqlConds gcB = new SqlConds();
        gcB.add("gc_id", "=", "gcB");
        // gc_id = gcB and seq < 5 keeps n1 (seq 2) and drops n3 (seq 5).
        gcB.add("seq", "<", 5);
        BindList b = Webservice.RetrieveBindList("WsTestNote", gcB);
        assertEquals(1, b.size());
        assertEquals("n1", b.get(0).get("id"));
        // Nothing is left in gcA: n1 has moved and n2 has been deleted.
        assertEquals(0, Webservice.RetrieveBindList("WsTestNote", conds).size());
    }

    @Test
    public void aServerExceptionIsThrownWithItsMessage() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", "e001");
        params.put("oldpass", "not-the-password");
        params.put("newpass", "x");
        // The wrong old password makes the server answer with EXCEPTION instead of data.
        WebserviceResponse response = Webservice.request("200", params);
        assertEquals(GenericIoDataType.EXCEPTION, response.getDataType());
        try {
            // Both getters throw for an EXCEPTION response, and each carries the server's message.
            response.getConcreteOtherDataObject();
            fail();
        } catch (Exception e) {
            assertEquals("原密码错误", e.getMessage());
        }
        try {
            response.getConcreteDataObject(BindList.class);
            fail();
        } catch (Exception e) {
            assertEquals("原密码错误", e.getMessage());
        }
    }

    @Test
    public void theClassesOfATeacherArriveAsABindList() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("empid", "e001");
        BindList classes = Webservice.request("415", params).getConcreteDataObject(BindList.class);
        assertEquals(2, classes.size());
        assertTrue(classes.get(0).containsKey("duty_name"));
    }
}
