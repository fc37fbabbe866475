/*
 * Keeps the app's live activities in one static Stack so that code can read the top one, finish
 * some by instance, by exact class or by simple name, or finish all of them to exit. The single
 * instance is built lazily with double-checked locking on a volatile field, and the constructor
 * throws if it ever runs a second time. The stack stays null until the first pushAct, so of the
 * methods that read it, only currentAct checks for that. doBack implements
 * press-back-twice-to-exit using the static lastBackTime.
 */
package com.elvetia.comm.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

/**
 * Class Describle:
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class FOSAppManagerUtil {

    private static boolean initialized = false;
    private static long lastBackTime;

    private static Stack<Activity> activityStack;
    private static volatile FOSAppManagerUtil instance;

    private FOSAppManagerUtil() {
        //不让我们new，赶紧拿单例去！
        synchronized (FOSAppManagerUtil.class) {
            if (initialized) {
                throw new RuntimeException("U can't create this Instance");
            }
            initialized = true;
        }
    }

    private Activity findActivityByClass(Class<?> cls) {
        // Iteration starts at the oldest entry, so the oldest activity of exactly that class is
        // returned; subclasses don't match.
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    private Activity findActivityByName(String className) {
        for (Activity activity : activityStack) {
            // Only the simple name is compared, so classes with the same name in different
            // packages can't be told apart.
            if (activity.getClass().getSimpleName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    private void finishAllActivities() {
        for (int i = 0; i < activityStack.size(); i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        // The stack is cleared after the loop instead of removing each entry inside it, which
        // would shift the indexes the loop relies on.
        activityStack.clear();
    }

    public static FOSAppManagerUtil getInstance() {
        if (null == instance) {
            synchronized (FOSAppManagerUtil.class) {
                if (null == instance) {
                    instance = new FOSAppManagerUtil();
                }
            }
        }
        return instance;
    }

    public void appExit() {
        finishAllActivities();
    }

    /**
     * 获取顶层的Activity
     */
    public Activity currentAct() {
        if (null == activityStack || activityStack.isEmpty()) {
            return null;
        }
        // lastElement is the most recently pushed activity.
        return activityStack.lastElement();
    }

    /**
     * 响应物理返回键
     */
    public void doBack(Application application, int timeInterval) {
        long currentTime = System.currentTimeMillis();
        FOSAWLogger.d("currentTime:" + currentTime + ",diff:" + (currentTime - lastBackTime));
        // lastBackTime starts at 0, so the first press always shows the toast. Example with
        // timeInterval 2000: presses at t and t+1500 exit, while a second press at t+2500 shows
        // the toast again and restarts the window.
        if (currentTime - lastBackTime > timeInterval) {
            lastBackTime = currentTime;
            FOSToastUtil.showShort(application, "再点一次退出");
        } else {
            exitApp(application);
        }
    }

    public void exitApp(Application application) {
        finishAllActivities();
    }

    public void exitAppAll(Application application) {
        try {
            finishAllActivities();
            ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                    .killBackgroundProcesses(application.getPackageName());
            // The process ends only after the activities are finished and the system is asked to
            // kill this package's background processes; any exception only has its message logged.
            System.exit(0);
        } catch (Exception e) {
            FOSAWLogger.e(e.getMessage());
        }
    }

    public void finishAct(Activity act) {
        if (act != null) {
            activityStack.remove(act);
            act.finish();
        }
    }

    /**
     * 关闭指定限定名对应的Activity
     *
     * @param className
     */
    public void finishAct(Class<? extends Activity> className) {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass().equals(className)) {
                // Removing through the iterator avoids ConcurrentModificationException and lets
                // every instance of that exact class be finished.
                iterator.remove();
                activity.finish();
            }
        }
    }

    /**
     * 关闭指定Activity名对应的Activity
     *
     * @param activityName
     */
    public void finishAct(String activityName) {
        FOSAWLogger.d("popAct:" + activityName);
        // Only the oldest match is finished, and the stack is not changed here.
        Activity activity = findActivityByName(activityName);
        if (null != activity) {
            activity.finish();
        }
    }

    //删除指定的act
    public void popAct(Activity act) {
        FOSAWLogger.d("popAct:" + act.getLocalClassName());
        // The lookup only checks that some activity of the same class is tracked. Then act itself
        // is finished and removed, and remove has no effect if that exact instance is not in the
        // stack.
        Activity activity = findActivityByClass(act.getClass());
        if (null != activity) {
            FOSAWLogger.d("popAct#isHere");
            act.finish();
            activityStack.remove(act);
        }
    }

    //添加指定的act
    public void pushAct(Activity act) {
        if (null == activityStack) {
            activityStack = new Stack<Activity>();
        }
        FOSAWLogger.d("pushAct:" + act.getLocalClassName());
        activityStack.add(act);
    }
}
