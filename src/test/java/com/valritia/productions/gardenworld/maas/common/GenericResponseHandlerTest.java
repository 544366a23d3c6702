package com.valritia.productions.gardenworld.maas.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.utils.CryptoTools;
import com.loopj.android.http.RequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** REST calls through HttpClientUtil and GenericResponseHandler against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GenericResponseHandlerTest {

    /**
     * Holds the {errorId, errorMessage} pair from the latest onFailure call, or null.
     */
    private String[] failure;
    private PssGenericResponse success;

    /**
     * The same recorder is used for the network calls and for the direct handler calls, so the
     * assertions read whichever callback ran last.
     */
    private final LoadDatahandler recorder = new LoadDatahandler() {
        @Override
        public void onSuccess(PssGenericResponse response) {
            success = response;
        }

        @Override
        public void onFailure(String errorId, String errorMessage) {
            failure = new String[] {errorId, errorMessage};
        }
    };

    @Before
    public void setUp() {
        Backends.start();
    }

    private void login(String password) throws Exception {
        RequestParams params = new RequestParams();
        params.add("id", "lilaoshi");
        // The password is encoded with CryptoTools before it is sent. login("123456") succeeds and
        // login("wrong") fails.
        params.add("password", CryptoTools.encode(password));
        params.add("ouid", "nk001");
        HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGIN, params,
                new GenericResponseHandler(RuntimeEnvironment.getApplication(), recorder));
        // The post is asynchronous, so this waits until either callback has fired.
        assertTrue(Backends.await(() -> success != null || failure != null));
    }

    @Test
    public void aLoginWithTheRightPasswordGivesTheUserAndASession() throws Exception {
        login("123456");
        Map<String, Object> user = (Map<String, Object>) success.getConcreteDataObject();
        assertEquals("李老师", user.get("USER_NAME"));
        assertTrue(user.get("SESSION_ID").toString().length() > 0);
    }

    @Test
    public void aWrongPasswordReportsTheServersError() throws Exception {
        login("wrong");
        assertNull(success);
        assertEquals("E001", failure[0]);
        assertEquals("用户名或密码错误", failure[1]);
    }

    /**
     * The mapping shown here: 401 reports "401", 403 reports "404", 500 reports nothing, and a 200
     * response whose body is not JSON reports "404" without calling onSuccess.
     */
    @Test
    public void statusesOtherThan200AreMappedAsTheHandlerSays() {
        GenericResponseHandler handler = new GenericResponseHandler(RuntimeEnvironment.getApplication(), recorder);
        handler.onSuccess(401, null, "");
        assertEquals("401", failure[0]);
        handler.onSuccess(403, null, "");
        assertEquals("404", failure[0]);
        // failure is reset so that the 500 case can prove no callback ran; otherwise the "404"
        // from the 403 case would still be there.
        failure = null;
        handler.onSuccess(500, null, "");
        assertNull(failure);
        handler.onSuccess(200, null, "not json");
        assertEquals("404", failure[0]);
        assertNull(success);
        // For an EXCEPTION response, dataContent is itself a JSON string. Its ID and MESSAGE
        // become the failure's id and message, here "7" and "m".
        handler.onSuccess(200, null, "{\"dataType\":\"EXCEPTION\",\"dataContent\":\"{\\\"ID\\\":\\\"7\\\",\\\"MESSAGE\\\":\\\"m\\\"}\"}");
        assertEquals("7", failure[0]);
        assertEquals("m", failure[1]);
    }
}
