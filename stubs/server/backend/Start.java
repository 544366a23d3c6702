// Stand-in for the app's backend: the calls of the program's start — choosing the kindergarten,
// logging in and out, changing the password (request 200) and the teacher's classes (request 415) —
// and of the main screen's tabs: the resource hosts, the banners (Advertisement), the notice popup
// (AppNotice, AppNoticeRecord: who has opened which), the red dots (unread notices, class-circle
// tasks, parenting news newer than the user last looked: NotificationDetail, TaskList, Information,
// ReminderRead), the number of to-do tasks and the parenting news list.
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
        // SESSION_LOGOUT: ends the session; the device no longer gets the user's pushes
        b.routes.put("/rest/session/logout", req -> {
            store.sessions.remove(req.get("s_id"));
            store.rows("AccountDevice").removeAll(store.find("AccountDevice", "device_token", req.get("device_token")));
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
        main(b);
    }

    private static void main(Backend b) {
        Store store = b.store;
        // RDSERVER: the servers of pictures and videos (this stand-in)
        b.routes.put("/rest/pubconfig/query/rdserver", req -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("img", b.base);
            out.put("uservideo", b.base);
            return out;
        });
        // HOMEBG: the home tab's banner pictures
        b.routes.put("/rest/advertisement/maa/main", req -> pictures(store, "maas", "main"));
        // SHUFFLING: the banner of the app "cate " at the place that follows the app in "cacheKey ";
        // no content when it has no pictures (the tab then shows its own)
        b.routes.put("/rest/advertisement/maa/leyuan", req -> {
            String app = req.get("cate ");
            String key = req.get("cacheKey ");
            List<Object> pictures = pictures(store, app, key.startsWith(app) ? key.substring(app.length()) : key);
            return pictures.isEmpty() ? "" : pictures;
        });
        // Notice: the kindergarten's notices of the app type that the account has not opened yet
        b.routes.put("/rest/appnotice/query/list", req -> {
            Object ouid = store.first("Account", "USER_ID", req.get("acc_id")).get("ouid");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : store.find("AppNotice", "ouid", ouid)) {
                if (n.get("type").equals(req.get("type")) && opened(store, req.get("acc_id"), n.get("id")) == null) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", n.get("id"));
                    row.put("img", b.base + "/GW_RES/static/" + n.get("img"));
                    row.put("funcId", n.get("funcId"));
                    out.add(row);
                }
            }
            return out;
        });
        // DESTORYNOTICE: the account has opened the notice
        b.routes.put("/rest/appnotice/create/record", req -> {
            if (opened(store, req.get("acc_id"), req.get("notice_id")) == null) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("acc_id", req.get("acc_id"));
                row.put("notice_id", req.get("notice_id"));
                row.put("type", req.get("type"));
                row.put("time", System.currentTimeMillis());
                store.insert("AppNoticeRecord", row);
            }
            return "1";
        });
        // GETREMINDER: the red dots, "count,newest time" each: unread notices (#1001), class-circle
        // tasks (1006), parenting news (10005, tag yezs) and mother-and-baby news (20005, tag bbsw)
        // newer than the user last looked at them
        b.routes.put("/rest/messagepush/get/reminder/maas", req -> {
            Map<String, Object> user = req.user();
            Map<String, Object> out = new LinkedHashMap<>();
            List<Object> times = new ArrayList<>();
            for (Map<String, Object> d : store.find("NotificationDetail", "receiver", user.get("USER_ID"))) {
                if ("UNSEND".equals(d.get("sendsign"))) {
                    Map<String, Object> n = store.first("Notification", "id", d.get("main_id"));
                    times.add(n == null ? 0 : n.get("sendtime"));
                }
            }
            out.put("#1001", dot(times));
            times = new ArrayList<>();
            for (Map<String, Object> t : store.find("TaskList", "accid", user.get("ACOUNT_ID"))) {
                if ("1006".equals(String.valueOf(t.get("funcId")))) {
                    times.add(t.get("sendtime"));
                }
            }
            out.put("1006", dot(times));
            out.put("10005", dot(news(store, user.get("USER_ID"), "yezs")));
            out.put("20005", dot(news(store, user.get("USER_ID"), "bbsw")));
            return out;
        });
        // TASKCOUNT: how many to-do tasks the user has
        b.routes.put("/rest/tasklist/query/taskcount", req -> store.find("TaskList", "accid", req.user().get("ACOUNT_ID")).size());
        // YUERLIEBIAO: the newest count parenting articles
        b.routes.put("/rest/information/query/new/yezs", req -> {
            List<Map<String, Object>> articles = new ArrayList<>(store.find("Information", "tag", "yezs"));
            articles.sort((x, y) -> Store.compare(y.get("updateTime"), x.get("updateTime")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : articles.subList(0, Math.min(Integer.parseInt(req.get("count")), articles.size()))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", a.get("id"));
                row.put("title", a.get("title"));
                row.put("img", a.get("img"));
                row.put("type", a.get("type"));
                row.put("weburl", "weburl".equals(a.get("type"))
                        ? b.base + "/GW_PSS/static/html/md/informationCate/urlcontent.html?titleid=" + a.get("id") : "");
                row.put("updateTime", String.valueOf(a.get("updateTime")));
                row.put("readnum", String.valueOf(a.get("readnum")));
                out.add(row);
            }
            return out;
        });
    }

    /** The picture paths of an app's banner at a place. */
    static List<Object> pictures(Store store, String app, String position) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> ad : store.find("Advertisement", "app", app)) {
            if (ad.get("position").equals(position)) {
                out.add(ad.get("img"));
            }
        }
        return out;
    }

    private static Map<String, Object> opened(Store store, Object account, Object notice) {
        for (Map<String, Object> r : store.find("AppNoticeRecord", "acc_id", account)) {
            if (String.valueOf(r.get("notice_id")).equals(String.valueOf(notice))) {
                return r;
            }
        }
        return null;
    }

    /** The times of a tag's articles newer than the user last looked at the tag. */
    private static List<Object> news(Store store, Object user, String tag) {
        Object seen = 0;
        for (Map<String, Object> r : store.find("ReminderRead", "user_id", user)) {
            if (tag.equals(r.get("tag"))) {
                seen = r.get("readtime");
            }
        }
        List<Object> times = new ArrayList<>();
        for (Map<String, Object> a : store.find("Information", "tag", tag)) {
            if (Store.compare(a.get("updateTime"), seen) > 0) {
                times.add(a.get("updateTime"));
            }
        }
        return times;
    }

    /** A red dot: "count,newest time" ("0," when there is nothing new). */
    private static String dot(List<Object> times) {
        Object newest = "";
        for (Object t : times) {
            if ("".equals(newest) || Store.compare(t, newest) > 0) {
                newest = t;
            }
        }
        return times.size() + "," + newest;
    }
}
