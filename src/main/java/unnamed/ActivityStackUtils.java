package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Reads this app's task: its top activity and how many activities it holds.
 * Uses ActivityManager.getAppTasks() (API 23+ fields), falling back to getRunningTasks(1), which since
 * API 21 also returns only the caller's own tasks. Under Robolectric both lists are empty unless a test
 * fills them (ShadowActivityManager.setAppTasks / setTasks), giving "" and 0.
 */
public class ActivityStackUtils {

    /** Class name of the top activity of this app's task, or "" when unknown. */
    public static String getTopActivityName(Context context) {
        ComponentName top = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        try {
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            if (tasks != null && !tasks.isEmpty()) {
                top = tasks.get(0).getTaskInfo().topActivity;
            }
            if (top == null) {
                List<ActivityManager.RunningTaskInfo> running = am.getRunningTasks(1);
                if (running != null && !running.isEmpty()) {
                    top = running.get(0).topActivity;
                }
            }
        } catch (RuntimeException e) {
            // task 已被移除等情况
        }
        return top == null ? "" : top.getClassName();
    }

    /** Number of activities in this app's task, or 0 when unknown. */
    public static int getActivityCount(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        try {
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            if (tasks != null && !tasks.isEmpty()) {
                return tasks.get(0).getTaskInfo().numActivities;
            }
            List<ActivityManager.RunningTaskInfo> running = am.getRunningTasks(1);
            if (running != null && !running.isEmpty()) {
                return running.get(0).numActivities;
            }
        } catch (RuntimeException e) {
            // ignore
        }
        return 0;
    }
}
