package com.galsavio.yeedriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galsavio.yeedriving.manager.LearnerManager;
import com.galsavio.yeedriving.manager.TrainerManager;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Runs the app under Robolectric against the backend stand-in, started once and reset per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static, so one server lives across every test in the JVM and is reset rather than restarted.
	 */
	protected static BackendServer server;

	@Before
	public void startBackend() throws Exception {
		if (server == null) {
			// Port 0 lets the server pick a free port, so the real one is read back through
			// port().
			server = BackendServer.start(0);
		} else {
			server.reset();
		}
		// Set before every test so both the API and the image host point at the local server's
		// port.
		System.setProperty("yeedriving.server", "127.0.0.1:" + server.port());
		System.setProperty("yeedriving.image.server", "127.0.0.1:" + server.port());
	}

	/** Idles the main looper until the condition holds, for at most 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// Checked before each idle, so a condition that never holds fails after 10 s instead
			// of hanging.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs callbacks posted to the main looper, and the sleep gives background
			// threads time to answer.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Signs in through UserManager and loads the user's own learner or trainer data, as login does. */
	protected static void signIn(String phone, String password) {
		Result login = new Result();
		new UserManager().doLogin(phone, password, login);
		assertEquals("ok", login.await());
		Result own = new Result();
		// The user type is read only after login has finished, so this picks the signed-in user's
		// kind.
		if (YeedrivingApplication.isTrainer()) {
			new TrainerManager().requestTrainerInfo(own);
		} else {
			new LearnerManager().requestLearnerInfo(own);
		}
		assertEquals("ok", own.await());
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** A callback that records "ok" or the failure's reason. */
	public static class Result extends ViewCallBack {
		/**
		 * Volatile because a callback may set it on another thread while waitFor polls on the test
		 * thread.
		 */
		public volatile String value;

		@Override
		public void onSuccess() {
			value = "ok";
		}

		@Override
		public void onFailure(String errorReason) {
			value = errorReason;
		}

		public String await() {
			// Null means no callback yet; a failure reported with a null reason would run into the
			// timeout.
			waitFor(() -> value != null);
			return value;
		}
	}
}
