// Stand-in for the class cameras' service (a server for devices that these machines cannot reach):
// /public/verifyPassword checks a camera's password and answers a cookie for that camera, and
// /public/getInfoAndPlayV2 answers the camera's stream address to a caller that sends such a
// cookie. The cameras and their passwords are the seed table Camera; no stream is served.
package backend;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class Cameras {

    private static final String COOKIE = "camera";
    private final Backend backend;
    /** Each cookie handed out -> the camera (sn) whose password it proves. */
    private final Map<String, String> cookies = new ConcurrentHashMap<>();

    Cameras(Backend backend) {
        this.backend = backend;
    }

    void answer(HttpExchange ex) throws IOException {
        Map<String, String> q = Backend.form(ex);
        String sn = q.get("sn");
        Map<String, Object> camera = backend.store.first("Camera", "sn", sn);
        Map<String, Object> out = new LinkedHashMap<>();
        String path = ex.getRequestURI().getPath();
        if (camera == null) {
            out.put("errorCode", 528);
            out.put("errorMsg", "设备不存在");
        } else if (path.equals("/public/verifyPassword")) {
            if (String.valueOf(camera.get("password")).equals(q.get("password"))) {
                String token = UUID.randomUUID().toString();
                cookies.put(token, sn);
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/public");
                out.put("errorCode", 0);
                out.put("errorMsg", "");
            } else {
                out.put("errorCode", 1200);
                out.put("errorMsg", "密码错误");
            }
        } else if (sn.equals(cookies.get(cookie(ex.getRequestHeaders().getFirst("Cookie"))))) {
            Map<String, Object> play = new LinkedHashMap<>();
            play.put("hls", backend.base + "/hls/" + sn + "/index.m3u8");
            out.put("errorCode", 0);
            out.put("errorMsg", "");
            out.put("playInfo", play);
        } else {
            out.put("errorCode", 1201);
            out.put("errorMsg", "设备需要验证密码");
        }
        Backend.send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
    }

    /** The camera cookie's value in a Cookie header, or "" without one. */
    private static String cookie(String header) {
        for (String part : header == null ? new String[0] : header.split(";")) {
            if (part.trim().startsWith(COOKIE + "=")) {
                return part.trim().substring(COOKIE.length() + 1);
            }
        }
        return "";
    }
}
