/*
 * Checks homework replies by calling the two RequestCenter methods directly with a listener,
 * without building any screen. answer picks the reply list for a homework or the detail of one
 * reply, keeps whichever object the success or failure callback delivers, waits for it and returns
 * it. The test then parses the returned JSON strings with fastjson into the list and detail
 * entities.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.entity.HomeWorkJobDetailEntity;
import com.valritia.productions.gardenworld.maas.entity.HomeWorkJobListEntity;
import com.valritia.productions.gardenworld.maas.okhttp3.listener.DisposeDataListener;
import com.valritia.productions.gardenworld.maas.okhttp3.request.RequestCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The replies to a homework, through the app's okhttp calls that the homework detail screens make. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkRepliesTest {

    /**
     * When list is true, id is a homework id; otherwise it is a reply id. Both calls also pass the
     * session id and the ou id of the signed-in user.
     */
    private static Object answer(boolean list, String id) throws Exception {
        final Object[] answer = new Object[1];
        // Both callbacks fill the same slot, so a failure also ends the wait; the caller's String
        // cast or JSON parse then fails on it.
        DisposeDataListener listener = new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                answer[0] = responseObj;
            }

            @Override
            public void onFailure(Object reasonObj) {
                answer[0] = reasonObj;
            }
        };
        if (list) {
            RequestCenter.viewJobList(listener, BaseApplication.getSessionId(), BaseApplication.getOuId(), id);
        } else {
            RequestCenter.viewJobListDetail(listener, BaseApplication.getSessionId(), BaseApplication.getOuId(), id);
        }
        assertTrue(Backends.await(() -> answer[0] != null));
        return answer[0];
    }

    @Test
    public void everyChildOfTheClassIsListedHandedInOrNotAndAReplyOpensWithItsPictures() throws Exception {
        // This class has no @Before, so the sign-in happens in the test itself, before any request
        // reads the session id.
        Session.login("lilaoshi");
        List<HomeWorkJobListEntity> replies = JSON.parseArray((String) answer(true, "hw001"), HomeWorkJobListEntity.class);
        assertEquals(2, replies.size());
        assertEquals("刘小明", replies.get(0).getChildname());
        // isreply is a string flag, "1" for a child who handed in and "0" for one who did not.
        assertEquals("1", replies.get(0).getIsreply());
        assertEquals("赵小红", replies.get(1).getChildname());
        assertEquals("0", replies.get(1).getIsreply());

        // The detail is requested with the id of the first listed reply, the one that was handed
        // in.
        HomeWorkJobDetailEntity reply = JSON.parseObject((String) answer(false, replies.get(0).getId()), HomeWorkJobDetailEntity.class);
        assertEquals("我们读了《好饿的毛毛虫》", reply.getContent());
        assertEquals(2, reply.getRes().size());
        assertEquals("img", reply.getRes().get(0).getType());
    }
}
