// Stand-in for the app's backend: the calls of home-school chat and contacts (WP4) — the teachers
// (EMPDTL) and parents (request 2000) of a class with their chat numbers, IM account registration
// (tenaccount/add) and the chat token (NKTOKEN), private messages between two chat numbers
// (imchat: parents with unread counts, a page of a conversation, sending one), and the
// home-school communication topics with their replies. A teacher's chat number is the account's
// APPNUM, a parent's the family member's telephone.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Chat {

    static void register(Backend b) {
        Store store = b.store;
        // EMPDTL: the teachers of a class (once each) with name, head image and chat number
        b.routes.put("/rest/rongcloud/query/empdtl", req -> {
            req.user();
            List<Map<String, Object>> out = new ArrayList<>();
            List<Object> seen = new ArrayList<>();
            for (Map<String, Object> duty : store.find("ClassDuty", "gc_id", req.get("gcid"))) {
                Map<String, Object> account = store.first("Account", "USER_ID", duty.get("emp_id"));
                if (account != null && !seen.contains(account.get("APPNUM"))) {
                    seen.add(account.get("APPNUM"));
                    out.add(row("name", account.get("USER_NAME"), "img", text(account.get("USER_HEADIMG")), "appnum", account.get("APPNUM")));
                }
            }
            return out;
        });
        // 2000: the parents of a class's children, with the child's name
        b.requests.put("2000", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> child : store.find("Child", "gc_id", req.data().getString("gcid"))) {
                for (Map<String, Object> fm : store.find("FamilyMember", "child_id", child.get("child_id"))) {
                    out.add(row("name", fm.get("fm_name"), "childid", child.get("child_id"), "childname", child.get("child_name"),
                            "img", text(fm.get("fm_head")), "appnum", fm.get("cf_telephone"), "telephone", fm.get("cf_telephone")));
                }
            }
            return out;
        });
        // STREAMING_REGISTTENT: registers (or updates) the IM account of a chat number; answers its signature
        b.routes.put("/rest/tenaccount/add", req -> {
            req.user();
            Map<String, Object> account = imAccount(store, req.get("appnum"));
            if (!req.get("nick").isEmpty()) {
                account.put("nick", req.get("nick"));
            }
            if (req.params.containsKey("faceUrl")) {
                account.put("faceUrl", req.get("faceUrl"));
            }
            return account.get("sig");
        });
        // NKTOKEN: the chat token of a user of the kindergarten: "<chat number>@<signature>"
        b.routes.put("/rest/rongcloud/query/nktoken", req -> {
            req.user();
            Map<String, Object> user = null;
            for (Map<String, Object> a : store.find("Account", "USER_ID", req.get("thirdaccount"))) {
                if (String.valueOf(a.get("ouid")).equals(req.get("ouid"))) {
                    user = a;
                }
            }
            if (user == null) {
                throw new Backend.Fail("E401", "用户不存在");
            }
            return user.get("APPNUM") + "@" + imAccount(store, String.valueOf(user.get("APPNUM"))).get("sig");
        });
        // GET_CHATPARENT: the parents of a class with the count of their unread messages to the user
        b.routes.put("/rest/imchat/query/parent", req -> {
            String mine = text(req.user().get("APPNUM"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> child : store.find("Child", "gc_id", req.get("gc_id"))) {
                for (Map<String, Object> fm : store.find("FamilyMember", "child_id", child.get("child_id"))) {
                    String appnum = text(fm.get("cf_telephone"));
                    int unread = 0;
                    for (Map<String, Object> m : store.find("IMChat", "pair", pair(mine, appnum))) {
                        if (appnum.equals(m.get("from_appnum")) && !Boolean.TRUE.equals(m.get("read"))) {
                            unread++;
                        }
                    }
                    out.add(row("acc_id", fm.get("fm_id"), "name", fm.get("fm_name"), "nick_name", text(fm.get("fm_nickname")),
                            "head", text(fm.get("fm_head")), "sex", sex(fm.get("cf_relationship_name")), "appnum", appnum,
                            "child_name", child.get("child_name"), "count", String.valueOf(unread)));
                }
            }
            return out;
        });
        // GET_IMCHAT: page startpage (from 0) of the messages between the user and parentId, newest
        // first, sent up to newTime ("0": up to now); the other side's messages are then read
        b.routes.put("/rest/imchat/query/maas/page", req -> {
            Map<String, Object> user = req.user();
            String mine = text(user.get("APPNUM"));
            String peer = req.get("parentId");
            String newTime = req.get("newTime");
            List<Map<String, Object>> talk = new ArrayList<>();
            for (Map<String, Object> m : store.find("IMChat", "pair", pair(mine, peer))) {
                if ("0".equals(newTime) || String.valueOf(m.get("time")).compareTo(newTime) <= 0) {
                    talk.add(0, m);
                }
            }
            talk.sort((x, y) -> String.valueOf(y.get("time")).compareTo(String.valueOf(x.get("time"))));
            int count = Integer.parseInt(req.get("count"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : page(talk, Integer.parseInt(req.get("startpage")), count)) {
                boolean sent = mine.equals(m.get("from_appnum"));
                if (!sent) {
                    m.put("read", true);
                }
                out.add(row("ID", m.get("id"), "TAG", sent ? 0 : 1, "EMP_ID", user.get("USER_ID"), "PARENT_ID", peer,
                        "TIME", m.get("time"), "CONTENT", m.get("content")));
            }
            return out;
        });
        // ADD_IMCHAT: the user sends content to parentId
        b.routes.put("/rest/imchat/add/maas/one", req -> {
            String mine = text(req.user().get("APPNUM"));
            if (req.get("parentId").isEmpty() || req.get("content").isEmpty()) {
                throw new Backend.Fail("E402", "收信人或内容为空");
            }
            return store.insert("IMChat", row("from_appnum", mine, "to_appnum", req.get("parentId"), "pair", pair(mine, req.get("parentId")),
                    "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "content", req.get("content"), "read", false));
        });
        // QUERY_MAAS_COMMUNICATE: topics of the kindergarten sent to user_id, of one category ("-1": all),
        // latest update first, page startpage (from 1), with the sender's name and head image
        b.routes.put("/rest/communicate/query/maas/communication", req -> {
            req.user();
            String type = req.get("communication_type");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : store.find("Communicate", "ouid", req.get("nursery_id"))) {
                if (req.get("user_id").equals(c.get("communicate_receiver")) && ("-1".equals(type) || type.equals(c.get("communicate_type")))) {
                    Map<String, Object> topic = new LinkedHashMap<>(c);
                    Map<String, Object> fm = store.first("FamilyMember", "fm_id", c.get("communicate_sender"));
                    topic.put("familyname", fm == null ? "" : fm.get("fm_name"));
                    topic.put("parent_img", fm == null ? "" : text(fm.get("fm_head")));
                    topic.put("topiccontent", c.get("communicate_content"));
                    out.add(topic);
                }
            }
            out.sort((x, y) -> String.valueOf(y.get("communicate_updatetime")).compareTo(String.valueOf(x.get("communicate_updatetime"))));
            return page(out, Integer.parseInt(req.get("startpage")) - 1, Integer.parseInt(req.get("count")));
        });
        // QUERY_COMMUNIDETAIL: page startpage (from 1, newest first) of a topic's replies, oldest first within the page
        b.routes.put("/rest/communicate/query/communicationdtls", req -> {
            req.user();
            List<Map<String, Object>> replies = store.find("CommunicateDtl", "communicate_id", req.get("communicate_id"));
            replies.sort((x, y) -> String.valueOf(y.get("communicatedtl_sendtime")).compareTo(String.valueOf(x.get("communicatedtl_sendtime"))));
            List<Map<String, Object>> out = page(replies, Integer.parseInt(req.get("startpage")) - 1, Integer.parseInt(req.get("count")));
            Collections.reverse(out);
            return out;
        });
    }

    /** The IM account of a chat number, registered with a new signature on first use. */
    private static synchronized Map<String, Object> imAccount(Store store, String appnum) throws Backend.Fail {
        if (appnum.isEmpty()) {
            throw new Backend.Fail("E401", "账号为空");
        }
        Map<String, Object> account = store.first("TenAccount", "appnum", appnum);
        return account != null ? account : store.insert("TenAccount", row("appnum", appnum, "sig", UUID.randomUUID().toString()));
    }

    /** The key of the conversation between two chat numbers, the same from either side. */
    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    /** Page number page (from 0) of size rows. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, int page, int size) {
        int from = Math.min(Math.max(0, page) * size, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size())));
    }

    private static String sex(Object relationship) {
        String r = text(relationship);
        return r.matches("爸爸|爷爷|外公") ? "MALE" : r.matches("妈妈|奶奶|外婆") ? "FEMALE" : "";
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }
}
