/*
 * Gives every test class a stub HTTP server and helpers that act as a user would. The static block
 * runs once per JVM and only when no proxy port is set, so a port set from outside is used as it
 * is. The helpers build on each other: waitFor pumps the main looper, loaded and follow wait
 * through it, typeLogin starts the app from its launch intent, login follows it to Tile, and open
 * taps a menu button and follows to the expected screen, logging in afresh each time.
 */
package org.obmetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.obmetor.Login.R;
import org.obmetor.app.activity.Login;
import org.obmetor.app.activity.Tile;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts stubs/server.py once for the test run and points the JVM's HTTP proxy at it, so the
 * app's own URLs reach the stand-in; helpers drive the app the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandIn {
	static {
		if (System.getProperty("http.proxyPort") == null) {
			// Binding port 0 lets the system pick a free port, which is released just before the
			// server takes it.
			try (ServerSocket socket = new ServerSocket(0)) {
				String port = String.valueOf(socket.getLocalPort());
				socket.close();
				final Process server = new ProcessBuilder("python3", "stubs/server.py", port)
						.redirectErrorStream(true)
						.redirectOutput(new File("target/stub-server.log")).start();
				// The hook ends the server process when the JVM exits.
				Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
				// The server gets up to 100 tries 100 ms apart, about ten seconds, before the
				// class fails to load.
				for (int i = 0; !connects(Integer.parseInt(port)); i++) {
					if (i == 100) {
						throw new IllegalStateException("stubs/server.py did not start");
					}
					Thread.sleep(100);
				}
				// The proxy is set only once the server answers, so a failed start leaves the
				// properties unset.
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", port);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static boolean connects(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper, where Volley and the image loader deliver, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Up to 500 rounds of idling and 20 ms sleeps give roughly ten seconds for a reply on a
		// background thread before the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting for the stand-in's reply");
	}

	/** Waits for the reply that gives the list its adapter. */
	protected static ListAdapter loaded(AbsListView list) {
		waitFor(() -> list.getAdapter() != null);
		return list.getAdapter();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Waits for the app to start a screen, checks that it is the expected one, and starts it. */
	protected static <T extends Activity> T follow(Class<T> screen) {
		final Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent it polled; each poll takes one started intent,
		// so an unexpected screen fails the class check instead of being skipped.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		// Building from the found intent gives the screen the extras the app put in it.
		return Robolectric.buildActivity(screen, next[0]).setup().get();
	}

	/** Starts the app as its launcher does, types the pair into Login and taps its button. */
	protected static Login typeLogin(String user, String pass) {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("org.obmetor.Login");
		assertEquals(Login.class.getName(), launch.getComponent().getClassName());
		Login login = Robolectric.buildActivity(Login.class, launch).setup().get();
		((EditText) login.findViewById(R.id.etUsername)).setText(user);
		((EditText) login.findViewById(R.id.etPass)).setText(pass);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** Logs in with the stand-in's teacher and returns the main menu that follows. */
	protected static Tile login() {
		typeLogin("teacher", "123456");
		return follow(Tile.class);
	}

	/** Taps a button of the main menu and returns the screen it opens. */
	protected static <T extends Activity> T open(int button, Class<T> screen) {
		login().findViewById(button).performClick();
		return follow(screen);
	}
}
