/*
 * Keeps one process-wide stack of live Activity objects so screens can be closed by instance, by
 * class or all at once. The single instance comes from a holder class that is loaded on first use.
 * Index 0 is the oldest entry and the top is the newest, and the Stack iterator walks from bottom
 * to top. The finish methods take an entry off the stack before or around calling finish on it, so
 * a later removeActivity by that Activity finds nothing left to remove.
 */
package com.dorvitix.idphoto;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 设计采用单例
 * 可添加或删除Activity, 关闭某个Activity或是所有Activity
 */
public class ActivityManager {
    
    private Stack<Activity> mStack = new Stack<>();
    
    private ActivityManager() {
    }
    
    /**
     * The holder class is initialized on the first call, which creates the instance once under the
     * JVM class-initialization guarantee.
     */
    public static ActivityManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    public int size() {
        return mStack.size();
    }
    
    /**
     * Lists the non-null entries from oldest to newest, one toString per line; an empty stack
     * gives an empty string.
     */
    public String getStackInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Activity activity : mStack) {
            if (activity != null) {
                stringBuilder.append(activity.toString()).append("\n");
            }
        }
        return stringBuilder.toString();
    }
    
    public void addActivity(Activity activity) {
        mStack.push(activity);
    }
    
    public void removeActivity(Activity activity) {
        mStack.remove(activity);
    }
    
    /**
     * Throws a checked Exception rather than returning null when nothing is registered; otherwise
     * returns the newest entry and leaves it on the stack.
     */
    public Activity getTopActivity() throws Exception {
        if (mStack.isEmpty()) {
            throw new Exception("Activity 栈为空");
        } else {
            return mStack.peek();
        }
    }
    
    /**
     * 关闭最顶部的Activity
     */
    public void finishTopActivity() {
        if (mStack.isEmpty()) {
            return;
        }
        Activity activity = mStack.pop();
        if (activity != null) {
            activity.finish();
        }
    }
    
    /**
     * finish the target activity, it will be deleted from stack
     *
     * @param activity target activity
     */
    public void finishTargetActivity(Activity activity) {
        if (mStack.isEmpty()) {
            return;
        }
        // finish runs in finally, so the Activity is finished even if removal throws, and an
        // Activity that was never on the stack is still finished.
        try {
            mStack.remove(activity);
        } catch (Exception e) {
        } finally {
            if (activity != null) {
                activity.finish();
            }
        }
    }
    
    /**
     * delete all activity of target class
     *
     * @param clazz Target Activity Class
     */
    public void finishAllTargetActivityClass(Class<?> clazz) {
        // Iterator.remove lets the loop delete while it walks; only an exact class match counts,
        // so instances of a subclass of clazz stay.
        for (Iterator<Activity> iterator = mStack.iterator(); iterator.hasNext(); ) {
            Activity activity = iterator.next();
            if (activity != null && activity.getClass().equals(clazz)) {
                iterator.remove();
                activity.finish();
            }
        }
    }
    
    /**
     * delete all other activity except target class
     *
     * @param clazz Target Activity Class
     */
    public void finishAllOtherTargetActivityClass(Class<?> clazz) {
        for (Iterator<Activity> iterator = mStack.iterator(); iterator.hasNext(); ) {
            Activity activity = iterator.next();
            if (activity != null && !activity.getClass().equals(clazz)) {
                iterator.remove();
                activity.finish();
            }
        }
    }
    
    /**
     * delete top class
     *
     * @param clazz clazz need finish
     */
    public void finishTopTargetActivityClass(Class<?> clazz) {
        Activity topTargetActivity = null;
        // Scanning bottom to top and overwriting on each match leaves the newest instance; for
        // example, [A1, B, A2] with clazz A picks A2.
        for (Activity activity : mStack) {
            if (activity != null && activity.getClass().equals(clazz)) {
                topTargetActivity = activity;
            }
        }

        if (topTargetActivity != null) {
            finishTargetActivity(topTargetActivity);
        }
    }
    
    /**
     * close all the activitys above the target activity, the target activity stays in the stack
     *
     * @param targetActivity Target Activity
     */
    public void finishAllTopTargetActivity(Activity targetActivity) {
        // A non-null target that is not on the stack makes this a no-op.
        if (targetActivity != null && mStack.search(targetActivity) == -1) {
            return;
        }
        
        // Pops newest first and finishes each entry until it meets the target, which is pushed
        // back so it is the top again; for example, [A, B, C, D] with target B finishes D then C
        // and leaves [A, B].
        while (mStack.peek() != null) {
            Activity activity = mStack.pop();
            if (activity != null && activity.equals(targetActivity)) {
                mStack.push(activity);
                break;
            } else if (activity != null) {
                activity.finish();
            }
        }
    }
    
    /**
     * finish all activity except zhe target activity
     *
     * @param targetActivity activity finish
     */
    public void finishOtherActivity(Activity targetActivity) {
        for (Iterator<Activity> iterator = mStack.iterator(); iterator.hasNext(); ) {
            Activity activity = iterator.next();
            // Null entries and the target are skipped and stay on the stack.
            if (activity == null || activity.equals(targetActivity)) {
                continue;
            }
            iterator.remove();
            activity.finish();
        }
    }
    
    public void finishAllTopTargetActivityClass(Class<?> cls) {
        Activity targetActivity = null;
        // Unlike finishTopTargetActivityClass, this scan stops at the first match from the bottom,
        // so with [A1, B, A2] and cls A the target is A1, and both B and A2 are finished.
        for (Iterator<Activity> iterator = mStack.iterator(); iterator.hasNext(); ) {
            Activity activity = iterator.next();
            if (activity != null && activity.getClass().equals(cls)) {
                targetActivity = activity;
                break;
            }
        }

        if (targetActivity == null) {
            return;
        }
        
        finishAllTopTargetActivity(targetActivity);
    }
    
    /**
     * close all activity
     */
    public void finishAllActivity() {
        
        // Drains from newest to oldest, so the stack is empty on return.
        while (mStack.size() > 0) {
            Activity activity = mStack.pop();
            if (activity != null) {
                activity.finish();
            }
        }
    }
    
    /**
     * The holder of the singleton
     */
    private static class SingletonHolder {
        /**
         * The instance of singleton
         */
        private static final ActivityManager INSTANCE = new ActivityManager();
    }
}
