// Stand-in for the app's backend: the school admin calls — work diary and applications (2008),
// school news with their content blocks (2009), documents of a category (2028), the picture-book
// library (1801 books and borrowers, 1802 borrow state, 1803 borrow records, 1804 child search),
// the GPS settings and the library's payment, which is never made.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SchoolAdmin {

    static void register(Backend b) {
        Store store = b.store;
        // 2008: a work diary entry (type 1) or a work application (type 2) of an employee
        b.requests.put("2008", req -> {
            req.user();
            JSONObject d = req.data();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", d.getString("name"));
            row.put("content", d.getString("workcontent"));
            row.put("type", d.getString("type"));
            row.put("emp_id", d.getString("empid"));
            row.put("state", d.getString("state"));
            row.put("crdate", now());
            return store.insert("personnel_work", row);
        });
        // 2009: saves a news title (unpublished, state 0) with its ordered content blocks
        b.requests.put("2009", req -> {
            Map<String, Object> user = req.user();
            JSONObject d = req.data();
            Map<String, Object> title = new LinkedHashMap<>();
            title.put("id", d.getString("titleid"));
            title.put("name", d.getString("name"));
            title.put("emp_id", d.getString("empid"));
            title.put("ouid", user.get("ouid"));
            title.put("crdate", now());
            title.put("state", "0");
            title.put("rednum", 0);
            title.put("content", "");
            title.put("img", "");
            JSONArray blocks = d.getJSONArray("file") == null ? new JSONArray() : d.getJSONArray("file");
            for (Object o : blocks) {
                JSONObject block = (JSONObject) o;
                String type = block.getString("type");
                if (("txt".equals(type) || "text".equals(type)) && "".equals(title.get("content"))) {
                    title.put("content", block.getString("content"));
                } else if ("img".equals(type) && "".equals(title.get("img"))) {
                    title.put("img", block.getString("content"));
                } else if ("video".equals(type) && "".equals(title.get("img")) && block.getString("img") != null) {
                    title.put("img", block.getString("img"));
                }
                Map<String, Object> content = new LinkedHashMap<>(block);
                content.put("titleid", title.get("id"));
                store.insert("NewsContent", content);
            }
            return store.insert("NewsTitle", title);
        });
        // 2028: the documents of a category that the user's post may read (no postids: every post)
        b.requests.put("2028", req -> {
            JSONObject d = req.data();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> doc : store.find("document", "cate_id", d.getString("cateid"))) {
                String posts = doc.get("postids") == null ? "" : String.valueOf(doc.get("postids"));
                if (posts.isEmpty() || Arrays.asList(posts.split(",")).contains(d.getString("postid"))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", doc.get("id"));
                    row.put("name", doc.get("name"));
                    row.put("note", doc.get("note"));
                    row.put("resouce_url", System.getProperty("maas.host", "http://localhost:8080") + "/GW_RES/static/" + doc.get("file"));
                    out.add(row);
                }
            }
            return out;
        });
        // 1801 with code: the books with the scanned codes; with gcid and state: the library
        // members of the class, each with the books they hold in that state
        b.requests.put("1801", req -> {
            JSONObject d = req.data();
            List<Map<String, Object>> out = new ArrayList<>();
            if (d.getString("gcid") == null) {
                for (String code : d.getString("code").split(",")) {
                    for (Map<String, Object> book : store.find("DrawBook", "code", code.trim())) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        for (String f : new String[] {"id", "name", "img", "publishers", "code"}) {
                            row.put(f, book.get(f));
                        }
                        out.add(row);
                    }
                }
                return out;
            }
            for (Map<String, Object> child : store.find("Child", "gc_id", d.getString("gcid"))) {
                Map<String, Object> member = store.first("DrawMember", "child_id", child.get("child_id"));
                if (member == null) {
                    continue;
                }
                List<Map<String, Object>> books = new ArrayList<>();
                for (Map<String, Object> borrow : store.find("DrawBorrow", "memberid", member.get("id"))) {
                    if (String.valueOf(borrow.get("state")).equals(d.getString("state"))) {
                        Map<String, Object> book = store.first("DrawBook", "id", borrow.get("titleid"));
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("titleid", book.get("id"));
                        row.put("titlename", book.get("name"));
                        row.put("titleimg", book.get("img"));
                        row.put("borrowid", borrow.get("id"));
                        row.put("borrowtime", borrow.get("borrowtime"));
                        row.put("state", borrow.get("state"));
                        row.put("level", member.get("level"));
                        row.put("booknum", book.get("booknum"));
                        row.put("borrownum", lent(store, book.get("id")));
                        books.add(row);
                    }
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("memberid", member.get("id"));
                row.put("childname", child.get("child_name"));
                row.put("childimg", child.get("child_img"));
                row.put("book", books);
                out.add(row);
            }
            return page(out, d);
        });
        // 1802 with childid: lends the books (ids in titleid or codes in code) to the child:
        // 0 not a member, 2 more than three books at once, 1 lent; without: sets the state of
        // one borrow record (1 applied, 2 lent, 3 returned): 1 done, 0 no such record
        b.requests.put("1802", req -> {
            JSONObject d = req.data();
            if (d.getString("childid") != null && !d.getString("childid").isEmpty()) {
                Map<String, Object> member = store.first("DrawMember", "child_id", d.getString("childid"));
                if (member == null) {
                    return 0;
                }
                List<Object> titles = new ArrayList<>();
                String ids = d.getString("titleid");
                if (ids != null && !ids.isEmpty() && !"null".equals(ids)) {
                    titles.addAll(Arrays.asList(ids.split(",")));
                } else {
                    for (String code : d.getString("code").split(",")) {
                        for (Map<String, Object> book : store.find("DrawBook", "code", code.trim())) {
                            titles.add(book.get("id"));
                        }
                    }
                }
                int held = 0;
                for (Map<String, Object> borrow : store.find("DrawBorrow", "memberid", member.get("id"))) {
                    if (!"3".equals(String.valueOf(borrow.get("state")))) {
                        held++;
                    }
                }
                if (held + titles.size() > 3) {
                    return 2;
                }
                for (Object title : titles) {
                    Map<String, Object> borrow = new LinkedHashMap<>();
                    borrow.put("memberid", member.get("id"));
                    borrow.put("titleid", title);
                    borrow.put("state", "2");
                    borrow.put("borrowtime", now());
                    store.insert("DrawBorrow", borrow);
                }
                return 1;
            }
            Map<String, Object> borrow = store.first("DrawBorrow", "id", d.getString("borrowid"));
            if (borrow == null) {
                return 0;
            }
            borrow.put("state", d.getString("state"));
            borrow.put("3".equals(d.getString("state")) ? "returntime" : "borrowtime", now());
            return 1;
        });
        // 1803: the borrow records in a state of the children of a class, of one book when a code
        // is given
        b.requests.put("1803", req -> {
            JSONObject d = req.data();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> borrow : store.rows("DrawBorrow")) {
                Map<String, Object> member = store.first("DrawMember", "id", borrow.get("memberid"));
                Map<String, Object> child = member == null ? null : store.first("Child", "child_id", member.get("child_id"));
                Map<String, Object> book = store.first("DrawBook", "id", borrow.get("titleid"));
                String code = d.getString("code");
                if (child == null || book == null || !String.valueOf(borrow.get("state")).equals(d.getString("state"))
                        || !String.valueOf(child.get("gc_id")).equals(d.getString("gcid"))
                        || code != null && !code.isEmpty() && !code.equals(String.valueOf(book.get("code")))) {
                    continue;
                }
                List<Map<String, Object>> images = new ArrayList<>();
                for (Map<String, Object> image : store.find("DrawBookImage", "titleid", book.get("id"))) {
                    Map<String, Object> file = new LinkedHashMap<>();
                    file.put("file", image.get("file"));
                    images.add(file);
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("borrowid", borrow.get("id"));
                row.put("titleid", book.get("id"));
                row.put("name", book.get("name"));
                row.put("img", book.get("img"));
                row.put("note", book.get("note"));
                row.put("resource", images);
                row.put("memberid", member.get("id"));
                row.put("membername", child.get("child_name"));
                row.put("level", member.get("level"));
                row.put("state", borrow.get("state"));
                row.put("borrowtime", borrow.get("borrowtime"));
                out.add(row);
            }
            out.sort((x, y) -> String.valueOf(y.get("borrowtime")).compareTo(String.valueOf(x.get("borrowtime"))));
            return page(out, d);
        });
        // 1804: the children of the user's kindergarten whose name holds the text, with their class
        b.requests.put("1804", req -> {
            Object ouid = req.user().get("ouid");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> child : store.find("Child", "ouid", ouid)) {
                if (String.valueOf(child.get("child_name")).contains(req.data().getString("childname"))) {
                    Map<String, Object> gc = store.first("GradeClass", "gc_id", child.get("gc_id"));
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("child_id", child.get("child_id"));
                    row.put("child_name", child.get("child_name"));
                    row.put("child_img", child.get("child_img"));
                    row.put("gc_name", gc == null ? null : gc.get("gc_name"));
                    out.add(row);
                }
            }
            return out;
        });
        // GPSSPAN: the reporting interval of a known device
        b.routes.put("/rest/gps/set/timespan", req -> {
            Map<String, Object> device = store.first("GpsDevice", "imei", req.get("imei"));
            if (device == null) {
                throw new Backend.Fail("E_GPS", "设备不存在");
            }
            device.put("timespan", req.get("timespan"));
            return device;
        });
        // ADDGPSBUS: a position of the kindergarten's school bus
        b.routes.put("/rest/gpsSchool/add/busgps", req -> {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String f : new String[] {"ouid", "busid", "lon", "lat"}) {
                row.put(f, req.get(f));
            }
            row.put("crdate", now());
            return store.insert("GpsBus", row);
        });
        // DRAWLIBRAYWEICHRT: paying for the library; no payment is ever made here
        b.routes.put("/rest/pay/ten/topay", req -> {
            throw new Backend.Fail("E_PAY", "未支付");
        });
    }

    /** Books of a title that are lent out now. */
    private static int lent(Store store, Object titleid) {
        int n = 0;
        for (Map<String, Object> borrow : store.find("DrawBorrow", "titleid", titleid)) {
            if ("2".equals(String.valueOf(borrow.get("state")))) {
                n++;
            }
        }
        return n;
    }

    /** Page startpage (from 0) of count rows; everything when either is not given. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, JSONObject d) {
        String start = d.getString("startpage");
        String count = d.getString("count");
        if (start == null || start.isEmpty() || count == null || count.isEmpty()) {
            return rows;
        }
        int from = Integer.parseInt(start) * Integer.parseInt(count);
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + Integer.parseInt(count), rows.size())));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
