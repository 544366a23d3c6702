// Stand-in for the app's backend: the generic data service behind the app's common.Webservice.
// /webservice/retrieve answers a SqlQuery, /webservice/save saves OptRows by status, and
// /webservice/request runs the numbered request that the areas register in Backend.requests.
package backend;

import com.alibaba.fastjson.JSON;

class Webservice {

    static void register(Backend b) {
        b.routes.put("/webservice/retrieve", req -> b.store.query(JSON.parseObject(req.get("query"))));
        b.routes.put("/webservice/save", req -> b.store.save(req.get("table"), JSON.parseArray(req.get("rows"))));
        b.routes.put("/webservice/request", req -> {
            Backend.Route route = b.requests.get(req.get("ioid"));
            if (route == null) {
                throw new Backend.Fail("404", "no such request: " + req.get("ioid"));
            }
            return route.handle(req);
        });
    }
}
