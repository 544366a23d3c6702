// Stand-in for the app's backend: the health area's calls — a class's morning inspection of a day
// (request 2026) and submitting a child's symptoms for today (request 2027). The symptom list
// (doc_morningcheck_symptom), the disinfection items (PhysicalDisinfectionItem) and the
// disinfection records (PhysicalDisinfection) go through the generic retrieve and save.
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

class Health {

    static void register(Backend b) {
        Store store = b.store;
        // 2026: the children of class gcid, each with the symptoms recorded on date (space-separated)
        b.requests.put("2026", req -> {
            String date = req.data().getString("date");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> child : store.find("Child", "gc_id", req.data().getString("gcid"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", child.get("child_id"));
                row.put("name", child.get("child_name"));
                row.put("symptom", "");
                for (Map<String, Object> check : store.find("doc_morningcheck", "child_id", child.get("child_id"))) {
                    if (date.equals(check.get("checkdate"))) {
                        row.put("symptom", check.get("symptom"));
                    }
                }
                out.add(row);
            }
            return out;
        });
        // 2027: today's morning check of childid, made of the ticked symptoms (each once)
        b.requests.put("2027", req -> {
            String childid = req.data().getString("childid");
            String today = LocalDate.now().toString();
            String symptom = String.join(" ", new LinkedHashSet<>(req.data().getJSONArray("symptoms").toJavaList(String.class)));
            Map<String, Object> check = null;
            for (Map<String, Object> c : store.find("doc_morningcheck", "child_id", childid)) {
                if (today.equals(c.get("checkdate"))) {
                    check = c;
                }
            }
            if (check == null) {
                check = new LinkedHashMap<>();
                check.put("child_id", childid);
                check.put("checkdate", today);
                check = store.insert("doc_morningcheck", check);
            }
            check.put("symptom", symptom);
            check.put("emp_id", req.user().get("USER_ID"));
            return "1";
        });
    }
}
