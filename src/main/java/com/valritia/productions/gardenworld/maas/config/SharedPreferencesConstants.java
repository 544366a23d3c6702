/*
 * Defines fixed string keys for settings such as login state, user number, password, nursery,
 * language and notification sound and vibration. Changing a key's text changes which stored entry
 * it names.
 */
package com.valritia.productions.gardenworld.maas.config;

public class SharedPreferencesConstants {
    public static final String USER_ISLOGIN                    = "user_islogin";   //是否登录
    public static final String USER_NO                         = "user_no";        //用户no
    public static final String USER_PASS                       = "user_pass";      //密码
    public static final String USER_REMEMBERPASS               = "user_rememberpass";//记住密码
    /**
     * This key, IS_WARN_UPDATE, VIEWPAGER_TWO and VIEWPAGER_THREE share one comment, but each is a
     * distinct key with its own flag.
     */
    public static final String VIEWPAGER_ONE                   = "viewpager_one";   //不再提醒
    public static final String IS_WARN_UPDATE                  = "is_warn_update";   //不再提醒
    public static final String LANGUAGE                        = "language";   //语言选择
    public static final String VIEWPAGER_TWO                   = "viewpager_two";   //不再提醒
    public static final String VIEWPAGER_THREE                 = "viewpager_three";   //不再提醒
    public static final String USER_SID                        = "user_sid"; // 幼托机构id
    public static final String NURSERY_NAME                    = "nursery_name"; // 幼托机构名称
    /**
     * Unlike the others, its value is upper case. Keys are compared as exact strings, so it must
     * be matched as written.
     */
    public static final String NURSERY_OUID                    = "NURSERY_OUID"; // 幼托机构ouid
    public static final String NOTIFICATION                    = "notification";//通知

    public static final String NOTIFICATESHAKE                = "notificateshake";//消息震动



    public static final String NOTIFCATEVOICE                 = "notificatevoice";//消息声音

}
