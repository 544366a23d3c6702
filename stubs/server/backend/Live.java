// Stand-in for the app's backend: WP9's calls — the live rooms of the classes (one a class) and the
// lives in them (phoneonline add, query, update, delete), and the channels of the class cameras
// (video/channelmaas). The cameras' own service is Cameras.
package backend;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Live {

    private static final String NOT_FOUND = "未找到要查询的信息。";
    /** Where the app pushes and plays a room's stream (the same address the room list builds). */
    private static final String STREAM = "rtmp://media.example/live/";
    private static final int PAGE = 10;

    static void register(Backend b) {
        Store store = b.store;
        // PHONEONLINE_PHONEONLINEROOMLIST: the rooms of the given classes of the kindergarten
        b.routes.put("/rest/phoneonline/query/roomlist", req -> {
            req.user();
            List<String> gcids = Arrays.asList(req.get("gcids").split(","));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> room : store.find("PhoneOnlineRoom", "nkId", req.get("nkid"))) {
                if (gcids.contains(String.valueOf(room.get("gcId")))) {
                    out.add(room);
                }
            }
            if (out.isEmpty()) {
                throw new Backend.Fail("E404", NOT_FOUND);
            }
            return out;
        });
        // add/room: the class's room, made on first use
        b.routes.put("/rest/phoneonline/add/room", req -> {
            req.user();
            for (Map<String, Object> room : store.find("PhoneOnlineRoom", "gcId", req.get("gcId"))) {
                if (req.get("nkId").equals(room.get("nkId"))) {
                    return room;
                }
            }
            Map<String, Object> room = new LinkedHashMap<>();
            for (String f : new String[] {"name", "nkId", "nkName", "gcId", "gcName", "img"}) {
                room.put(f, req.get(f));
            }
            room.put("userid", req.get("id"));
            return store.insert("PhoneOnlineRoom", room);
        });
        // STREAMING_ADDDIRECTSEEDING: a new live in a room
        b.routes.put("/rest/phoneonline/add/activity", req -> {
            req.user();
            if (store.first("PhoneOnlineRoom", "id", req.get("roomid")) == null) {
                throw new Backend.Fail("E404", "直播间不存在");
            }
            Map<String, Object> live = new LinkedHashMap<>();
            for (String f : new String[] {"roomid", "userid", "name", "opentype", "note", "sn", "playurl", "width", "height"}) {
                live.put(f, req.get(f));
            }
            live.put("status", Integer.parseInt(req.get("status")));
            live.put("createtime", System.currentTimeMillis());
            return store.insert("PhoneOnlineActivity", live);
        });
        // STREAMING_QUERYACTIVITYLIST: one page (from 0) of a room's lives, newest first
        b.routes.put("/rest/phoneonline/query/activitylist", req -> {
            req.user();
            List<Map<String, Object>> lives = store.find("PhoneOnlineActivity", "roomid", req.get("roomid"));
            lives.sort((x, y) -> Store.compare(y.get("createtime"), x.get("createtime")));
            int from = Math.min(lives.size(), Integer.parseInt(req.get("page")) * PAGE);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("online_push", STREAM + req.get("roomid"));
            out.put("online_play", STREAM + req.get("roomid"));
            out.put("activities", lives.subList(from, Math.min(lives.size(), from + PAGE)));
            return out;
        });
        // STREAMING_QUERYACTIVITYDETAIL: a live with its room
        b.routes.put("/rest/phoneonline/query/activitydetail", req -> {
            req.user();
            Map<String, Object> live = activity(store, req.get("activityid"));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("concerned", live.getOrDefault("concerned", 0));
            out.put("connum", live.getOrDefault("connum", 0));
            out.put("activity", live);
            out.put("room", store.first("PhoneOnlineRoom", "id", live.get("roomid")));
            return out;
        });
        // STREAMING_CLOSSVEDIO: opens (1) or closes (0) a live
        b.routes.put("/rest/phoneonline/update/activity", req -> {
            req.user();
            Map<String, Object> live = activity(store, req.get("activityid"));
            live.put("status", Integer.parseInt(req.get("status")));
            return live;
        });
        // STREAMING_DELETEVEDIO
        b.routes.put("/rest/phoneonline/delete/activity", req -> {
            req.user();
            store.rows("PhoneOnlineActivity").remove(activity(store, req.get("activityid")));
            return "";
        });
        // VIDEO_ALLCHANNEL: the class's camera groups, each with its opening hours, whether it is
        // open now (state "1") and its channels
        b.routes.put("/rest/session/video/channelmaas", req -> {
            req.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> group : store.find("VideoChannelGroup", "gc_id", req.get("gc_id"))) {
                Map<String, Object> g = new LinkedHashMap<>(group);
                g.put("state", open(String.valueOf(group.get("openTimes")), LocalTime.now()) ? "1" : "0");
                g.put("channel", store.find("VideoChannel", "group_id", group.get("id")));
                out.add(g);
            }
            return out;
        });
    }

    private static Map<String, Object> activity(Store store, String id) throws Backend.Fail {
        Map<String, Object> live = store.first("PhoneOnlineActivity", "id", id);
        if (live == null) {
            throw new Backend.Fail("E404", "直播不存在");
        }
        return live;
    }

    /** Whether the time falls in one of the hours such as ",08:00-11:30,14:00-17:00" (minutes inclusive). */
    static boolean open(String openTimes, LocalTime now) {
        for (String span : openTimes.split(",")) {
            String[] t = span.trim().split("-");
            if (t.length == 2 && !now.isBefore(LocalTime.parse(t[0])) && !now.withSecond(0).withNano(0).isAfter(LocalTime.parse(t[1]))) {
                return true;
            }
        }
        return false;
    }
}
