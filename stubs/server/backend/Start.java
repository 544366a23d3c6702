// Stand-in for the app's backend: the calls of the program's start — choosing the kindergarten,
// logging in and out, changing the password (request 200) and the teacher's classes (request 415).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Start {

    static void register(Backend b) {
        Store store = b.store;
        // SELECTSCHOOL: kindergartens whose name holds the typed text
        b.routes.put("/rest/school/nkregisterinfos", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> nk : store.rows("Kindergarten")) {
                if (String.valueOf(nk.get("name")).contains(req.get("name"))) {
                    out.add(nk);
                }
            }
            return out;
        });
        // SESSION_LOGIN: account and encoded password within the chosen kindergarten
        b.routes.put("/rest/session/loginthird/nk/android", req -> {
            Map<String, Object> account = null;
            for (Map<String, Object> a : store.find("Account", "account", req.get("id"))) {
                if (String.valueOf(a.get("ouid")).equals(req.get("ouid"))) {
                    account = a;
                }
            }
            if (account == null || !req.get("password").equals(account.get("password"))) {
                throw new Backend.Fail("E001", "用户名或密码错误");
            }
            Map<String, Object> user = new LinkedHashMap<>(account);
            user.remove("password");
            user.put("SESSION_ID", UUID.randomUUID().toString());
            user.put("TLS_USIGN", UUID.randomUUID().toString());
            store.sessions.put((String) user.get("SESSION_ID"), user);
            return user;
        });
        b.routes.put("/rest/session/logout", req -> {
            store.sessions.remove(req.get("s_id"));
            return "";
        });
        // 200: change the password of the user, given the old one
        b.requests.put("200", req -> {
            Map<String, Object> account = store.first("Account", "USER_ID", req.data().getString("userid"));
            if (account == null || !String.valueOf(account.get("password")).equals(req.data().getString("oldpass"))) {
                throw new Backend.Fail("E002", "原密码错误");
            }
            account.put("password", req.data().getString("newpass"));
            account.put("ISPASS", "1");
            return "1";
        });
        // 415: the classes of a teacher, with the teacher's duty in each
        b.requests.put("415", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> duty : store.find("ClassDuty", "emp_id", req.data().getString("empid"))) {
                Map<String, Object> row = new LinkedHashMap<>(store.first("GradeClass", "gc_id", duty.get("gc_id")));
                row.put("duty_name", duty.get("duty_name"));
                out.add(row);
            }
            return out;
        });
    }
}
