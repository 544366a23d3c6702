// Stand-in for the app's backend: the calls of the settings (WP15): feedback (Advise), the agent of
// the user's kindergarten (Agent), the user's own data and its changes (Account, Employee's phone),
// changing the phone with an SMS code (SmsCode: the code sent, which the user types back), the
// newest version of the app (AppVersion), the campus banner (Advertisement) and face registration:
// which face service the kindergarten uses (FaceConfig), the registered people (FacePerson) and
// their three face photos (FacePhoto, slot 1-3).
package backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Settings {

    private static final String NOSET = "noset";

    static void register(Backend b) {
        Store store = b.store;
        // CREATE_ADVISE: a user's feedback
        b.routes.put("/rest/advise/create/newadvise2", req -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_id", req.user().get("USER_ID"));
            row.put("content", req.get("content"));
            row.put("nk_name", req.get("nk_name"));
            row.put("ismaa", req.get("ismaa"));
            row.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            store.insert("Advise", row);
            return "1";
        });
        // GET_AGENT: the agent of the user's kindergarten
        b.routes.put("/rest/query/agentbysid", req -> store.find("Agent", "ouid", req.user().get("ouid")));
        // SEEION_QUERY: the user's own data
        b.routes.put("/rest/thirduser/query/userinfo", req -> {
            Map<String, Object> account = account(store, req);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("NAME", account.get("USER_NAME"));
            out.put("NICKNAME", account.get("USER_NICKNAME"));
            out.put("SEX", account.get("SEX"));
            out.put("MAIL", account.get("MAIL"));
            out.put("QQ", account.get("QQ"));
            Map<String, Object> emp = store.first("Employee", "emp_id", account.get("USER_ID"));
            out.put("PHONE", emp == null ? "" : emp.get("emp_phone"));
            return out;
        });
        // SEEION_SET: changes the user's data; "noset", sex -1 and an empty picture leave a field
        b.routes.put("/rest/thirduser/update/userinfo2", req -> {
            Map<String, Object> account = account(store, req);
            set(account, "USER_NAME", req.get("name"));
            set(account, "USER_NICKNAME", req.get("nickname"));
            set(account, "QQ", req.get("qq"));
            set(account, "MAIL", req.get("mail"));
            if (!req.get("sex").isEmpty() && !"-1".equals(req.get("sex"))) {
                account.put("SEX", req.get("sex"));
            }
            if (!req.get("img").isEmpty()) {
                account.put("USER_HEADIMG", req.get("img"));
            }
            return "1";
        });
        // SERPHONEGETSMS: sends a code to the new phone; it can be sent again after "apart" seconds
        b.routes.put("/rest/session/setphone/emp/getsms", req -> {
            Object user = req.user().get("USER_ID");
            if (!req.get("phone").matches("1\\d{10}")) {
                throw new Backend.Fail("E301", "手机号格式不正确");
            }
            store.rows("SmsCode").removeAll(store.find("SmsCode", "user_id", user));
            Map<String, Object> sms = new LinkedHashMap<>();
            sms.put("user_id", user);
            sms.put("phone", req.get("phone"));
            sms.put("code", String.format("%06d", new Random().nextInt(1000000)));
            sms.put("time", System.currentTimeMillis());
            store.insert("SmsCode", sms);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("apart", "60");
            out.put("msg", "验证码已发送至" + req.get("phone"));
            return out;
        });
        // SERPHONECHECKSMS: "1" the phone is changed, "-1" no code was asked for, "0" a wrong code
        b.routes.put("/rest/session/setphone/emp/checksms", req -> {
            Object user = req.user().get("USER_ID");
            Map<String, Object> sms = store.first("SmsCode", "user_id", user);
            if (sms == null || !sms.get("phone").equals(req.get("phone"))) {
                return "-1";
            }
            if (!sms.get("code").equals(req.get("captchas"))) {
                return "0";
            }
            store.rows("SmsCode").remove(sms);
            Map<String, Object> emp = store.first("Employee", "emp_id", user);
            emp.put("emp_phone", req.get("phone"));
            return "1";
        });
        // the update check (path /rest/update/maa/maas/<the app's version>): the newest version of
        // the app, which the app compares with its own
        b.routes.put("/rest/update/maa/maas/*", req -> {
            Map<String, Object> newest = null;
            for (Map<String, Object> v : store.find("AppVersion", "appid", "maas")) {
                if (newest == null || Store.compare(v.get("versioncode"), newest.get("versioncode")) > 0) {
                    newest = v;
                }
            }
            if (newest == null) {
                return null;
            }
            Map<String, Object> out = new LinkedHashMap<>(newest);
            out.put("versionurl", b.base + "/GW_RES/static/" + newest.get("versionurl"));
            return out;
        });
        // MIANAD: the campus banner of the app
        b.routes.put("/rest/promotion/image/carousel/maas", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object img : Start.pictures(store, "maas", "carousel")) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("img", img);
                out.add(row);
            }
            return out;
        });
        faces(b);
    }

    private static void faces(Backend b) {
        Store store = b.store;
        // FACEWAY: the face service of the kindergarten: 0 none, 1 or 2
        b.routes.put("/rest/yshface/whether", req -> {
            Map<String, Object> config = store.first("FaceConfig", "ouid", req.get("ouid"));
            return config == null ? "0" : config.get("way");
        });
        // 3013: registers the person with the face service (id 1 new, 0 already there, -1 not open)
        b.requests.put("3013", req -> {
            JSONObject data = req.data();
            Map<String, Object> out = new LinkedHashMap<>();
            Map<String, Object> config = store.first("FaceConfig", "ouid", data.getString("ouid"));
            if (config == null || "0".equals(config.get("way"))) {
                out.put("id", -1);
                out.put("msg", "未开通");
                return out;
            }
            Map<String, Object> person = person(store, data);
            out.put("id", person == null ? 1 : 0);
            out.put("msg", person == null ? "注册成功" : "已注册");
            if (person == null) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("ouid", data.getString("ouid"));
                row.put("empId", data.getString("empId"));
                row.put("name", data.getString("name"));
                store.insert("FacePerson", row);
            }
            return out;
        });
        // 3012: the person's face photos, img1-img3 by slot
        b.requests.put("3012", req -> {
            JSONObject data = req.data();
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("empId", data.getString("empId"));
            for (Map<String, Object> p : photos(store, data.getString("ouid"), data.getString("empId"))) {
                out.put("img" + p.get("slot"), b.base + "/GW_RES/static/" + p.get("img"));
                out.put("img" + p.get("slot") + "id", p.get("id"));
            }
            return out;
        });
        // 3015: an uploaded face photo (imageUrl) for slot imgType of the person
        b.requests.put("3015", req -> {
            JSONObject data = req.data();
            savePhoto(store, data.getString("ouid"), data.getString("empId"), data.getString("imgType"), data.getString("imageUrl"));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("id", 1);
            out.put("msg", "上传成功");
            return out;
        });
        // QUERYYSHfACE: the paths of the person's face photos (service 1)
        b.routes.put("/rest/yshface/getysh", req -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : photos(store, req.get("ouid"), req.get("id"))) {
                out.add(p.get("img"));
            }
            return out;
        });
        // FREEFACE: uploaded face photos (comma-separated paths) of the person (service 1)
        b.routes.put("/rest/yshface/save", req -> {
            String[] imgs = req.get("img").split(",");
            for (int i = 0; i < imgs.length; i++) {
                savePhoto(store, req.get("ouid"), req.get("id"), String.valueOf(i + 1), imgs[i]);
            }
            return "1";
        });
    }

    private static Map<String, Object> account(Store store, Req req) throws Backend.Fail {
        return store.first("Account", "account", req.user().get("account"));
    }

    private static void set(Map<String, Object> row, String field, String value) {
        if (!NOSET.equals(value)) {
            row.put(field, value);
        }
    }

    private static Map<String, Object> person(Store store, JSONObject data) {
        for (Map<String, Object> p : store.find("FacePerson", "empId", data.getString("empId"))) {
            if (p.get("ouid").equals(data.getString("ouid"))) {
                return p;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> photos(Store store, String ouid, String person) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : store.find("FacePhoto", "person", person)) {
            if (p.get("ouid").equals(ouid)) {
                out.add(p);
            }
        }
        out.sort((x, y) -> Store.compare(x.get("slot"), y.get("slot")));
        return out;
    }

    private static void savePhoto(Store store, String ouid, String person, String slot, String img) {
        for (Map<String, Object> p : photos(store, ouid, person)) {
            if (String.valueOf(p.get("slot")).equals(slot)) {
                store.rows("FacePhoto").remove(p);
            }
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ouid", ouid);
        row.put("person", person);
        row.put("slot", slot);
        row.put("img", img);
        store.insert("FacePhoto", row);
    }
}
