/*
 * Both getters go through topTask, which asks ActivityManager for at most one running task and
 * takes the first. An empty list becomes "" for the name and 0 for the count.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Reads this app's task: its top activity and how many activities it holds. Since API 21
 * getRunningTasks returns only the caller's own tasks.
 */
public class ActivityStackUtils {

    /** Class name of the top activity of this app's task, or "" when unknown. */
    public static String getTopActivityName(Context context) {
        ActivityManager.RunningTaskInfo task = topTask(context);
        return task == null || task.topActivity == null ? "" : task.topActivity.getClassName();
    }

    /** Number of activities in this app's task, or 0 when unknown. */
    public static int getActivityCount(Context context) {
        ActivityManager.RunningTaskInfo task = topTask(context);
        return task == null ? 0 : task.numActivities;
    }

    public static ActivityManager.RunningTaskInfo topTask(Context context) {
        // Passing 1 as the limit returns at most one entry, the most recently active task.
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        return tasks.isEmpty() ? null : tasks.get(0);
    }
}
