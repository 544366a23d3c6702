// Stand-in for the app's backend: attendance and leave (WP6). Children's and teachers' daily
// attendance (table Attendance, one row per person and day, id "<owner>@<yyyy-MM-dd>") with the
// attendance machine's punches (CheckinRecord), the class month summary (AttendanceClassMonth,
// kept in step with Attendance), children's leave (ChildLeave), roll call (DocAttendanceChild),
// pick-up (doc_child_pickup) and each kindergarten's attendance settings (AttendanceSet).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Attendance {

    /** The four times of a day: morning arrival and leaving, afternoon arrival and leaving. */
    private static final String[] SLOTS = {"arrivedTime", "leaveTime", "afternoonarrivetime", "afternoonlevetime"};

    static void register(Backend b) {
        Store store = b.store;
        for (Map<String, Object> row : new ArrayList<>(store.find("Attendance", "type", "0"))) {
            classMonth(store, String.valueOf(row.get("gc_id")), String.valueOf(row.get("recDate")));
        }
        // QUERYATTMODE: "1" when the kindergarten takes attendance four times a day, else "0"
        b.routes.put("/rest/attendance/queryatt/mode", req -> {
            req.user();
            return JSON.toJSONString(setting(store, req.get("ouId"), "attmode"));
        });
        // EMPDAY: the logged-in teacher's punches on a day given as yyyy年MM月dd
        b.routes.put("/rest/attendance/query/empday", req -> {
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy年MM月dd").parse(req.get("date")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> punch : punches(store, req.user().get("USER_ID"), day, 0)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("date", punch.get("checkinTime"));
                row.put("img", text(punch.get("imageName")));
                out.add(row);
            }
            return out;
        });
        // 1303: the kind of attendance machine that broadcasts to the class ("dp" large screen)
        b.requests.put("1303", req -> JSON.toJSONString(setting(store, req.user().get("ouid"), "attmachine")));
        // 168: a class's day: how many children were signed at each time, of how many
        b.requests.put("168", req -> {
            String gcId = req.data().getString("gcid");
            String date = req.data().getString("date");
            List<Map<String, Object>> children = store.find("Child", "gc_id", gcId);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("datatype", "JSON");
            out.put("total", children.size());
            out.put("attmode", setting(store, classOuid(store, gcId), "attmode"));
            for (int slot = 1; slot <= SLOTS.length; slot++) {
                int signed = 0;
                for (Map<String, Object> child : children) {
                    Map<String, Object> att = store.first("Attendance", "id", child.get("child_id") + "@" + date);
                    if (att != null && att.get(SLOTS[slot - 1]) != null) {
                        signed++;
                    }
                }
                out.put(String.valueOf(slot), signed);
            }
            return out;
        });
        // 169: a page (from 0) of a class's children with their times of the day
        b.requests.put("169", req -> {
            JSONObject data = req.data();
            String date = data.getString("date");
            List<Map<String, Object>> children = sorted(store.find("Child", "gc_id", data.getString("gcid")), "child_id");
            int count = data.getIntValue("count");
            int from = Math.min(children.size(), data.getIntValue("page") * count);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> child : children.subList(from, Math.min(children.size(), from + count))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", child.get("child_id") + "@" + date);
                row.put("OWNER", child.get("child_id"));
                row.put("child_name", child.get("child_name"));
                row.put("child_head", text(child.get("child_img")));
                Map<String, Object> att = store.first("Attendance", "id", row.get("id"));
                for (String slot : SLOTS) {
                    if (att != null && att.get(slot) != null) {
                        row.put(slot, att.get(slot));
                    }
                }
                out.add(row);
            }
            return out;
        });
        // 420: signs a child in by hand at one of the times of today; answers the time
        b.requests.put("420", req -> {
            Map<String, Object> child = store.first("Child", "child_id", req.data().getString("child_id"));
            if (child == null) {
                throw new Backend.Fail("E601", "没有这个孩子");
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String today = now.substring(0, 10);
            Map<String, Object> att = store.first("Attendance", "id", child.get("child_id") + "@" + today);
            if (att == null) {
                att = new LinkedHashMap<>();
                att.put("id", child.get("child_id") + "@" + today);
                att.put("OWNER", child.get("child_id"));
                att.put("type", "0");
                att.put("gc_id", child.get("gc_id"));
                att.put("recDate", today);
                att.put("recTime", today);
                att = store.insert("Attendance", att);
            }
            att.put(SLOTS[req.data().getIntValue("type") - 1], now);
            classMonth(store, String.valueOf(child.get("gc_id")), today);
            return JSON.toJSONString(now);
        });
        // 426: takes back one time of an attendance row; "1" is the app's mark for not signed
        b.requests.put("426", req -> {
            Map<String, Object> att = store.first("Attendance", "id", req.data().getString("id"));
            if (att == null) {
                return JSON.toJSONString("-1");
            }
            att.remove(SLOTS[req.data().getIntValue("type") - 1]);
            classMonth(store, String.valueOf(att.get("gc_id")), String.valueOf(att.get("recDate")));
            return JSON.toJSONString("1");
        });
        // 174: a child's machine punches of a day, one JSON text per time ("" when none);
        // a time signed by hand shows its time without a picture
        b.requests.put("174", req -> {
            String owner = req.data().getString("owner");
            String date = req.data().getString("date");
            Map<String, Object> child = store.first("Child", "child_id", owner);
            Map<String, Object> att = store.first("Attendance", "id", owner + "@" + date);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("attmode", setting(store, child == null ? "" : classOuid(store, String.valueOf(child.get("gc_id"))), "attmode"));
            String[] keys = {"arrive", "leave", "affarrive", "affleave"};
            for (int slot = 1; slot <= keys.length; slot++) {
                List<Map<String, Object>> punches = punches(store, owner, date, slot);
                Object record = "";
                if (!punches.isEmpty()) {
                    record = JSON.toJSONString(punches.get(punches.size() - 1));
                } else if (att != null && att.get(SLOTS[slot - 1]) != null) {
                    Map<String, Object> byHand = new LinkedHashMap<>();
                    byHand.put("onwer", owner);
                    byHand.put("attype", slot);
                    byHand.put("checkinTime", att.get(SLOTS[slot - 1]));
                    byHand.put("childname", child == null ? "" : child.get("child_name"));
                    byHand.put("imageName", "");
                    record = JSON.toJSONString(byHand);
                }
                out.put(keys[slot - 1], record);
            }
            return out;
        });
        // 421: a class's children, leave "1" when on leave today
        b.requests.put("421", req -> {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> child : sorted(store.find("Child", "gc_id", req.data().getString("gc_id")), "child_id")) {
                String leave = "0";
                for (Map<String, Object> l : store.find("ChildLeave", "child_id", child.get("child_id"))) {
                    if (day(l.get("bgdate")).compareTo(today) <= 0 && day(l.get("enddate")).compareTo(today) >= 0) {
                        leave = "1";
                    }
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("child_id", child.get("child_id"));
                row.put("child_name", child.get("child_name"));
                row.put("child_img", text(child.get("child_img")));
                row.put("leave", leave);
                out.add(row);
            }
            return out;
        });
        // 750: a child's leave on each of the picked days, with the cause
        b.requests.put("750", req -> {
            JSONObject data = req.data();
            Map<String, Object> child = store.first("Child", "child_id", data.getString("child_id"));
            List<String> days = data.getJSONArray("leaveList") == null ? new ArrayList<>() : data.getJSONArray("leaveList").toJavaList(String.class);
            if (child == null || days.isEmpty()) {
                throw new Backend.Fail("E602", "请选择请假的孩子和日期");
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            List<Map<String, Object>> out = new ArrayList<>();
            for (String d : days) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("child_id", child.get("child_id"));
                row.put("leave_name", child.get("child_name"));
                row.put("bgdate", d);
                row.put("enddate", d);
                row.put("daynum", 1);
                row.put("cause", data.getString("cause"));
                row.put("leavedate", now);
                out.add(store.insert("ChildLeave", row));
            }
            return out;
        });
        // 751: the leaves of a class's children that begin in a month (yyyy-MM)
        b.requests.put("751", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> child : store.find("Child", "gc_id", req.data().getString("gc_id"))) {
                for (Map<String, Object> l : store.find("ChildLeave", "child_id", child.get("child_id"))) {
                    if (day(l.get("bgdate")).startsWith(req.data().getString("month"))) {
                        Map<String, Object> row = new LinkedHashMap<>(l);
                        row.putIfAbsent("leave_name", child.get("child_name"));
                        out.add(row);
                    }
                }
            }
            return sorted(out, "bgdate");
        });
        // 423: roll call of a class on a day: who was marked present (attStatus "1")
        b.requests.put("423", req -> {
            String date = req.data().getString("date");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> child : sorted(store.find("Child", "gc_id", req.data().getString("gcId")), "child_id")) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("childId", child.get("child_id"));
                row.put("childName", child.get("child_name"));
                row.put("childState", "0");
                for (Map<String, Object> call : store.find("DocAttendanceChild", "childId", child.get("child_id"))) {
                    if (date.equals(call.get("attDate")) && "1".equals(String.valueOf(call.get("attStatus")))) {
                        row.put("childState", "1");
                        row.put("attId", call.get("id"));
                    }
                }
                out.add(row);
            }
            return out;
        });
        // 2004: the pick-up records of a class's children, newest first; status "0" until the
        // family confirms
        b.requests.put("2004", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> child : store.find("Child", "gc_id", req.data().getString("gc_id"))) {
                for (Map<String, Object> p : store.find("doc_child_pickup", "childId", child.get("child_id"))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("child_name", child.get("child_name"));
                    row.put("pickupdate", p.get("pickupdate"));
                    row.put("img", text(p.get("img")));
                    row.put("status", p.get("status") == null ? "0" : p.get("status"));
                    out.add(row);
                }
            }
            out.sort(Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.get("pickupdate"))).reversed());
            return out;
        });
    }

    /** Keeps the class's row of AttendanceClassMonth for the day in step with Attendance. */
    private static void classMonth(Store store, String gcId, String date) {
        List<Map<String, Object>> children = store.find("Child", "gc_id", gcId);
        int arrived = 0;
        for (Map<String, Object> child : children) {
            Map<String, Object> att = store.first("Attendance", "id", child.get("child_id") + "@" + date);
            if (att != null && att.get(SLOTS[0]) != null) {
                arrived++;
            }
        }
        Map<String, Object> row = null;
        for (Map<String, Object> r : store.find("AttendanceClassMonth", "gc_id", gcId)) {
            if (date.equals(r.get("date"))) {
                row = r;
            }
        }
        if (row == null) {
            row = new LinkedHashMap<>();
            row.put("gc_id", gcId);
            row.put("date_ym", date.substring(0, 7).replace("-", ""));
            row.put("date", date);
            row = store.insert("AttendanceClassMonth", row);
        }
        row.put("y_d", children.size());
        row.put("s_d", arrived);
        row.put("cql", children.isEmpty() ? "0" : String.format("%.2f", arrived / (double) children.size()));
    }

    /** The punches of an owner on a day (yyyy-MM-dd) in time order; slot 0 for every slot. */
    private static List<Map<String, Object>> punches(Store store, Object owner, String date, int slot) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : store.find("CheckinRecord", "onwer", owner)) {
            if (day(p.get("checkinTime")).equals(date) && (slot == 0 || String.valueOf(slot).equals(String.valueOf(p.get("attype"))))) {
                out.add(p);
            }
        }
        return sorted(out, "checkinTime");
    }

    private static String setting(Store store, Object ouid, String name) {
        Map<String, Object> set = store.first("AttendanceSet", "ouid", ouid);
        return set == null || set.get(name) == null ? "" : String.valueOf(set.get(name));
    }

    private static String classOuid(Store store, String gcId) {
        Map<String, Object> gc = store.first("GradeClass", "gc_id", gcId);
        return gc == null ? "" : String.valueOf(gc.get("ouid"));
    }

    private static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, String field) {
        rows.sort(Comparator.comparing(r -> String.valueOf(r.get(field))));
        return rows;
    }

    /** The yyyy-MM-dd part of a date or time. */
    private static String day(Object value) {
        String s = text(value);
        return s.length() > 10 ? s.substring(0, 10) : s;
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
