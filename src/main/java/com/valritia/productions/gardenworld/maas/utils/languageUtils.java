/*
 * Switches the app's resource locale from a short language code by updating the Configuration of
 * the given Context's Resources.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class languageUtils {
    /**
     * Java's Locale constructor lowercases the language and uppercases the country, so these
     * become kk_KZ and ug_CN.
     */
    public static final Locale Locale_Kazakhstan = new Locale("KK", "kz", "");
    public static final Locale Locale_Uygur = new Locale("UG", "cn", "");
    /**
     * 切换显示语言
     *
     * @param language
     */
    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context, String language) {
        Resources resources = context.getResources();// 应用资源
        Configuration configuration = resources.getConfiguration();// 获取设置对象
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
        // 此处的language需要和相应的语言所对应，如英、中的文代码示例为"en", "zh"等。
        switch (language) {
            case "zh":
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "uu":
                configuration.locale = Locale_Uygur;
                break;
            case "kk":
                configuration.locale = Locale_Kazakhstan;
                break;
            default:
                configuration.locale = Locale.getDefault();
        }
        // Only resource lookups made after this call see the new locale.
        resources.updateConfiguration(configuration, displayMetrics);
    }
}
