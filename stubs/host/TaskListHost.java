package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.ComponentName;
import android.util.ArrayMap;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the host's task list: getRunningTasks answers with the task whose top is the
 * resumed activity, or the home screen's while none of this process is resumed.
 */
@Implements(ActivityManager.class)
public class TaskListHost extends ShadowActivityManager {

    public static final ComponentName HOME =
            new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");

    @Implementation
    @Override
    protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = HOME;
        ArrayMap<?, ?> records = ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mActivities");
        for (Object record : records.values()) {
            Activity activity = ReflectionHelpers.getField(record, "activity");
            if (activity != null && activity.isResumed()) {
                task.topActivity = activity.getComponentName();
            }
        }
        return Collections.singletonList(task);
    }
}
