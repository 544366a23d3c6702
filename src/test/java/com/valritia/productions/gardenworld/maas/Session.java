/*
 * A test helper that logs a seeded user in and fills BaseApplication the way the app would. It
 * starts the backend, posts the login and idles the main looper until the async answer arrives. It
 * then copies the session and user fields onto the application, loads the user's classes and
 * selects the first one. Any missing field or an unanswered login makes it throw.
 */
package com.valritia.productions.gardenworld.maas;

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maas.utils.CryptoTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logs a seeded user of kindergarten nk001 (password 123456) in against the backend stand-in and
 * keeps what the login screen and the home tab keep: the session, the user and the classes.
 */
public final class Session {

    private Session() {
    }

    @SuppressWarnings("unchecked")
    public static void login(String account) throws Exception {
        // Must come first, so that the host properties are set before PssUrlConstants is read.
        Backends.start();
        // A one-element array lets the anonymous handler pass the user map back out.
        final Map<String, Object>[] user = new Map[1];
        RequestParams params = new RequestParams();
        params.add("id", account);
        // The password is sent encoded through CryptoTools, not as plain text.
        params.add("password", CryptoTools.encode("123456"));
        params.add("ouid", "nk001");
        HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGIN, params, new GenericResponseHandler(
                BaseApplication.getInstance(), new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse response) {
                        user[0] = (Map<String, Object>) response.getConcreteDataObject();
                    }

                    @Override
                    public void onFailure(String errorId, String errorMessage) {
                        throw new IllegalStateException(errorMessage);
                    }
                }));
        // Idles the main looper so that the async callback can run, and gives up after ten
        // seconds.
        if (!Backends.await(() -> user[0] != null)) {
            throw new IllegalStateException("no login answer");
        }
        BaseApplication app = BaseApplication.getInstance();
        // Each key must be present in the login answer; a missing one makes toString throw a
        // NullPointerException.
        BaseApplication.setSessionId(user[0].get("SESSION_ID").toString());
        BaseApplication.setOuId("nk001");
        BaseApplication.setNkName("阳光幼儿园");
        app.setUserId(user[0].get("USER_ID").toString());
        app.setImUser(user[0].get("IM_USER").toString());
        app.setUserName(user[0].get("USER_NAME").toString());
        app.setUserPost(user[0].get("POST").toString());
        app.setUserNickName(user[0].get("USER_NICKNAME").toString());
        app.setUserHeadImg(user[0].get("USER_HEADIMG").toString());
        app.setAppNum(user[0].get("APPNUM").toString());
        app.setIsLogin(true);
        Map<String, Object> classParams = new HashMap<String, Object>();
        classParams.put("empid", app.getUserId_2());
        // The response is returned directly, with no callback. Each row's gc_id, gc_name and
        // duty_name become one GradeClassItem.
        BindList classes = Webservice.request("415", classParams).getConcreteDataObject(BindList.class);
        List<GradeClassItem> items = new ArrayList<GradeClassItem>();
        for (int i = 0; i < classes.size(); i++) {
            BindItem c = classes.get(i);
            items.add(new GradeClassItem(c.get("gc_id").toString(), c.get("gc_name").toString(), c.get("duty_name").toString()));
        }
        app.setGradeClassList(items);
        // The first class becomes the current one. With no classes, no current class is set.
        if (!items.isEmpty()) {
            app.setGradeClass(items.get(0));
        }
    }
}
