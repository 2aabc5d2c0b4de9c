/*
 * Holds process-wide state that activities reach through the application object: the logged-in
 * User, two login flags, one shared preferences file and a thread pool. onCreate builds these in
 * order: the pool first, then the preferences, then push setup, and last it installs
 * CrashHandlerExceptor as the handler for uncaught exceptions. The getters return the same
 * instances for the life of the process, and pool and pref stay null until onCreate has run.
 */
package com.ft.newguess;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ft.newguess.entity.User;
import com.ft.newguess.utils.ConstantS;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Application类:主要进行一些初始化动作 
 *  主要用户保存用户信息， 获取登陆的用户信息 
 */

public class ApplicationForNewGuess extends Application {
	private SharedPreferences pref;			// 设置全局SharePreferences
	/**
	 * volatile, so a User set on one thread is seen by reads on other threads.
	 */
	private volatile User user;						// 存放用户信息，用户登录成功后，将用户信息给这个属性
	private boolean isLogin = false;		// 判断用户是否登录成功的标志位
	private boolean isClickLogin = false;   //判断用户是否点击了首页的登录按钮的标志位
	
	public SharedPreferences getPref() {
		return pref;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	
	public boolean isClickLogin() {
		return isClickLogin;
	}

	public void setClickLogin(boolean isClickLogin) {
		this.isClickLogin = isClickLogin;
	}

	public void setUser(User user) {
		this.user = user;
	}


	/** Not getUser(): Context already declares a getUser() that returns a UserHandle. */
	public User getCurrentUser() {
		return user;
	}


	// 线程工厂
	private ThreadFactory threadFactory;
	
	// 线程池
	private ThreadPoolExecutor pool;
	
	// 缓冲队列
	private BlockingQueue<Runnable> workQueue;


	public ThreadPoolExecutor getPool() {
		return pool;
	}


	public ThreadFactory getThreadFactory() {
		return threadFactory;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		//线程工厂，它的主要功能就是返回一个线程
		threadFactory = Executors.defaultThreadFactory();
		//RejectedExecutionHandler这个线程队列如果外部再向线程池提交Runnable对象时候而线程池内的线程队列又已经满的情况下如何处理。
		RejectedExecutionHandler handler = new RejectedExecutionHandler() {
			// Called when the pool cannot take a task. The queue has no capacity bound, so while
			// the pool runs, tasks beyond the core threads wait in it rather than being rejected.
			// The keep-alive constant is read as milliseconds.
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
				Toast.makeText(ApplicationForNewGuess.this, "线程不能执行", Toast.LENGTH_SHORT).show();
			}
		};
		//缓冲队列
		workQueue = new LinkedBlockingQueue<Runnable>();
		//线程池
	    pool = new ThreadPoolExecutor(ConstantS.THREADPOOL_CORESIZE, ConstantS.THREADPOOL_MAXNUM, ConstantS.THREADPOOL_KEEPALIVETIME, TimeUnit.MILLISECONDS, workQueue, threadFactory, handler);
	    
	    // MODE_PRIVATE keeps this file to this app. The flag below is overwritten with true on
	    // every process start, and commit() writes it synchronously before push setup continues.
	    pref = this.getSharedPreferences("GLOBLE", Context.MODE_PRIVATE);
	    pref.edit().putBoolean("isFirstStart", true).commit();
	    
		JPushInterface.setDebugMode(false); //false上线版，true调试版
		JPushInterface.init(this);  
	 // 注册一个自定义的UncaughtException的异常处理事件
		CrashHandlerExceptor crashHandler = CrashHandlerExceptor.getInstance();  
        // The handler keeps this context for the rest of the process, so the application context
        // is passed rather than an activity.
        crashHandler.init(getApplicationContext());  
   
	}

}
