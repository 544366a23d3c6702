/*
 * Pins the status rules for BindItem and BindList that Webservice.SaveData relies on when it
 * decides which rows to send.
 */
package com.valritia.productions.gardenworld.maas.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The status rules that SaveData relies on. */
public class BindItemTest {

    @Test
    public void putAndRemoveMarkANormalItemModifiedButKeepAnyOtherStatus() {
        // An item built from a JSON string starts out Normal, and its first put changes it to
        // Modify.
        BindItem item = new BindItem("{\"a\":1}");
        assertEquals(StatusType.Normal, item.getStatus());
        item.put("b", 2);
        assertEquals(StatusType.Modify, item.getStatus());

        BindItem fresh = new BindItem();
        fresh.setStatus(StatusType.New);
        fresh.put("a", 1);
        // A New item stays New through both put and remove; only a Normal item is changed to
        // Modify.
        fresh.remove("a");
        assertEquals(StatusType.New, fresh.getStatus());
    }

    @Test
    public void plainMapsInAListAreReadAsNormalItemsAndNormalRowsAreNotSent() {
        BindList list = new BindList();
        Map<String, Object> plain = new HashMap<String, Object>();
        plain.put("a", 1);
        ((List) list).add(plain);
        // get(0) still returns a BindItem, and that item's status is Normal.
        assertEquals(StatusType.Normal, list.get(0).getStatus());
        // OptRow leaves OT null for a Normal row, which is why such rows are not sent by SaveData.
        assertNull(new OptRow(list.get(0)).OT);
        list.get(0).put("a", 2);
        // The put on the returned item leaves the plain map at 1, so get(0) works on a separate
        // object.
        assertEquals(1, plain.get("a"));
    }
}
