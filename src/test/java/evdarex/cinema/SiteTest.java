package evdarex.cinema;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sito.SitoCinema;

/**
 * Runs each test against the site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest {

	protected SitoCinema sito;

	@Before
	public void startSite() throws Exception {
		sito = SitoCinema.start();
	}

	@After
	public void stopSite() {
		sito.stop();
	}

	/** Waits for the worker of a screen (its field thr), then shows what it sent to the main thread. */
	protected static void finish(Object screen) throws Exception {
		Field thr = screen.getClass().getDeclaredField("thr");
		thr.setAccessible(true);
		((Thread) thr.get(screen)).join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Connects the device's networks, or leaves none connected. */
	protected static void network(boolean connected) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setDefaultNetworkActive(connected);
	}
}
