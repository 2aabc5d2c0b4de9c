/*
 * Catches any exception that no thread handles, records it and ends the process. init saves the
 * previous default handler and installs this singleton. uncaughtException then calls
 * handleException, which prints the trace, stores the app version name in the shared version field
 * and starts a thread that shows a toast and appends a crash log under external storage. Meanwhile
 * the crashing thread sleeps two seconds and exits with status 10. postReport uploads a given log
 * file on its own thread, reusing the stored version.
 */
package com.ft.newguess;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class CrashHandlerExceptor implements Thread.UncaughtExceptionHandler {

	public static final boolean DEBUG = true;
	private static CrashHandlerExceptor INSTANCE;
	private Context mContext;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandlerExceptor() {

	}

	public static CrashHandlerExceptor getInstance() {
		if (INSTANCE == null)
			INSTANCE = new CrashHandlerExceptor();
		return INSTANCE;
	}

	/**
	 * The previous default is read before this object replaces it, so delegation in
	 * uncaughtException still reaches it.
	 */
	public void init(Context context) {
		mContext = context;
		// 获取UncaughtExceptionHandler实例
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置实例
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * handleException returns false only for a null throwable. A non-null exception therefore
	 * takes the else branch (sleep, then exit), and the saved default handler is reached only for
	 * null, when one exists.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 调用我们自己实现的异常处理，并判断是否，如果处理了这个异常则我们自己处理即可，
		// 如果没有进行异常处理，直接交给默认的异常处理事件
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// Sleep一会后结束程序
			try {
				// The two-second pause gives the toast and log-writing thread time to run before
				// System.exit ends the process.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				// 异常处理
			}
			System.exit(10); // 退出并给出状态码，表示程序是因为异常退出的
		}
	}

	String version;

	/** 自己实现的异常处理 */
	private boolean handleException(final Throwable ex) {
		if (ex == null)
			return false;
		final StackTraceElement[] stack = ex.getStackTrace();
		final String message = ex.getMessage();
		ex.printStackTrace();// 打印在控制台
		// 获取软件版本号，对于解决bug也是至关重要的
		try {
			PackageManager pm = mContext.getPackageManager();// context为需要用到的上下文
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "未知版本";
		}
		new Thread() {
			public void run() {
				// Toast needs a Looper on the thread that shows it; loop() below keeps this thread
				// alive to process it until the process exits.
				Looper.prepare();
				Toast.makeText(mContext, "程序出错了", Toast.LENGTH_LONG).show();// 可以替换成自己谈的Dialog等
				String time = System.currentTimeMillis() + "";
				// One file per crash, named by the current time in milliseconds; a time of 1500
				// gives crash-1500.log.
				String fileName = "crash-" + time + ".log";
				String path = Environment.getExternalStorageDirectory().getPath() + "/NewsGuess";
				File filedir = new File(path);
				File logdir = new File(path + "/log");
				// 判断是否有sd卡
				boolean isSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				if (isSDCard) {
					if (!filedir.exists()) {
						// mkdir creates only one level, so the NewsGuess directory is made before
						// its log subdirectory.
						filedir.mkdir();
					}
					if (!logdir.exists()) {
						logdir.mkdir();
					}
					FileOutputStream fos = null;
					try {
						File file = new File(logdir, fileName);
						if (!file.exists())
							file.createNewFile();
						fos = new FileOutputStream(file, true);
						// The header, the message and each stack frame are written back to back
						// with no separators, in the platform default charset. If no SD card is
						// mounted, nothing is written and only the toast appears.
						fos.write(("手机型号:" + Build.MODEL + ",SDK版本:" + Build.VERSION.SDK_INT + ",系统版本:" + Build.VERSION.RELEASE
								+ ",软件版本:" + version).getBytes());
						// 异常可能没有消息
						if (message != null) {
							fos.write(message.getBytes());
						}
						for (int i = 0; i < stack.length; i++) {
							fos.write(stack[i].toString().getBytes());
						}
						fos.flush();
					} catch (Exception e) {
					} finally {
						// Closed also when a write fails.
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception e) {
							}
						}
					}
				}
				Looper.loop();
			};
		}.start();
		return true;
	}
	
	/**
	 * 崩溃日志的上传地址
	 */
	public static String REPORT_URL = "http://203.0.113.10:8080/SJSH_BackGround/log_uploadFile.action";

	public void postReport(final File file) {
		new Thread(){
			public void run() {
				Log.i("info", "upload start");
				try {
					String requestURL = REPORT_URL;
					Map<String, String> params = new HashMap<String, String>();
					params.put("phoneType", Build.MODEL);
					// version is null here if handleException has not run in this process.
					params.put("version", version);
					params.put("fileName", file.getName());
					FormFile formfile = new FormFile(file.getName(), file, "image", "application/octet-stream");
					UploadFile.post(requestURL, params, formfile);
					Log.i("info", "upload success");
				} catch (Exception e) {
					Log.i("info", "upload error");
				}
				Log.i("info", "upload end");
			};
		}.start();
	}
}
