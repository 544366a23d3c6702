// Stand-in for the app's backend: the push registration (WP16): the device's push id (a GeTui client
// id), its model and system, kept under the logged-in user (AccountDevice) until the user logs out.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

class Push {

    static void register(Backend b) {
        Store store = b.store;
        // ADD_ACCOUNT_DEVICES: the device with push id device_token now gets the user's pushes
        b.routes.put("/rest/messagepush/devicesinfo", req -> {
            Map<String, Object> user = req.user();
            store.rows("AccountDevice").removeAll(store.find("AccountDevice", "device_token", req.get("device_token")));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_id", user.get("USER_ID"));
            row.put("device_token", req.get("device_token"));
            row.put("device_id", req.get("device_id"));
            row.put("device_model", req.get("device_model"));
            row.put("devos_ver", req.get("devos_ver"));
            store.insert("AccountDevice", row);
            return "1";
        });
    }
}
