/*
 * Installs a process-wide crash handler when the application starts. On any uncaught exception,
 * the handler turns the exception and its whole cause chain into text, schedules DebugActivity to
 * open about one second later with that text as the "error" extra, and then ends the process.
 */
package com.v.d;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SketchApplication extends Application {

	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

	@Override
	public void onCreate() {
		// Saves the handler that was in place before the replacement.
		uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// On a crash, schedule DebugActivity with the stack trace and kill the process
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Intent intent = new Intent(getApplicationContext(), DebugActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("error", getStackTrace(ex));
				// FLAG_ONE_SHOT allows the pending intent to be sent only once.
				PendingIntent pit = PendingIntent.getActivity(getApplicationContext(), 11111, intent, PendingIntent.FLAG_ONE_SHOT);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// The alarm time is measured from boot, so the alarm fires 1000 ms from now and
				// wakes the device if it is asleep.
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, android.os.SystemClock.elapsedRealtime() + 1000L, pit);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(2);
				uncaughtExceptionHandler.uncaughtException(thread, ex);
			}
		});
		super.onCreate();
	}

	/**
	 * Prints the trace of ex, then of each cause in turn, until getCause returns null. For
	 * example, an exception with one cause yields two traces in sequence.
	 */
	private String getStackTrace(Throwable ex) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		while (ex != null) {
			ex.printStackTrace(printWriter);
			ex = ex.getCause();
		}
		String stacktraceAsString = stringWriter.toString();
		printWriter.close();
		return stacktraceAsString;
	}
}
