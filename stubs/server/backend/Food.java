// Stand-in for the app's backend: the food calls — a kindergarten's menu of one day (REST
// food/query/day), the reminder to the class's parents that dishes were added, the dish library
// (CookBook, shown with the name of its category from CookbookCate) and the day menu rows
// (FoodSimpleFood) that the generic save keeps: a row saved again under its id replaces it.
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

class Food {

    @SuppressWarnings("unchecked")
    static void register(Backend b) {
        Store store = b.store;
        // FOOD_QUERYDAY: the dishes of the kindergarten ouId on date, in their order
        b.routes.put("/rest/food/query/day/maas", req -> {
            req.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> row : store.find("FoodSimpleFood", "ouid", req.get("ouId"))) {
                if (req.get("date").equals(row.get("date"))) {
                    Map<String, Object> dish = new LinkedHashMap<>();
                    for (String field : new String[]{"id", "date", "tag", "cbName", "cbImg", "orderno", "isused"}) {
                        dish.put(field, row.get(field));
                    }
                    dish.put("cbId", row.get("cb_id"));
                    dish.put("readnum", row.get("readnum") == null ? 0 : row.get("readnum"));
                    out.add(dish);
                }
            }
            out.sort((x, y) -> Store.compare(x.get("orderno"), y.get("orderno")));
            return out;
        });
        // ADD_FOOD_REMINDER: remembers that the class's parents are to be reminded of the day's menu
        b.routes.put("/rest/messagepush/add/reminder/maa/forfoodday", req -> {
            Map<String, Object> reminder = new LinkedHashMap<>();
            reminder.put("gc_id", req.get("gc_id"));
            reminder.put("ouid", req.get("ouid"));
            reminder.put("emp_id", req.user().get("USER_ID"));
            reminder.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            store.insert("FoodReminder", reminder);
            return "";
        });
        // CookBook rows carry their category's name
        Backend.Route retrieve = b.routes.get("/webservice/retrieve");
        b.routes.put("/webservice/retrieve", req -> {
            Object rows = retrieve.handle(req);
            if ("CookBook".equals(JSON.parseObject(req.get("query")).getString("table"))) {
                for (Map<String, Object> row : (List<Map<String, Object>>) rows) {
                    Map<String, Object> cate = store.first("CookbookCate", "cbc_id", row.get("cbc_id"));
                    row.put("cbc_name", cate == null ? "" : cate.get("cbc_name"));
                }
            }
            return rows;
        });
        // FoodSimpleFood: a new row belongs to the user's kindergarten, its day is kept as
        // yyyy-MM-dd, and a row sent as new under an id that is stored already replaces it
        Backend.Route save = b.routes.get("/webservice/save");
        b.routes.put("/webservice/save", req -> {
            if ("FoodSimpleFood".equals(req.get("table"))) {
                Object ouid = req.user().get("ouid");
                JSONArray rows = JSON.parseArray(req.get("rows"));
                for (Object o : rows) {
                    JSONObject opt = (JSONObject) o;
                    JSONObject row = opt.getJSONObject("RD");
                    if (row.get("date") instanceof Number) {
                        row.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(row.getLongValue("date"))));
                    }
                    if ("New".equals(opt.getString("OT"))) {
                        if (store.first("FoodSimpleFood", "id", row.get("id")) != null) {
                            opt.put("OT", "Modify");
                        } else {
                            row.put("ouid", ouid);
                        }
                    }
                }
                req.params.put("rows", rows.toJSONString());
            }
            return save.handle(req);
        });
    }
}
