/*
 * Sets up process-wide services at app start and tracks open activities. onCreate stores the
 * static instance and context first, then initialises hxHelper, JPush and the image loader.
 * Activities join the shared static stack with addActivity and leave it with removeActivity.
 * Through that stack, other code can finish activities by name, from the top, or all at once.
 */
package com.galbedor.powerhelp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.easemob.EMCallBack;
import com.easemob.helpdeskdemo.DemoHXSDKHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MyApplication extends Application {

	/**
	 * Created lazily by addActivity. The other stack methods use it without a null check, so they
	 * assume at least one activity has registered.
	 */
	private static Stack<Activity> activities;
    public static MyApplication instance;
    public static Context context;
    public static DemoHXSDKHelper hxHelper = new DemoHXSDKHelper();
    public static String currentUser = "";
    public final String usernameKey = "username";
    // 1 when the app was opened straight into a screen (from a notification) instead of HomeActivity;
    // the notification receiver that sets it is not in the code, so it stays 0
    private int startFlag;

    public int getStartFlag() {
        return startFlag;
    }


    public static MyApplication getInstance() {
        return instance;
    }
    
	public void addActivity(Activity activity) {
		if (activities == null) {
			activities = new Stack<Activity>();
		}
		activities.add(activity);
	}

	public void logout(EMCallBack callback){
	    hxHelper.logout(callback);
    }
    
	/**
	 * 结束指定的Activity
	 */
	public void finishActivities(String[] names) {
		// The names are copied into a list for contains lookups; a null or empty array returns at
		// once.
		List<String> list = new ArrayList<String>();
		if (names != null) {
			for (String name : names) {
				list.add(name);
			}
		}
		if (list.size() == 0) {
			return;
		}
		for (int i = 0; i < activities.size(); i++) {
			if (activities.get(i) == null)
				continue;
			// Only the last dotted segment of the local class name is compared, so
			// activity.HomeActivity matches the name HomeActivity. Matching activities are
			// finished but stay in the stack.
			String name = activities.get(i).getLocalClassName();
			String[] arr = name.split("\\.");
			if(arr.length>0){
				if (list.contains(arr[arr.length - 1])) {
					activities.get(i).finish();
				}
			}
		}

	}

	public int getActivityCount() {
		return activities == null ? 0 : activities.size();
	}

	public void removeActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			activity.finish();
		}
	}

	public Activity getTopActivity() {
		return activities.lastElement();
	}

	public void bringToTop(Activity activity) {
		// Moves the activity to the top only if it is not already there; an activity not yet in
		// the stack is pushed as well.
		if (activities.lastElement() != activity) {
			activities.remove(activity);
			activities.push(activity);
		}
	}

	public void finishTopActivity() {
		// Throws on an empty stack, because lastElement does.
		Activity activity = activities.lastElement();
		removeActivity(activity);
	}

	public void finishAll() {
		// The size is read once before the loop, and the stack is cleared after every activity has
		// been finished.
		for (int i = 0, size = activities.size(); i < size; i++) {
			if (activities.get(i) != null) {
				activities.get(i).finish();
			}
		}
		activities.clear();
	}


	/**
	 * ImageLoader 初始化
	 */
	public void initImageLoader() {
		// 获取到配置
		com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(
				this.getApplicationContext()).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();

		// 初始化
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// instance is set before anything else, so getInstance returns null until this runs.
		instance = this;
        context = this;
        hxHelper.onInit(context);
		// Exceptions from JPush setup are swallowed so the image loader is still initialised.
		try {
			JPushInterface.setDebugMode(false);
			JPushInterface.init(this);     		// 初始化 JPush
		} catch ( Exception e) {
		}
		// 初始化ImageLoader
		initImageLoader();
    }
}
