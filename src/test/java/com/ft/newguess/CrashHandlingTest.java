/*
 * Checks the app's crash handling. An exception escaping a thread made by the app's thread factory
 * must end in System.exit(10) and a crash log under external storage. postReport must upload a log
 * file and its fields to the backend. The first test blocks the real exit with a security manager
 * that records the status and throws instead.
 */
package com.ft.newguess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlingTest extends AppTestSupport {

	private static File[] logs() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "NewsGuess/log").listFiles();
		// listFiles gives null while the log directory does not exist. That becomes an empty
		// array, so the polling condition can simply compare lengths.
		return files == null ? new File[0] : files;
	}

	@Test
	public void uncaughtExceptionWritesTheCrashLogAndExitsWithTen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final int[] exit = { -1 };
		// checkPermission is emptied so every other action stays allowed and only exit is
		// intercepted. The manager is removed in finally so it does not outlive this test.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit stopped by the test");
			}
		});
		try {
			Thread crashing = app().getThreadFactory().newThread(new Runnable() {
				@Override
				public void run() {
					throw new IllegalStateException("boom in a pool thread");
				}
			});
			crashing.start();
			// The join is capped at 10 s. The exit status is captured on the crashing thread while
			// it is handled.
			crashing.join(10000);
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(10, exit[0]);
		// The log may still be written after the exit attempt, so the test waits for exactly one
		// non-empty file.
		until(() -> logs().length == 1 && logs()[0].length() > 0);
		File log = logs()[0];
		assertTrue(log.getName().matches("crash-\\d+\\.log"));
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// The header holds the device model, SDK level and release, then the app version followed
		// directly by the exception message. The stack trace must name the anonymous Runnable of
		// this test.
		assertTrue(text, text.startsWith("手机型号:" + Build.MODEL + ",SDK版本:" + Build.VERSION.SDK_INT + ",系统版本:"
				+ Build.VERSION.RELEASE + ",软件版本:1.0boom in a pool thread"));
		assertTrue(text, text.contains("CrashHandlingTest$"));
	}

	@Test
	public void postReportDeliversTheFileAndItsFields() throws Exception {
		startBackend();
		// REPORT_URL is static, so it is pointed at this test's backend before posting.
		CrashHandlerExceptor.REPORT_URL = backend.reportUrl();
		File log = File.createTempFile("crash-", ".log");
		Files.write(log.toPath(), "a crash log".getBytes(StandardCharsets.UTF_8));
		CrashHandlerExceptor.getInstance().postReport(log);
		File stored = new File(backend.uploadsDir(), log.getName());
		File fields = new File(backend.uploadsDir(), log.getName() + ".fields");
		// Waits for the fields file, then reads both files. The posted fields must start with
		// phoneType and end with fileName.
		until(() -> fields.exists());
		assertEquals("a crash log", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
		String sent = new String(Files.readAllBytes(fields.toPath()), StandardCharsets.UTF_8);
		assertTrue(sent, sent.startsWith("phoneType=" + Build.MODEL + "\nversion="));
		assertTrue(sent, sent.endsWith("fileName=" + log.getName() + "\n"));
	}
}
