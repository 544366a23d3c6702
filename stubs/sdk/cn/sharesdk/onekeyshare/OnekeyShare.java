// Stand-in for ShareSDK's one-key share (not served by any registry): collects the share's fields; show() hands them to the system share chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private int notificationIcon;
    private String notificationTitle;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;

    public void setNotification(int icon, String title) {
        this.notificationIcon = icon;
        this.notificationTitle = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Here the image URL is only logged and the notification icon goes unused; title, text and
     * link go to Android's system chooser, not ShareSDK's own share page.
     */
    public void show(Context context) {
        if (ShareSDK.getContext() == null) {
            Log.w("OnekeyShare", "ShareSDK.initSDK was not called");
            return;
        }
        Log.i("OnekeyShare", "share title=" + title + " titleUrl=" + titleUrl + " url=" + url + " image=" + imageUrl);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text + "\n") + (url != null ? url : titleUrl));
        Intent chooser = Intent.createChooser(send, notificationTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
