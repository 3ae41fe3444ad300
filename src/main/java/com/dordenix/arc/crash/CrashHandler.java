/*
 * Acts as the process-wide handler for uncaught exceptions, as a lazily created singleton.
 * install() stores the Context, enables Logger and registers the handler, and it must run before a
 * crash because the Context is used later. On a crash, uncaughtException shows a toast on its own
 * Looper thread and logs the stack trace. It then gathers version, OS and stack-trace data into
 * crashInfo, writes it as key=value lines to a timestamped .crash file, waits three seconds and
 * ends the process.
 */
package com.dordenix.arc.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.dordenix.arc.util.ToastHelper;
import com.dordenix.arc.log.Logger;
import com.dordenix.arc.util.ApiUrls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * 
 * <p>
 * <b>类名：</b>CrashHandler
 * </p>
 * <p>
 * <b>类的作用描述：</b>未捕获异常的处理：收集崩溃信息并写入文件
 * </p>
 */
public final class CrashHandler implements UncaughtExceptionHandler {

	private static final Logger log = Logger.forTag(null);

	/**
	 * Created on the first getInstance() call; getInstance is synchronized, so concurrent first
	 * calls still produce one instance.
	 */
	private static CrashHandler instance;
	// 存储个性化的属性
	private Properties crashInfo = new Properties();
	/**
	 * Set by install(). Both collectCrashInfo and the toast thread use it.
	 */
	Context context;

	private CrashHandler() {
	}

	/**
	 * 获得一个实例.
	 */
	public synchronized static CrashHandler getInstance() {
		// 获得实例
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	// 收集程序崩溃的错误信息
	private void collectCrashInfo(Context context, Throwable ex) {
		// 获取当前日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		// The time part uses hyphens, not colons. The same pattern names the crash file, but each
		// method takes its own new Date, so the two timestamps may differ.
		String dateStr = sdf.format(new Date());
		// 存储到个性化的属性中
		crashInfo.put("CURRENT_TIME", dateStr);
		PackageManager pm = context.getPackageManager();
		// If the package lookup fails, the error is only logged and the VERSION_NAME and
		// VERSION_CODE keys are left out; collection goes on.
		try {
			// 应用程序版本信息
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				crashInfo.put("VERSION_NAME",
						pi.versionName == null ? "No VersionName"
								: pi.versionName);
				crashInfo.put("VERSION_CODE", pi.versionCode);
			}
		} catch (NameNotFoundException e) {
			log.error("Error while collect crash info", e);
		}
		crashInfo.put("VERSION.RELEASE", Build.VERSION.RELEASE);
		crashInfo.put("SDK", Build.VERSION.SDK_INT);
		// 应用程序异常信息
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// printStackTrace already includes the "Caused by" chain, and this loop then prints each
		// cause again in full, after the whole trace.
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String stackTrace = writer.toString();
		printWriter.close();
		// 保存应用崩溃异常信息
		crashInfo.put("STACK_TRACE", stackTrace);
	}

	// 写入SD卡
	private String writeCrashFile() {
		// 将crashInfo中的内容组织为字符串
		StringBuilder sb = new StringBuilder();
		// Properties is a Hashtable, so the order of the key=value lines in the file is not fixed.
		for (Map.Entry<?, ?> entry : crashInfo.entrySet()) {
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(entry.getValue());
			sb.append("\n");
		}
		try {
			File sdDir = Environment.getExternalStorageDirectory();
			StringBuilder sb1 = new StringBuilder();
			// The file path is ApiUrls.rootDir + "log/" + the timestamp + ".crash"; missing parent
			// folders are created first.
			sb1.append(ApiUrls.rootDir + "log").append("/");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
			sb1.append(sdf.format(new Date())).append(".crash");
			File crashFile = new File(sb1.toString());
			if (!crashFile.getParentFile().exists()) {
				crashFile.getParentFile().mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(crashFile);
			try {
				fos.write(sb.toString().getBytes());
			} finally {
				fos.close();
			}
			// Returns the written path, or null if any exception occurred; uncaughtException
			// ignores the result either way.
			return crashFile.getPath();
		} catch (Exception e) {
			log.error("an error occured while writing sdcard file");
		}
		return null;
	}

	/**
	 * Stores the context before registering, so a crash handled after this call has it.
	 * Registering replaces any default handler set earlier.
	 */
	public final void install(Context context) {
		this.context = context;
		Logger.enable();
		// 设置默认的未捕捉异常处理器.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当一个线程由未捕捉异常而导致结束前,这个回调方法调用,程序可以进行一些错误处理.
	 */
	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		if (ex != null) {
			// 在新线程中弹出提示
			new Thread() {
				@Override
				public void run() {
					// A thread needs its own Looper before it can show a Toast. loop() keeps the
					// thread alive so the toast can appear until the process is killed.
					Looper.prepare();
					ToastHelper.showToast(context,
							"Sorry , application is failed.");
					Looper.loop();
				}
			}.start();
			String trace;
			if (ex != null) {
				StringWriter traceWriter = new StringWriter();
				ex.printStackTrace(new PrintWriter(traceWriter));
				trace = traceWriter.toString();
			} else {
				trace = "No Exception";
			}
			log.error(trace);
			collectCrashInfo(context, ex);
			writeCrashFile();
		}
		try {
			// The three-second pause gives the toast time to show before killProcess ends the app;
			// System.exit(1) follows it.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			log.error("Interrupted while waiting to end the process", e);
		}
		Process.killProcess(Process.myPid());
		System.exit(1);
	}
}
