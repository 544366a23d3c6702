// Stand-in for the app's backend: the teaching calls — the week's course arrangement of a class
// (REST weekCourse, request 2022 saves a day, 419 deletes one lesson), course reminders, the lesson
// library query (request 607), homework (request 408 publishes, REST reply/replyinfo list the
// children's replies) and the daily evaluation of children (requests 1102, 1103, 1104).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

class Teaching {

    /** The text request 1104 gives a child evaluated on the day (the app's "alreadyevaluated"). */
    static final String EVALUATED = "已评价";

    static void register(Backend b) {
        Store store = b.store;
        // COURSEARRANGEMENT: the lessons of a class from bgdate to enddate, keyed by day, in order
        b.routes.put("/rest/course/query/weekCourse", req -> {
            req.user();
            Map<String, List<Map<String, Object>>> week = new TreeMap<>();
            for (Map<String, Object> plan : store.find("DocCourseplan", "gc_id", req.get("gcid"))) {
                String day = String.valueOf(plan.get("date"));
                if (day.compareTo(req.get("bgdate")) >= 0 && day.compareTo(req.get("enddate")) <= 0) {
                    week.computeIfAbsent(day, d -> new ArrayList<>()).add(plan);
                }
            }
            for (List<Map<String, Object>> day : week.values()) {
                day.sort((x, y) -> Store.compare(x.get("orderno"), y.get("orderno")));
            }
            return week;
        });
        // 2022: the lessons of a class on a day, replacing what the day had
        b.requests.put("2022", req -> {
            JSONObject data = req.data();
            for (Map<String, Object> old : store.find("DocCourseplan", "gc_id", data.getString("gcid"))) {
                if (data.getString("date").equals(old.get("date"))) {
                    store.rows("DocCourseplan").remove(old);
                }
            }
            for (Object plan : JSON.parseArray(data.getString("plans"))) {
                store.insert("DocCourseplan", (JSONObject) plan);
            }
            return "1";
        });
        // 419: deletes one lesson of the plan
        b.requests.put("419", req -> {
            store.rows("DocCourseplan").remove(store.first("DocCourseplan", "id", req.data().getString("id")));
            return "1";
        });
        // ADD_COURSE_REMINDER: remembers that the class's parents are to be reminded of its lessons
        b.routes.put("/rest/messagepush/add/reminder/maa/forcourse", req -> {
            Map<String, Object> reminder = new LinkedHashMap<>();
            reminder.put("gc_id", req.get("gc_id"));
            reminder.put("ouid", req.get("ouid"));
            reminder.put("emp_id", req.user().get("USER_ID"));
            reminder.put("time", now());
            store.insert("CourseReminder", reminder);
            return "";
        });
        // 607: a query of the lesson library (lesson_course, lesson_cate, lesson_main, lesson_resource)
        b.requests.put("607", req -> store.query(req.data()));
        // 408: publishes a homework (message type "zy") to each of the classes
        b.requests.put("408", req -> {
            JSONObject data = req.data();
            Map<String, Object> teacher = store.first("Employee", "emp_id", data.getString("sendAddr"));
            for (Object gcId : data.getJSONArray("gcid")) {
                Map<String, Object> gc = store.first("GradeClass", "gc_id", gcId);
                Map<String, Object> homework = new LinkedHashMap<>();
                homework.put("gc_id", gcId);
                homework.put("gc_name", gc == null ? "" : gc.get("gc_name"));
                homework.put("emp_id", data.getString("sendAddr"));
                homework.put("emp_name", teacher == null ? "" : teacher.get("emp_name"));
                homework.put("homework_mstype", data.getJSONArray("msgtype").getString(0));
                homework.put("homework_date", now());
                homework.put("homework_subject", data.getString("msgsubject"));
                homework.put("homework_content", data.getString("msgcontent"));
                homework.put("homework_image", data.getString("msgimgs"));
                homework.put("homework_voice", data.getString("msgvoices"));
                store.insert("Homework", homework);
            }
            return "1";
        });
        // HOMEWORKREPLY: each child of the homework's class with the reply the child handed in, if any
        b.routes.put("/rest/query/homework/reply", req -> {
            req.user();
            Map<String, Object> homework = store.first("Homework", "homework_id", req.get("homeworkid"));
            if (homework == null) {
                throw new Backend.Fail("E801", "作业不存在");
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> child : store.find("Child", "gc_id", homework.get("gc_id"))) {
                Map<String, Object> reply = null;
                for (Map<String, Object> r : store.find("HomeworkReply", "homework_id", req.get("homeworkid"))) {
                    if (r.get("child_id").equals(child.get("child_id"))) {
                        reply = r;
                    }
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", reply == null ? "" : reply.get("id"));
                row.put("childname", child.get("child_name"));
                row.put("headimg", child.get("child_img") == null ? "" : child.get("child_img"));
                row.put("time", reply == null ? "" : reply.get("time"));
                row.put("isreply", reply == null ? "0" : "1");
                out.add(row);
            }
            return out;
        });
        // HOMEWORKREPLYINFO: one reply: its text and its pictures, voice or video
        b.routes.put("/rest/query/homework/replyinfo", req -> {
            req.user();
            Map<String, Object> reply = store.first("HomeworkReply", "id", req.get("id"));
            if (reply == null) {
                throw new Backend.Fail("E802", "作业回复不存在");
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("content", reply.get("content"));
            out.put("res", reply.get("res"));
            return out;
        });
        // 1104: the children of a class; child_firstname tells whether the child was evaluated that day
        b.requests.put("1104", req -> {
            String day = req.data().getString("date").substring(0, 10);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> child : store.find("Child", "gc_id", req.data().getString("gcid"))) {
                boolean evaluated = false;
                for (Map<String, Object> i : store.find("EvaluateInstance", "childid", child.get("child_id"))) {
                    evaluated |= day.equals(i.get("day"));
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("child_id", child.get("child_id"));
                row.put("child_name", child.get("child_name"));
                row.put("child_img", child.get("child_img") == null ? "" : child.get("child_img"));
                row.put("child_firstname", evaluated ? EVALUATED : "");
                out.add(row);
            }
            return out;
        });
        // 1102: the evaluation sheet (items, questions, options) and a child's answers of the day
        b.requests.put("1102", req -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("cate", store.rows("DOC_EVALUATE"));
            out.put("question", store.rows("EvaluateQuestion"));
            out.put("options", store.rows("EvaluateOption"));
            List<Map<String, Object>> instance = new ArrayList<>();
            for (Map<String, Object> i : store.find("EvaluateInstance", "childid", req.data().getString("childid"))) {
                if (req.data().getString("day").equals(i.get("day"))) {
                    instance.add(i);
                }
            }
            out.put("instance", instance);
            return out;
        });
        // 1103: the answers given for the day, for each of the children (one answer per question)
        b.requests.put("1103", req -> {
            JSONArray answers = req.data().getJSONArray("data");
            for (Object c : req.data().getJSONArray("childs")) {
                for (Object o : answers) {
                    JSONObject answer = (JSONObject) o;
                    for (Map<String, Object> old : store.find("EvaluateInstance", "childid", c)) {
                        if (old.get("day").equals(answer.get("day")) && old.get("catename").equals(answer.get("catename"))
                                && old.get("questionname").equals(answer.get("questionname"))) {
                            store.rows("EvaluateInstance").remove(old);
                        }
                    }
                    Map<String, Object> row = new LinkedHashMap<>(answer);
                    row.put("childid", c);
                    row.put("gcid", req.data().getString("gcid"));
                    row.put("id", c.equals(answer.get("childid")) ? answer.get("id") : UUID.randomUUID().toString());
                    store.insert("EvaluateInstance", row);
                }
            }
            return "1";
        });
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
