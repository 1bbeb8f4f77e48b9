package com.galsavio.yeedriving;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Runs the app under Robolectric against the backend stand-in, started once and reset per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static BackendServer server;

	@Before
	public void startBackend() throws Exception {
		if (server == null) {
			server = BackendServer.start(0);
		} else {
			server.reset();
		}
		System.setProperty("yeedriving.server", "127.0.0.1:" + server.port());
		System.setProperty("yeedriving.image.server", "127.0.0.1:" + server.port());
	}

	/** Idles the main looper until the condition holds, for at most 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A callback that records "ok" or the failure's reason. */
	public static class Result extends ViewCallBack {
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
			waitFor(() -> value != null);
			return value;
		}
	}
}
