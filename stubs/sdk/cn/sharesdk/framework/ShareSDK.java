// Stand-in for ShareSDK (not served by any registry): keeps the context it was initialised with.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext();
    }

    /** The context from initSDK, or null before it. */
    public static Context getContext() {
        return context;
    }
}
