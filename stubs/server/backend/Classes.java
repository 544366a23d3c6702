// Stand-in for the app's backend: class management (WP7). The class's children with their family
// (request 1603), editing a child and its family (1602), parents' app accounts (651 registers one,
// 652 resets its password, 1403 unbinds the phone; table ParentAccount), the account statistics
// (TOOPEN, from the accounts' login counts), and attendance cards (pub_card; a saved pub_card_his
// row binds its card to the child). doc_child is the Child table as the data service shows it:
// with the class name and the child's cards; a saved familymember row gets its relation's name
// and its child's family.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Classes {

    static void register(Backend b) {
        Store store = b.store;
        Backend.Route retrieve = b.routes.get("/webservice/retrieve");
        b.routes.put("/webservice/retrieve", req -> {
            if (!"doc_child".equals(JSON.parseObject(req.get("query")).getString("table"))) {
                return retrieve.handle(req);
            }
            synchronized (store) {
                List<Map<String, Object>> view = store.rows("doc_child");
                view.clear();
                for (Map<String, Object> child : store.rows("Child")) {
                    view.add(docChild(store, child));
                }
                return retrieve.handle(req);
            }
        });
        Backend.Route save = b.routes.get("/webservice/save");
        b.routes.put("/webservice/save", req -> {
            String table = req.get("table");
            JSONArray rows = JSON.parseArray(req.get("rows"));
            if ("doc_child".equals(table)) {
                req.params.put("table", "Child");
            } else if ("Child".equals(table)) {
                for (Object o : rows) {
                    JSONObject row = (JSONObject) o;
                    if ("New".equals(row.getString("OT"))) {
                        row.getJSONObject("RD").putIfAbsent("child_state", "1");
                        row.getJSONObject("RD").putIfAbsent("ouid", req.user().get("ouid"));
                    }
                }
                req.params.put("rows", rows.toJSONString());
            } else if ("familymember".equals(table)) {
                for (Object o : rows) {
                    JSONObject row = ((JSONObject) o).getJSONObject("RD");
                    Map<String, Object> relation = store.first("pub_simplenumber", "smp_id", row.get("cf_relationship"));
                    if (relation != null) {
                        row.putIfAbsent("cf_relationship_name", relation.get("smp_name"));
                    }
                    Map<String, Object> child = store.first("Child", "child_id", row.get("child_id"));
                    if (child != null) {
                        if (child.get("family_id") == null) {
                            child.put("family_id", row.getString("child_id"));
                            child.put("family_telephone", row.get("cf_telephone"));
                        }
                        row.putIfAbsent("family_id", child.get("family_id"));
                    }
                }
                req.params.put("rows", rows.toJSONString());
            } else if ("pub_card_his".equals(table)) {
                for (Object o : rows) {
                    JSONObject row = ((JSONObject) o).getJSONObject("RD");
                    String card = row.getString("cardid");
                    if (card == null || card.trim().isEmpty()) {
                        throw new Backend.Fail("E701", "请输入卡号");
                    }
                    if (store.first("pub_card", "cardid", card) != null) {
                        throw new Backend.Fail("E702", "卡号" + card + "已被使用");
                    }
                }
                for (Object o : rows) {
                    store.insert("pub_card", ((JSONObject) o).getJSONObject("RD"));
                }
            }
            return save.handle(req);
        });

        // 1603: the class's children in school, each with its family and the family's app accounts
        b.requests.put("1603", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> child : store.find("Child", "gc_id", req.data().getString("gcid"))) {
                if (!"1".equals(String.valueOf(child.get("child_state")))) {
                    continue;
                }
                Map<String, Object> c = docChild(store, child);
                List<Map<String, Object>> family = new ArrayList<>();
                for (Map<String, Object> member : store.find("FamilyMember", "child_id", child.get("child_id"))) {
                    Map<String, Object> f = new LinkedHashMap<>(member);
                    Map<String, Object> account = store.first("ParentAccount", "fm_id", member.get("fm_id"));
                    f.put("child_name", child.get("child_name"));
                    f.put("gc_name", c.get("gc_name"));
                    f.put("app_user", account == null ? null : account.get("app_user"));
                    f.put("appPass", account == null ? null : account.get("appPass"));
                    family.add(f);
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("child", c);
                row.put("family", family);
                out.add(row);
            }
            return out;
        });
        // 1602: saves a child sent as "key:value,..." text and the names and phones of its family
        b.requests.put("1602", req -> {
            req.user();
            Map<String, Object> values = new LinkedHashMap<>();
            for (String pair : req.data().getString("child").split(",")) {
                int i = pair.indexOf(':');
                String value = pair.substring(i + 1);
                values.put(pair.substring(0, i), "null".equals(value) ? null : value);
            }
            Map<String, Object> child = store.first("Child", "child_id", values.get("child_id"));
            if (child == null) {
                throw new Backend.Fail("E703", "没有这个幼儿");
            }
            child.putAll(values);
            JSONArray family = req.data().getJSONArray("family");
            for (int i = 0; family != null && i < family.size(); i++) {
                JSONObject f = family.getJSONObject(i);
                Map<String, Object> member = store.first("FamilyMember", "fm_id", f.getString("fm_id"));
                if (member != null) {
                    member.put("fm_name", f.getString("fm_name"));
                    member.put("cf_telephone", f.getString("cf_telephone"));
                }
            }
            return "1";
        });
        // 651: opens an app account for each family member, its phone the user, its password the
        // phone's last six digits
        b.requests.put("651", req -> {
            req.user();
            List<Object> users = new ArrayList<>();
            for (Map<String, Object> member : members(store, req)) {
                if (store.first("ParentAccount", "fm_id", member.get("fm_id")) != null) {
                    throw new Backend.Fail("E704", member.get("fm_name") + "已注册账号");
                }
                String phone = String.valueOf(member.get("cf_telephone"));
                Map<String, Object> account = new LinkedHashMap<>();
                account.put("fm_id", member.get("fm_id"));
                account.put("child_id", member.get("child_id"));
                account.put("app_user", phone);
                account.put("appPass", initialPassword(phone));
                account.put("logincount", 0);
                users.add(store.insert("ParentAccount", account).get("app_user"));
            }
            return users;
        });
        // 652: sets the accounts' passwords back to the phone's last six digits
        b.requests.put("652", req -> {
            req.user();
            List<Object> users = new ArrayList<>();
            for (Map<String, Object> member : members(store, req)) {
                Map<String, Object> account = store.first("ParentAccount", "fm_id", member.get("fm_id"));
                if (account == null) {
                    throw new Backend.Fail("E705", member.get("fm_name") + "还没有注册账号");
                }
                account.put("appPass", initialPassword(String.valueOf(account.get("app_user"))));
                users.add(account.get("app_user"));
            }
            return users;
        });
        // 1403: unbinds the phones of the family members from their app accounts
        b.requests.put("1403", req -> {
            req.user();
            int unbound = 0;
            for (Object fmId : req.data().getJSONArray("familymember_ids")) {
                Map<String, Object> account = store.first("ParentAccount", "fm_id", fmId);
                if (account != null) {
                    store.rows("ParentAccount").remove(account);
                    unbound++;
                }
            }
            if (unbound == 0) {
                throw new Backend.Fail("E706", "该手机号没有绑定账号");
            }
            return String.valueOf(unbound);
        });
        // TOOPEN: per family member of the class's children, the logins of its app account
        b.routes.put("/rest/maalogin/query/logincount", req -> {
            req.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> child : store.find("Child", "gc_id", req.get("gcid"))) {
                if (!"1".equals(String.valueOf(child.get("child_state")))) {
                    continue;
                }
                for (Map<String, Object> member : store.find("FamilyMember", "child_id", child.get("child_id"))) {
                    Map<String, Object> account = store.first("ParentAccount", "fm_id", member.get("fm_id"));
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("childname", child.get("child_name"));
                    row.put("name", member.get("fm_name"));
                    row.put("count", account == null ? "未开户" : String.valueOf(account.get("logincount")));
                    out.add(row);
                }
            }
            return out;
        });
    }

    /** A Child row with its class name and its card numbers (comma separated). */
    private static Map<String, Object> docChild(Store store, Map<String, Object> child) {
        Map<String, Object> row = new LinkedHashMap<>(child);
        Map<String, Object> gc = store.first("GradeClass", "gc_id", child.get("gc_id"));
        row.put("gc_name", gc == null ? "" : gc.get("gc_name"));
        List<String> cards = new ArrayList<>();
        for (Map<String, Object> card : store.find("pub_card", "owner", child.get("child_id"))) {
            cards.add(String.valueOf(card.get("cardid")));
        }
        row.put("cards", String.join(",", cards));
        return row;
    }

    /** The family members named by the "fm_maps" list ({child_id, fm_id}). */
    private static List<Map<String, Object>> members(Store store, Req req) throws Backend.Fail {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : req.data().getJSONArray("fm_maps")) {
            Map<String, Object> member = store.first("FamilyMember", "fm_id", ((JSONObject) o).getString("fm_id"));
            if (member == null) {
                throw new Backend.Fail("E707", "没有这个家长");
            }
            out.add(member);
        }
        return out;
    }

    private static String initialPassword(String phone) throws Backend.Fail {
        if (phone == null || phone.length() < 6) {
            throw new Backend.Fail("E708", "家长手机号不正确");
        }
        return phone.substring(phone.length() - 6);
    }
}
