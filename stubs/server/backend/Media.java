// Stand-in for the app's backend: the calls of the class circle, albums and growth archives (WP5).
// Class circle: the posts of a class (newest first, paged, before a moment and between two dates),
// one post, the posts of one sender, posting text with pictures/recordings/a video/a web link and a
// background song, likes (comments whose content is "点赞"), comments and replies, read counts,
// deleting one's own post, the comments that concern the user, and the background songs.
// Albums: the albums of a class, creating and deleting one, its photos grouped by day, adding and
// deleting photos. Growth archives: the current semester, the children of a class with their
// archive, the pages of a scheme, the fields of a page with what was filled in, saving them.
// Tables: CircleExchange (a post, its resources in circle_resource), CircleComment, BackgroundSong,
// PhotoCate, GcPhoto, AlbumSemester, AlbumPage, AlbumCtrl, AlbumMain (a child's archive), AlbumContent.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Media {

    private static final String LIKE = "点赞";
    private static final String NOT_FOUND = "未找到要查询的信息。";

    static void register(Backend b) {
        Store store = b.store;
        // QUERY_CIRCLEFRIEDN: the posts of a class sent before newTime ("0": now), a page at a time
        b.routes.put("/rest/circle/teacher/query/exchangelist4", req -> {
            Map<String, Object> user = req.user();
            List<Map<String, Object>> posts = posts(store, "gc_id", req.get("gc_id"), before(req.get("newTime")), 0, Long.MAX_VALUE);
            return page(store, user, posts, req);
        });
        // QUERY_CIRCLEFILTER: the same between startTime and endTime ("yyyy/M/d HH:mm:ss")
        b.routes.put("/rest/circle/teacher/query/exchangelist5", req -> {
            Map<String, Object> user = req.user();
            long from = time(req.get("startTime"), 0);
            long to = Math.min(time(req.get("endTime"), Long.MAX_VALUE), before(req.get("newTime")));
            return page(store, user, posts(store, "gc_id", req.get("gc_id"), to, from, to), req);
        });
        // QUERY_CIRCLEFRIEDNME: the posts of one sender
        b.routes.put("/rest/circle/query/sender3", req -> {
            Map<String, Object> user = req.user();
            return page(store, user, posts(store, "exchange_sender", req.get("sender"), Long.MAX_VALUE, 0, Long.MAX_VALUE), req);
        });
        // QUERY_CIRCLEFRIEDNBYID: one post with its comments and resources; null when it is gone
        b.routes.put("/rest/circle/teacher/query/exchangelistbyid", req -> {
            Map<String, Object> user = req.user();
            Map<String, Object> post = store.first("CircleExchange", "exchange_id", req.get("exchange_id"));
            return post == null ? null : post(store, user, post);
        });
        // ADD_CIRCLEFRIEDN1: a new post of the user in a class; urls are "img:", "mp3:", "mp4:" or
        // "html:" entries (an img right after an mp4 is the video's picture)
        b.routes.put("/rest/circle/teacher/create/exchange3", req -> {
            Map<String, Object> user = req.user();
            if (store.first("GradeClass", "gc_id", req.get("gc_id")) == null) {
                throw new Backend.Fail("E001", "没有班级信息");
            }
            Map<String, Object> post = new LinkedHashMap<>();
            post.put("exchange_id", newId());
            post.put("gc_id", req.get("gc_id"));
            post.put("ouid", user.get("ouid"));
            post.put("exchange_sender", user.get("USER_ID"));
            post.put("exchange_nickname", user.get("USER_NICKNAME"));
            post.put("exchange_imghead", user.get("USER_HEADIMG"));
            post.put("sender_exp", "");
            post.put("exchange_sendtype", "1");
            post.put("exchange_content", req.get("content"));
            post.put("exchange_song", req.get("song"));
            post.put("exchange_sendtime", System.currentTimeMillis());
            post.put("readnum", 0);
            post.put("circle_resource", resources(req.get("urls")));
            store.insert("CircleExchange", post);
            return post.get("exchange_id");
        });
        // ADD_CIRCLEFRIEDNASK: a like, a comment on a post or (with parentId) a reply to a comment
        b.routes.put("/rest/circle/teacher/create/exchangecomment2", req -> {
            Map<String, Object> user = req.user();
            String exchangeId = req.get("exchangeId");
            if (store.first("CircleExchange", "exchange_id", exchangeId) == null) {
                throw new Backend.Fail("E002", "说说已被删除");
            }
            if (LIKE.equals(req.get("content"))) {
                for (Map<String, Object> c : store.find("CircleComment", "exchange_id", exchangeId)) {
                    if (LIKE.equals(c.get("content")) && mine(user, c.get("sender"))) {
                        return c.get("id");
                    }
                }
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("exchange_id", exchangeId);
            c.put("content", req.get("content"));
            c.put("sender", user.get("ACOUNT_ID"));
            c.put("sendername", user.get("USER_NICKNAME"));
            c.put("sendtime", System.currentTimeMillis());
            c.put("receiver", req.get("receiver"));
            c.put("receivername", req.get("receivername"));
            c.put("parent_id", req.get("parentId"));
            c.put("type", req.get("parentId").isEmpty() ? "1" : "2");
            return store.insert("CircleComment", c).get("id");
        });
        // ADD_READNUM: one more reading of a post
        b.routes.put("/rest/circle/add/readnum", req -> {
            Map<String, Object> post = store.first("CircleExchange", "exchange_id", req.get("exchange_id"));
            if (post == null) {
                throw new Backend.Fail("E002", "说说已被删除");
            }
            post.put("readnum", number(post.get("readnum")) + 1);
            return post.get("readnum");
        });
        // DEL_CIRCLEINFO: the user deletes one of the user's posts with its comments
        b.routes.put("/rest/circle/teacher/delete/exchangeinfo", req -> {
            Map<String, Object> user = req.user();
            Map<String, Object> post = store.first("CircleExchange", "exchange_id", req.get("exchangeId"));
            if (post == null || !mine(user, post.get("exchange_sender"))) {
                throw new Backend.Fail("E003", "只能删除自己发表的说说");
            }
            store.rows("CircleExchange").remove(post);
            store.rows("CircleComment").removeAll(store.find("CircleComment", "exchange_id", post.get("exchange_id")));
            return 1;
        });
        // QUERY_CIRCLECOMMENT_ABOUTME: what others said to the user, newest first: the comment and,
        // for a reply, the comment it answers
        b.routes.put("/rest/circle/teacher/query/exchangecomment/aboutme", req -> {
            Map<String, Object> user = req.user();
            long before = before(req.get("newTime"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> c : store.rows("CircleComment")) {
                if (mine(user, c.get("receiver")) && !mine(user, c.get("sender")) && number(c.get("sendtime")) <= before) {
                    found.add(c);
                }
            }
            found.sort((x, y) -> Long.compare(number(y.get("sendtime")), number(x.get("sendtime"))));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : slice(found, req)) {
                List<Map<String, Object>> comments = new ArrayList<>();
                Map<String, Object> first = aboutme(c);
                Map<String, Object> account = store.first("Account", "ACOUNT_ID", c.get("sender"));
                Map<String, Object> pub = new LinkedHashMap<>();
                pub.put("IMG", account == null ? "" : account.get("USER_HEADIMG"));
                first.put("pubAccount", pub);
                comments.add(first);
                Map<String, Object> parent = store.first("CircleComment", "id", c.get("parent_id"));
                if (parent != null) {
                    comments.add(aboutme(parent));
                }
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("exchange", c.get("exchange_id"));
                entry.put("exchangecomment", comments);
                out.add(entry);
            }
            return out;
        });
        // BACKGROUNDSONG: the songs of a kind (tag), a page at a time
        b.routes.put("/rest/story/query/backgroundsong", req -> {
            req.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> s : slice(store.find("BackgroundSong", "tag", req.get("tag")), req)) {
                Map<String, Object> song = new LinkedHashMap<>();
                song.put("id", s.get("id"));
                song.put("name", s.get("name"));
                song.put("url", s.get("url"));
                out.add(song);
            }
            return out;
        });
        albums(b);
        archives(b);
    }

    private static void albums(Backend b) {
        Store store = b.store;
        // PHOTOCATE: the albums of a class, newest first
        b.routes.put("/rest/photocate/query/getcate", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : store.find("PhotoCate", "gc_id", req.get("gcId"))) {
                if (c.get("ouid").equals(req.get("ouid"))) {
                    Map<String, Object> cate = new LinkedHashMap<>();
                    cate.put("id", c.get("id"));
                    cate.put("name", c.get("name"));
                    cate.put("img", c.get("img"));
                    cate.put("crtime", c.get("crtime"));
                    out.add(cate);
                }
            }
            out.sort((x, y) -> Long.compare(number(y.get("crtime")), number(x.get("crtime"))));
            return out;
        });
        // ADDCATE: a new album with its cover picture
        b.routes.put("/rest/photocate/query/setcate", req -> {
            if (req.get("name").trim().isEmpty()) {
                throw new Backend.Fail("E010", "请输入相册名称");
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("gc_id", req.get("gcId"));
            c.put("ouid", req.get("ouid"));
            c.put("name", req.get("name"));
            c.put("img", req.get("img"));
            c.put("crtime", System.currentTimeMillis());
            return store.insert("PhotoCate", c).get("id");
        });
        // DELETECATE: an album and its photos
        b.routes.put("/rest/photocate/query/deletecate", req -> {
            Map<String, Object> c = store.first("PhotoCate", "id", req.get("cateId"));
            if (c == null || !c.get("ouid").equals(req.get("ouid"))) {
                throw new Backend.Fail("E011", "相册不存在");
            }
            store.rows("PhotoCate").remove(c);
            store.rows("GcPhoto").removeAll(store.find("GcPhoto", "cate_id", c.get("id")));
            return 1;
        });
        // ALBUMPHOTO: the photos of an album, grouped by the day they were added, newest first
        b.routes.put("/rest/photocate/query/getphotos", req -> {
            List<Map<String, Object>> photos = new ArrayList<>();
            for (Map<String, Object> p : store.find("GcPhoto", "cate_id", req.get("cateId"))) {
                if (p.get("ouid").equals(req.get("ouid"))) {
                    photos.add(p);
                }
            }
            photos.sort((x, y) -> Long.compare(number(y.get("crtime")), number(x.get("crtime"))));
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            Map<String, List<Map<String, Object>>> days = new LinkedHashMap<>();
            for (Map<String, Object> p : photos) {
                Map<String, Object> photo = new LinkedHashMap<>();
                photo.put("id", p.get("id"));
                photo.put("img", p.get("img"));
                photo.put("cateId", p.get("cate_id"));
                photo.put("gcId", p.get("gc_id"));
                photo.put("crtime", p.get("crtime"));
                days.computeIfAbsent(day.format(new Date(number(p.get("crtime")))), d -> new ArrayList<>()).add(photo);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> d : days.entrySet()) {
                Map<String, Object> group = new LinkedHashMap<>();
                group.put("date", d.getKey());
                group.put("listDocGcphoto", d.getValue());
                out.add(group);
            }
            return out;
        });
        // ADDPHOTOS: the uploaded pictures (comma-separated paths) go into an album
        b.routes.put("/rest/photo/query/setphoto", req -> {
            if (store.first("PhotoCate", "id", req.get("cateId")) == null) {
                throw new Backend.Fail("E011", "相册不存在");
            }
            int n = 0;
            for (String img : req.get("imgs").split(",")) {
                if (!img.trim().isEmpty()) {
                    Map<String, Object> p = new LinkedHashMap<>();
                    p.put("cate_id", req.get("cateId"));
                    p.put("gc_id", req.get("gcId"));
                    p.put("ouid", req.get("ouid"));
                    p.put("img", img.trim().replaceFirst("^(mp3|mp4):", ""));
                    p.put("crtime", System.currentTimeMillis());
                    store.insert("GcPhoto", p);
                    n++;
                }
            }
            return n;
        });
        // DELETEPHOTO: photos by id ("id1, id2")
        b.routes.put("/rest/photo/query/deletephoto", req -> {
            int n = 0;
            for (String id : req.get("photoIds").split(",")) {
                Map<String, Object> p = store.first("GcPhoto", "id", id.trim());
                if (p != null && p.get("ouid").equals(req.get("ouid"))) {
                    store.rows("GcPhoto").remove(p);
                    n++;
                }
            }
            if (n == 0) {
                throw new Backend.Fail("E012", "相片不存在");
            }
            return n;
        });
    }

    private static void archives(Backend b) {
        Store store = b.store;
        // GROWTHARCHIONE: the current semester of the kindergarten
        b.routes.put("/rest/albumSchool/semester1", req -> {
            for (Map<String, Object> s : store.find("AlbumSemester", "ouid", req.get("ouId"))) {
                if ("1".equals(s.get("current"))) {
                    Map<String, Object> out = new LinkedHashMap<>();
                    out.put("semester", s);
                    return out;
                }
            }
            throw new Backend.Fail("E020", "没有当前学期");
        });
        // GROWTHARCHITWO: the children of a class, each with its archive of the semester if any;
        // ouid comes Base64-encoded
        b.routes.put("/rest/albumSchool/scheme1", req -> {
            String ouid = new String(Base64.getMimeDecoder().decode(req.get("ouid")), StandardCharsets.UTF_8);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> child : store.find("Child", "gc_id", req.get("gcid"))) {
                if (!ouid.equals(child.get("ouid"))) {
                    continue;
                }
                Map<String, Object> main = archive(store, child.get("child_id"), req.get("trem"));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", child.get("child_id"));
                item.put("name", child.get("child_name"));
                item.put("isScheme", main == null ? "0" : "1");
                item.put("mainid", main == null ? "" : main.get("id"));
                item.put("url", main == null ? "" : System.getProperty("maas.host", "http://localhost:8080")
                        + "/GW_PSS/rest/albumSchool/preview?mainid=" + main.get("id") + "&schemeid=" + main.get("schemeid")
                        + "&stuid=" + child.get("child_id"));
                out.add(item);
            }
            return out;
        });
        // the archive page that the preview shows: every page of the scheme with what was filled in
        b.routes.put("/rest/albumSchool/preview", req -> {
            Map<String, Object> main = store.first("AlbumMain", "id", req.get("mainid"));
            if (main == null) {
                throw new Backend.Fail("E021", "档案不存在");
            }
            List<Map<String, Object>> pages = new ArrayList<>();
            for (Map<String, Object> page : pages(store, main.get("schemeid"))) {
                Map<String, Object> p = new LinkedHashMap<>(page);
                p.put("ctrls", ctrls(store, page.get("id"), main));
                pages.add(p);
            }
            return pages;
        });
        // FILEEDITORONE: the pages of a scheme in order
        b.routes.put("/rest/albumSchool/page1", req -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("page", pages(store, req.get("schemeid")));
            return out;
        });
        // FILEEDITORTWO: the fields of one page of a child's archive with the saved values
        b.routes.put("/rest/albumSchool/ctrlAndConent1", req -> {
            Map<String, Object> main = archive(store, req.get("stuid"), req.get("termid"));
            for (Map<String, Object> page : pages(store, req.get("schemeid"))) {
                if (String.valueOf(page.get("orderno")).equals(req.get("orderno"))) {
                    return ctrls(store, page.get("id"), main);
                }
            }
            throw new Backend.Fail("E022", "没有这一页");
        });
        // FILEEDITORSAVE: the values of fields ([{value, pageid, mainid, ctrlid}]); "1" when saved
        b.routes.put("/rest/albumSchool/saveContent1", req -> {
            for (Object o : JSON.parseArray(req.get("content"))) {
                JSONObject v = (JSONObject) o;
                if (store.first("AlbumMain", "id", v.getString("mainid")) == null) {
                    throw new Backend.Fail("E021", "档案不存在");
                }
                Map<String, Object> row = null;
                for (Map<String, Object> c : store.find("AlbumContent", "mainid", v.getString("mainid"))) {
                    if (c.get("ctrlid").equals(v.getString("ctrlid"))) {
                        row = c;
                    }
                }
                if (row == null) {
                    row = new LinkedHashMap<>();
                    row.put("mainid", v.getString("mainid"));
                    row.put("ctrlid", v.getString("ctrlid"));
                    row = store.insert("AlbumContent", row);
                }
                row.put("pageid", v.getString("pageid"));
                row.put("value", v.getString("value"));
            }
            return "1";
        });
    }

    /** The posts whose field has the value, sent between from and to and not after before, newest first. */
    private static List<Map<String, Object>> posts(Store store, String field, String value, long before, long from, long to) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : store.find("CircleExchange", field, value)) {
            long t = number(p.get("exchange_sendtime"));
            if (t <= before && t >= from && t <= to) {
                out.add(p);
            }
        }
        out.sort((x, y) -> Long.compare(number(y.get("exchange_sendtime")), number(x.get("exchange_sendtime"))));
        return out;
    }

    /** Page startpage (from 0) of count posts as the app reads them; an empty page is "not found". */
    private static List<Map<String, Object>> page(Store store, Map<String, Object> user, List<Map<String, Object>> posts, Req req)
            throws Backend.Fail {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : slice(posts, req)) {
            out.add(post(store, user, p));
        }
        if (out.isEmpty()) {
            throw new Backend.Fail("E404", NOT_FOUND);
        }
        return out;
    }

    private static <T> List<T> slice(List<T> rows, Req req) {
        int count = req.get("count").isEmpty() ? rows.size() : Integer.parseInt(req.get("count"));
        int from = req.get("startpage").isEmpty() ? 0 : Integer.parseInt(req.get("startpage")) * count;
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + count, rows.size())));
    }

    /** A post with whether it is the user's, its likes and comments, and its resources. */
    private static Map<String, Object> post(Store store, Map<String, Object> user, Map<String, Object> row) {
        Map<String, Object> post = new LinkedHashMap<>(row);
        post.put("exchange_isMyself", mine(user, row.get("exchange_sender")));
        post.put("readnum", (int) number(row.get("readnum")));
        post.putIfAbsent("exchange_song", "");
        post.putIfAbsent("exchange_sendtype", "1");
        List<Map<String, Object>> comments = new ArrayList<>();
        List<Map<String, Object>> rows = store.find("CircleComment", "exchange_id", row.get("exchange_id"));
        rows.sort((x, y) -> Long.compare(number(x.get("sendtime")), number(y.get("sendtime"))));
        for (Map<String, Object> c : rows) {
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("exchange_comment_id", c.get("id"));
            comment.put("exchange_id", c.get("exchange_id"));
            comment.put("exchange_comment_content", c.get("content"));
            comment.put("exchange_comment_sender", c.get("sender"));
            comment.put("exchange_comment_sendername", c.get("sendername"));
            comment.put("exchange_comment_sender_nickname", mine(user, c.get("sender")) ? "0" : c.get("sendername"));
            comment.put("exchange_comment_sendtime", number(c.get("sendtime")));
            comment.put("exchange_comment_receiver", c.get("receiver"));
            comment.put("exchange_comment_receivername", c.get("receivername"));
            comment.put("exchange_comment_type", c.get("type"));
            comments.add(comment);
        }
        post.put("circle_exchangecomment", comments);
        List<Map<String, Object>> resources = new ArrayList<>();
        Object stored = row.get("circle_resource");
        for (Object o : stored instanceof List ? (List<?>) stored : new ArrayList<>()) {
            Map<String, Object> r = new LinkedHashMap<>((Map<String, Object>) o);
            r.putIfAbsent("resouce_url2", r.get("resouce_url"));
            resources.add(r);
        }
        post.put("circle_resource", resources);
        return post;
    }

    /** The resources of a new post from its "type:path" entries. */
    private static List<Map<String, Object>> resources(String urls) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String entry : urls.isEmpty() ? new String[0] : urls.split(",")) {
            int colon = entry.indexOf(':');
            String type = colon < 0 ? "img" : entry.substring(0, colon);
            String url = entry.substring(colon + 1);
            Map<String, Object> last = out.isEmpty() ? null : out.get(out.size() - 1);
            if (type.equals("img") && last != null && "video".equals(last.get("resouce_type")) && last.get("resouce_img") == null) {
                last.put("resouce_img", url);
                continue;
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("resouce_id", newId());
            r.put("resouce_type", type.equals("mp4") ? "video" : type);
            r.put("resouce_url", url);
            r.put("resouce_img", null);
            out.add(r);
        }
        return out;
    }

    private static Map<String, Object> aboutme(Map<String, Object> c) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", c.get("id"));
        out.put("content", c.get("content"));
        out.put("sendername", c.get("sendername"));
        out.put("receivername", c.get("receivername"));
        out.put("sendTime", number(c.get("sendtime")));
        return out;
    }

    /** The archive of a child in a semester, or null. */
    private static Map<String, Object> archive(Store store, Object stuid, Object termid) {
        for (Map<String, Object> main : store.find("AlbumMain", "stuid", stuid)) {
            if (String.valueOf(main.get("termid")).equals(String.valueOf(termid))) {
                return main;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> pages(Store store, Object schemeid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : store.find("AlbumPage", "schemeid", schemeid)) {
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("id", p.get("id"));
            page.put("name", p.get("name"));
            page.put("orderno", p.get("orderno"));
            out.add(page);
        }
        out.sort((x, y) -> Store.compare(x.get("orderno"), y.get("orderno")));
        return out;
    }

    /** The fields of a page in order with the value saved in the archive ("" when none). */
    private static List<Map<String, Object>> ctrls(Store store, Object pageid, Map<String, Object> main) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : store.find("AlbumCtrl", "pageid", pageid)) {
            Map<String, Object> ctrl = new LinkedHashMap<>(c);
            ctrl.put("value", "");
            for (Map<String, Object> v : main == null ? new ArrayList<Map<String, Object>>() : store.find("AlbumContent", "mainid", main.get("id"))) {
                if (v.get("ctrlid").equals(c.get("id"))) {
                    ctrl.put("value", v.get("value"));
                }
            }
            out.add(ctrl);
        }
        out.sort((x, y) -> Store.compare(x.get("orderno"), y.get("orderno")));
        return out;
    }

    /** Whether an id (a post's sender, a comment's sender or receiver) is the user's. */
    private static boolean mine(Map<String, Object> user, Object id) {
        return id != null && (id.equals(user.get("USER_ID")) || id.equals(user.get("ACOUNT_ID")));
    }

    /** newTime "yyyy-MM-dd HH:mm:ss" as epoch milliseconds; "0" or nothing is no limit. */
    private static long before(String newTime) {
        return newTime.isEmpty() || newTime.equals("0") ? Long.MAX_VALUE : time(newTime, Long.MAX_VALUE);
    }

    private static long time(String text, long otherwise) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy/M/d HH:mm:ss"}) {
            try {
                return new SimpleDateFormat(pattern).parse(text).getTime();
            } catch (ParseException e) {
                // the other form
            }
        }
        return otherwise;
    }

    private static long number(Object o) {
        return o == null ? 0 : Long.parseLong(String.valueOf(o));
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
