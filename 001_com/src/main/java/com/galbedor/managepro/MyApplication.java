/*
 * Application-wide setup plus a shared activity stack. onCreate turns off push debug mode, starts
 * push, stores the instance for getInstance, and configures the image loader and the X5 web
 * engine. Activities are tracked in a static stack that pushActivity creates on first use. The
 * other stack methods use the stack without checking for null, apart from getActivityCount, so
 * pushActivity must run before them.
 */
package com.galbedor.managepro;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.galbedor.managepro.util.CommonUtils;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class MyApplication extends Application {
    private static Stack<Activity> activityStack;
    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    public void initX5() {
        // The speedy class loader and dex loader service options are set before X5 environment
        // init starts. The callback only logs whether the web view core finished loading.
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                CommonUtils.debugLog(" --------------------------onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        // The same activity can be added more than once.
        activityStack.add(activity);
    }

    /**
     * Finishes each tracked activity whose simple name, the part after the last dot of
     * getLocalClassName, is in the list. For example, activity.RegistNew matches RegistNew.
     * Finished activities stay in the stack. A null or empty list returns at once.
     */
    public void finishActivitiesByName(String[] activityNames) {
        List<String> nameList = new ArrayList<>();
        if (activityNames != null) {
            for (String activityName : activityNames) {
                nameList.add(activityName);
            }
        }
        if (nameList.size() == 0) return;
        for (int i = 0; i < activityStack.size(); i++) {
            if (activityStack.get(i) != null) {
                String[] nameSplits = activityStack.get(i).getLocalClassName().split("\\.");
                int index = nameSplits.length;
                if (index > 0) {
                    String normalActivityName = nameSplits[index - 1];
                    if (nameList.contains(normalActivityName)) {
                        activityStack.get(i).finish();
                    }
                }
            }
        }
    }

    /**
     * Removes the activity from the stack and finishes it; a null activity is ignored.
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public Activity topActivity() {
        // Returns the most recently pushed activity; lastElement throws on an empty stack.
        return activityStack.lastElement();
    }

    public void finishTopActivity() {
        Activity activity = activityStack.lastElement();
        removeActivity(activity);
    }

    public void finishAllActivities() {
        // Finishes every non-null entry, then empties the stack.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    public int getActivityCount() {
        if (activityStack == null) return 0;
        return activityStack.size();
    }

    /**
     * 初始化设置
     */
    public void initImageLoader() {
        // Uses weak memory caching and keeps one cached size per image in memory. Disk files are
        // named by MD5 in a 50 MB (52,428,800-byte) cache, and the newest queued task runs first.
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache()).threadPriority(3)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //设置debug 模式
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // instance is set after push init but before image loader and X5 setup, so getInstance
        // returns null until onCreate reaches this line.
        instance = this;
        initImageLoader();
        initX5();
    }
}
