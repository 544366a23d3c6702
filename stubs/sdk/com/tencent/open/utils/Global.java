// Stand-in for the Tencent Open SDK (not served by any registry): global app info, read from the running application.
package com.tencent.open.utils;

import android.content.Context;

public class Global {
    /** The package name of the running application ("" when none is running yet). */
    public static String getPackageName() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app == null ? "" : app.getPackageName();
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
