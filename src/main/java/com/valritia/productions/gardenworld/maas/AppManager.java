/*
 * Keeps one stack of open activities for the whole process, so callers can find the bottom one and
 * finish one or all of them. addActivity pushes and removeActivity takes out; the single instance
 * is built when the class loads.
 */
package com.valritia.productions.gardenworld.maas;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈：每个界面创建时入栈，销毁时出栈
 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 栈底的界面，即主界面；栈为空时为 null
     */
    public Activity getMainActivity() {
        return activityStack.isEmpty() ? null : activityStack.firstElement();
    }

    /**
     * activity must be non-null: the remove skips nothing, but finish would throw on null.
     */
    public void killActivity(Activity activity) {
        activityStack.remove(activity);
        activity.finish();
    }

    public void killAllActivity() {
        while (!activityStack.isEmpty()) {
            // Popping before finish ends the loop even if finish leads back to removeActivity;
            // that remove then finds nothing.
            activityStack.pop().finish();
        }
    }
}
