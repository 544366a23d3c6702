// Stand-in for the app's backend: the calls of the messages area (WP3). Notices: the inbox, the
// outbox with each notice's recipients and read state, marking read, deleting, sending to
// teachers, leaders or parents (requests 161, 172, 173) and the children of a class to pick from.
// To-do tasks: the list and deleting, resending a withdrawn notice or class-circle post, and
// accepting or dropping a registration.
// Tables: Notification (one row a notice), NotificationDetail (one row a recipient, sendsign
// UNSEND until read, then SENT), TaskList, CircleExchange (class-circle posts), Register.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Messages {

    static void register(Backend b) {
        Store store = b.store;
        // NOTIFICATION: the user's inbox, newest first
        b.routes.put("/rest/notification/get/maas2", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> d : store.find("NotificationDetail", "receiver", req.user().get("USER_ID"))) {
                out.add(inboxItem(store, d));
            }
            return page(out, "SENTTIME", req);
        });
        // FINDNOTIFICATIONBYID: one inbox item, or {} when it is gone
        b.routes.put("/rest/notification/findnoticebyid/maas2", req -> {
            Map<String, Object> d = store.first("NotificationDetail", "id", req.get("detail_id"));
            return d == null ? new LinkedHashMap<>() : inboxItem(store, d);
        });
        // UPDATESTATENOTIFICE: the recipient has read the notice
        b.routes.put("/rest/notification/updatestate2", req -> {
            for (Map<String, Object> d : store.find("NotificationDetail", "id", req.get("detail_id"))) {
                d.put("sendsign", "SENT");
            }
            return "1";
        });
        // HISTORYMSG: the notices the user sent, with how many received and read them
        b.routes.put("/rest/notification/get/history", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : store.find("Notification", "sender", req.user().get("USER_ID"))) {
                List<Map<String, Object>> details = store.find("NotificationDetail", "main_id", n.get("id"));
                int read = 0;
                for (Map<String, Object> d : details) {
                    read += "SENT".equals(d.get("sendsign")) ? 1 : 0;
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("ID", n.get("id"));
                item.put("SUBJECT", n.get("subject"));
                item.put("CONTENT", n.get("content"));
                item.put("SENTTIME", n.get("senttime"));
                item.put("RECEIVENUMBER", details.size());
                item.put("READNUMBER", read);
                item.put("IMTYPE", n.get("imtype"));
                item.put("res", n.get("res"));
                out.add(item);
            }
            return page(out, "SENTTIME", req);
        });
        // FINDMSGBYMAINID: the recipients of a sent notice
        b.routes.put("/rest/notification/findmsg/bymainid", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> d : store.find("NotificationDetail", "main_id", req.get("main_id"))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("RECEIVERNAME", d.get("receivername"));
                item.put("CHILDNAME", d.get("childname"));
                item.put("SENDSIGN", d.get("sendsign"));
                out.add(item);
            }
            return page(out, null, req);
        });
        // DELETEDATA: a sent notice of the user, with its recipients
        b.routes.put("/rest/notification/delete/bymainid/maas", req -> {
            Map<String, Object> n = store.first("Notification", "id", req.get("main_id"));
            if (n != null && n.get("sender").equals(req.user().get("USER_ID"))) {
                synchronized (store) {
                    store.rows("Notification").remove(n);
                    store.rows("NotificationDetail").removeIf(d -> d.get("main_id").equals(n.get("id")));
                }
            }
            return "1";
        });
        // 171: inbox items of the user by detail id
        b.requests.put("171", req -> {
            Object user = req.user().get("USER_ID");
            List<Object> ids = req.data().getJSONArray("detailids");
            synchronized (store) {
                store.rows("NotificationDetail").removeIf(d -> ids.contains(d.get("id")) && d.get("receiver").equals(user));
            }
            return "1";
        });
        // 161 teachers, 172 leaders (by empid), 173 parents of the children in childid, with copies
        // to the teachers of the classes in gcid (otherteacher "1") and to the leaders (otherleader "1")
        Backend.Route send = req -> {
            JSONObject data = req.data();
            Map<String, Object> sender = store.first("Employee", "emp_id", data.getString("sendAddr"));
            if (sender == null) {
                throw new Backend.Fail("E301", "发送人不存在");
            }
            List<Map<String, Object>> res = new ArrayList<>();
            for (String file : (data.getString("msgimgs") == null ? "" : data.getString("msgimgs")).split(",")) {
                addFile(res, file);
            }
            addFile(res, data.getString("msgvoices") == null ? "" : data.getString("msgvoices"));
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("subject", data.getString("msgsubject"));
            n.put("content", data.getString("msgcontent"));
            n.put("sender", sender.get("emp_id"));
            n.put("sendername", sender.get("emp_name"));
            n.put("senttime", System.currentTimeMillis());
            n.put("imtype", "tz");
            n.put("res", res);
            n.put("ouid", sender.get("ouid"));
            List<Map<String, Object>> to = new ArrayList<>();
            for (Object id : list(data, "empid")) {
                to.add(receiver(store.first("Employee", "emp_id", id), null));
            }
            for (Object id : list(data, "childid")) {
                to.add(receiver(null, store.first("Child", "child_id", id)));
            }
            if ("1".equals(data.getString("otherteacher"))) {
                for (Object gc : list(data, "gcid")) {
                    for (Map<String, Object> duty : store.find("ClassDuty", "gc_id", gc)) {
                        to.add(receiver(store.first("Employee", "emp_id", duty.get("emp_id")), null));
                    }
                }
            }
            if ("1".equals(data.getString("otherleader"))) {
                for (Map<String, Object> e : store.find("Employee", "emp_post", "200501")) {
                    if (e.get("ouid").equals(sender.get("ouid"))) {
                        to.add(receiver(e, null));
                    }
                }
            }
            n = store.insert("Notification", n);
            List<Object> done = new ArrayList<>(Arrays.asList(sender.get("emp_id")));
            for (Map<String, Object> d : to) {
                if (d != null && !done.contains(d.get("receiver"))) {
                    done.add(d.get("receiver"));
                    d.put("main_id", n.get("id"));
                    store.insert("NotificationDetail", d);
                }
            }
            return "1";
        };
        b.requests.put("161", send);
        b.requests.put("172", send);
        b.requests.put("173", send);
        // QUERYBYGCID: the children of a class
        b.routes.put("/rest/notification/allchildingc", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : store.find("Child", "gc_id", req.get("gc_id"))) {
                Map<String, Object> item = new LinkedHashMap<>();
                for (String k : new String[]{"child_id", "child_name", "child_sex", "child_img", "family_id"}) {
                    item.put(k, c.get(k));
                }
                out.add(item);
            }
            return out;
        });

        // TASKMAAP: the to-do tasks of an account, newest first
        b.routes.put("/rest/tasklist/query/taskmaap", req -> {
            req.user();
            return page(new ArrayList<>(store.find("TaskList", "accid", req.get("accid"))), "sendtime", req);
        });
        // DELETETOTASK: tasks by id, comma separated
        b.routes.put("/rest/tasklist/delete/task", req -> {
            req.user();
            List<String> ids = Arrays.asList(req.get("taskids").split(","));
            synchronized (store) {
                store.rows("TaskList").removeIf(t -> ids.contains(String.valueOf(t.get("id"))));
            }
            return "1";
        });
        // SENDDETAIL: the withdrawn notice of a task, to edit and resend
        b.routes.put("/rest/tasklist/query/senddetail", req -> {
            Map<String, Object> n = found(store.first("Notification", "id", req.get("itemid")));
            List<Map<String, Object>> resource = new ArrayList<>();
            for (Object o : (List<?>) n.get("res")) {
                String file = String.valueOf(((Map<?, ?>) o).get("file"));
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("type", file.endsWith(".mp3") ? "mp3" : "img");
                r.put("file", file);
                resource.add(r);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("title", n.get("subject"));
            out.put("content", n.get("content"));
            out.put("resource", resource);
            return out;
        });
        // MESSAGESENDDETAIL: resend the notice with its new text and files ("img:a,mp3:b"); the
        // recipients get it again as unread and the task is done
        b.routes.put("/rest/tasklist/update/senddetail", req -> {
            req.user();
            Map<String, Object> n = found(store.first("Notification", "id", req.get("itemid")));
            List<Map<String, Object>> res = new ArrayList<>();
            for (String file : req.get("file").split(",")) {
                addFile(res, file.replaceFirst("^(img|mp3|mp4):", ""));
            }
            n.put("subject", req.get("title"));
            n.put("content", req.get("content"));
            n.put("res", res);
            n.put("senttime", System.currentTimeMillis());
            for (Map<String, Object> d : store.find("NotificationDetail", "main_id", n.get("id"))) {
                d.put("sendsign", "UNSEND");
            }
            removeTask(store, req.get("taskid"));
            return "1";
        });
        // EXCHANGELISTBYID: one class-circle post with its resources
        b.routes.put("/rest/circle/teacher/query/exchangelistbyid", req -> {
            Map<String, Object> x = new LinkedHashMap<>(found(store.first("CircleExchange", "exchange_id", req.get("exchange_id"))));
            x.put("exchange_isMyself", String.valueOf(x.get("exchange_sender")).equals(req.user().get("USER_ID")));
            x.putIfAbsent("circle_exchangecomment", new ArrayList<>());
            return x;
        });
        // EXCHANGE: resend a withdrawn class-circle post with new text and resources: "html:<url>",
        // or "img:", "mp3:", "mp4:" entries (an img right after an mp4 is its picture), or the url
        // of a resource the post already has; the task is done
        b.routes.put("/rest/circle/teacher/updat/exchange", req -> {
            req.user();
            Map<String, Object> x = found(store.first("CircleExchange", "exchange_id", req.get("exchangeId")));
            List<Map<String, Object>> res = new ArrayList<>();
            for (String entry : req.get("urls").isEmpty() ? new String[0] : req.get("urls").split(",")) {
                Map<String, Object> last = res.isEmpty() ? null : res.get(res.size() - 1);
                String type = entry.matches("(html|img|mp3|mp4):.*") ? entry.substring(0, entry.indexOf(':')) : "";
                String url = entry.substring(type.isEmpty() ? 0 : type.length() + 1);
                if (type.equals("img") && last != null && "video".equals(last.get("resouce_type")) && last.get("resouce_img") == null) {
                    last.put("resouce_img", url);
                    continue;
                }
                Map<String, Object> r = new LinkedHashMap<>();
                for (Object o : (List<?>) x.get("circle_resource")) {
                    if (type.isEmpty() && url.equals(((Map<?, ?>) o).get("resouce_url"))) {
                        r.putAll((Map<String, Object>) o);
                    }
                }
                if (r.isEmpty()) {
                    r.put("resouce_id", UUID.randomUUID().toString().replace("-", ""));
                    r.put("resouce_type", type.equals("mp4") || url.endsWith(".mp4") ? "video" : type.isEmpty() ? "img" : type);
                    r.put("resouce_url", url);
                    r.put("resouce_img", null);
                }
                res.add(r);
            }
            x.put("exchange_content", req.get("content"));
            x.put("circle_resource", res);
            x.put("exchange_sendtime", System.currentTimeMillis());
            removeTask(store, req.get("taskid"));
            return "1";
        });
        // EGIS: the registration a task is about
        b.routes.put("/rest/account/query/register", req -> {
            Map<String, Object> r = found(store.first("Register", "id", found(store.first("TaskList", "id", req.get("taskid"))).get("itemid")));
            Map<String, Object> out = new LinkedHashMap<>();
            for (String k : new String[]{"childName", "childSex", "childBirth", "nickname", "mobile"}) {
                out.put(k, r.get(k));
            }
            return out;
        });
        // CONSENT: accept the registration: the child (in its class, if the registration names one)
        // joins the kindergarten with the parent who registered
        b.routes.put("/rest/account/save/childandfamily", req -> {
            Map<String, Object> task = found(store.first("TaskList", "id", req.get("taskid")));
            Map<String, Object> r = found(store.first("Register", "id", task.get("itemid")));
            Map<String, Object> child = new LinkedHashMap<>();
            child.put("child_name", r.get("childName"));
            child.put("child_sex", r.get("childSex"));
            child.put("child_birth", r.get("childBirth"));
            child.put("gc_id", r.get("gc_id"));
            child.put("family_id", UUID.randomUUID().toString().replace("-", ""));
            child.put("child_state", "1");
            child.put("family_telephone", r.get("mobile"));
            child.put("ouid", req.get("ouid"));
            child = store.insert("Child", child);
            Map<String, Object> member = new LinkedHashMap<>();
            member.put("family_id", child.get("family_id"));
            member.put("child_id", child.get("child_id"));
            member.put("fm_name", r.get("nickname"));
            member.put("cf_telephone", r.get("mobile"));
            store.insert("FamilyMember", member);
            store.rows("Register").remove(r);
            removeTask(store, req.get("taskid"));
            return "1";
        });
        // DELEDE: drop the registration
        b.routes.put("/rest/account/delete/task", req -> {
            Map<String, Object> task = found(store.first("TaskList", "id", req.get("taskid")));
            store.rows("Register").remove(store.first("Register", "id", task.get("itemid")));
            removeTask(store, req.get("taskid"));
            return "1";
        });
    }

    private static Map<String, Object> inboxItem(Store store, Map<String, Object> d) {
        Map<String, Object> n = store.first("Notification", "id", d.get("main_id"));
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("ID", d.get("id"));
        item.put("MAIN_ID", d.get("main_id"));
        item.put("SUBJECT", n.get("subject"));
        item.put("CONTENT", n.get("content"));
        item.put("SENDER", n.get("sendername"));
        item.put("RECEIVER", d.get("receiver"));
        item.put("RECEIVERNAME", d.get("receivername"));
        item.put("CHILD_ID", d.get("child_id"));
        item.put("IMTYPE", n.get("imtype"));
        item.put("SENDSIGN", d.get("sendsign"));
        item.put("SENTTIME", n.get("senttime"));
        item.put("res", n.get("res"));
        return item;
    }

    /** A recipient row for an employee, or for the family of a child; null for neither. */
    private static Map<String, Object> receiver(Map<String, Object> employee, Map<String, Object> child) {
        if (employee == null && child == null) {
            return null;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("sendsign", "UNSEND");
        if (employee != null) {
            d.put("receiver", employee.get("emp_id"));
            d.put("receivername", employee.get("emp_name"));
        } else {
            d.put("receiver", child.get("family_id"));
            d.put("child_id", child.get("child_id"));
            d.put("childname", child.get("child_name"));
        }
        return d;
    }

    private static List<Object> list(JSONObject data, String key) {
        JSONArray a = data.getJSONArray(key);
        return a == null ? new ArrayList<>() : a;
    }

    private static void addFile(List<Map<String, Object>> res, String file) {
        if (!file.isEmpty()) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("file", file);
            res.add(r);
        }
    }

    private static Map<String, Object> found(Map<String, Object> row) throws Backend.Fail {
        if (row == null) {
            throw new Backend.Fail("E302", "没有找到这条记录");
        }
        return row;
    }

    private static void removeTask(Store store, String taskid) {
        synchronized (store) {
            store.rows("TaskList").removeIf(t -> String.valueOf(t.get("id")).equals(taskid));
        }
    }

    /** Sorted newest first by the field (when given), then page startpage (from 0) of count rows. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, String field, Req req) {
        if (field != null) {
            rows.sort(Comparator.comparing((Map<String, Object> r) -> Long.parseLong(String.valueOf(r.get(field)))).reversed());
        }
        int count = Integer.parseInt(req.get("count"));
        int from = Math.min(rows.size(), Integer.parseInt(req.get("startpage")) * count);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + count)));
    }
}
