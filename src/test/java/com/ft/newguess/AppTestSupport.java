/*
 * Base class for the app's Robolectric tests. It runs a local HTTP backend and rewrites the static
 * ConstantS.SERVER_HOST so the app's requests reach it. It also offers helpers that pump the main
 * looper while worker threads finish, fake touch gestures, and read views, toasts and started
 * intents. A test must start its server before building any activity that loads data, because the
 * host is read at request time. stopBackend runs after every test and shuts down whichever servers
 * were started.
 */
package com.ft.newguess;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import com.ft.newguess.entity.User;
import com.ft.newguess.utils.ConstantS;
import com.ft.newguess.utils.HttpUtil;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in for each test and points the app at it; helpers to wait and look. */
public abstract class AppTestSupport {
	protected Backend backend;

	protected ApplicationForNewGuess app() {
		return (ApplicationForNewGuess) RuntimeEnvironment.getApplication();
	}

	/**
	 * Replaces the host the app sends to. Starting a second backend later in a test sends all
	 * later requests to it, which is how tests swap seed data mid-run.
	 */
	protected void startBackend(JSONObject seed) throws Exception {
		backend = new Backend(seed);
		ConstantS.SERVER_HOST = backend.url();
	}

	protected void startBackend() throws Exception {
		startBackend(Backend.loadSeed());
	}

	@After
	public void stopBackend() {
		// Either server may be unset, since a test uses one, the other or neither.
		if (backend != null) {
			backend.stop();
		}
		if (fixed != null) {
			fixed.stop(0);
		}
	}

	private HttpServer fixed;

	/** Points the app at a server that answers every request with this body, as a faulty server might. */
	protected void answerEveryRequestWith(String body) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the host.
		// Every request path falls under the single "/" context, so each op gets the same body
		// with status 200.
		fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fixed.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		fixed.start();
		ConstantS.SERVER_HOST = "http://127.0.0.1:" + fixed.getAddress().getPort() + "/NewsGuess/";
	}

	/** Keeps every thread of the app's pool busy until the returned latch is released. */
	protected CountDownLatch occupyPool() {
		CountDownLatch release = new CountDownLatch(1);
		// Submits one blocking task per core thread. The wait for the active count to equal the
		// core size makes sure all of them hold a thread before returning. The caller must count
		// the latch down, or these tasks keep the threads.
		for (int i = 0; i < app().getPool().getCorePoolSize(); i++) {
			app().getPool().execute(() -> {
				try {
					release.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}
		until(() -> app().getPool().getActiveCount() == app().getPool().getCorePoolSize());
		return release;
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	protected static void until(BooleanSupplier condition) {
		// Polls every 20 ms for up to 15 s. The main looper is idled before each check so that
		// results posted back from worker threads get handled. Once the deadline passes, the
		// assertion fails the test.
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("condition not reached in time", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper, including delayed posts, for the given time. */
	protected static void runFor(long millis) {
		// Unlike until, this advances the looper's clock, so delayed runnables such as timed page
		// changes fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	protected static boolean toastIs(String text) {
		// Only the latest toast is compared, so an earlier match is lost once another toast
		// replaces it. Tests reset ShadowToast when they need a fresh check.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** A request to the backend, as the app makes them: setting up a test's data. */
	protected static JSONObject call(String op, String... keysAndValues) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Arguments alternate key and value. An odd count throws an index error on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
		}
		// Sends to SERVER_HOST plus "interface/" plus the op, such as user/login.do, and parses
		// the reply body as JSON.
		return new JSONObject(EntityUtils.toString(HttpUtil.getEntity(ConstantS.SERVER_HOST + "interface/" + op, params, 2), "UTF-8"));
	}

	/** Signs a user in at the backend as login.do does, and makes it the app's user. */
	protected User signIn(String name) throws Exception {
		// The third-party id is "id-" plus the name, the same form seed users are given in
		// GuessJobsTest. The reply's id and point fill a local User, which becomes the app's
		// current, logged-in user.
		JSONObject obj = call("user/login.do", "logintype", "qq", "name", name, "thirdpartyid", "id-" + name);
		User user = new User();
		user.setId(obj.getInt("id"));
		user.setName(name);
		user.setPoint(obj.getString("point"));
		app().setUser(user);
		app().setLogin(true);
		return user;
	}

	/** A finger dragged down from the top of a list, as a pull to refresh. */
	protected static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		// Starts near the top at y=10. It then moves down in 30-pixel steps, 40, 70 and so on up
		// to 400, thirteen moves, before lifting at 400.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** The footer of an XListView, which loads more when tapped. */
	protected static void tapFooter(android.widget.ListView list) {
		list.findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** The app's own adapter behind a list with header and footer rows. */
	protected static android.widget.BaseAdapter rows(android.widget.ListView list) {
		// Unwraps the HeaderViewListAdapter that ListView puts around the app's adapter. Counts
		// and items therefore exclude the header and footer rows.
		return (android.widget.BaseAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** A finger tapping the view, which clicks it only when it is clickable. */
	protected static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Touches at (1,1) inside the view. Idling afterwards runs anything the click posted.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger dragged from right to left across the view. */
	protected static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		// Moves from x=300 to 100 in 20-pixel steps, with event time rising by the distance
		// covered, then lifts at 100.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int x = 280; x >= 100; x -= 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + (300 - x), MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 200, 0));
	}

	protected static <T extends View> T view(Activity activity, int id) {
		return activity.findViewById(id);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static Intent nextStarted(Activity activity) {
		// Pops the next started intent, so each intent is returned once. It is null when none is
		// waiting.
		return shadowOf(activity).getNextStartedActivity();
	}
}
