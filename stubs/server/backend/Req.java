// Stand-in for the app's backend: one request's parameters and the session that sent it.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class Req {

    public final Backend backend;
    public final Map<String, String> params;

    Req(Backend backend, Map<String, String> params) {
        this.backend = backend;
        this.params = params;
    }

    /** A parameter, or "" when it was not sent. */
    public String get(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** The JSON object that Webservice.request sends as "data". */
    public JSONObject data() {
        JSONObject data = JSON.parseObject(get("data"));
        return data == null ? new JSONObject() : data;
    }

    /** The logged-in user of the session id sent as s_id or sid, or a Fail the app shows. */
    public Map<String, Object> user() throws Backend.Fail {
        String sid = params.containsKey("s_id") ? get("s_id") : get("sid");
        Map<String, Object> user = backend.store.sessions.get(sid);
        if (user == null) {
            throw new Backend.Fail("401", "没有登录");
        }
        return user;
    }
}
