package evdarex.cinema;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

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
	private HttpServer gate;
	private volatile CountDownLatch open = new CountDownLatch(0);
	private final BlockingQueue<String> arrived = new LinkedBlockingQueue<String>();

	@Before
	public void startSite() throws Exception {
		sito = SitoCinema.start();
	}

	@After
	public void stopSite() {
		release();
		if (gate != null)
			gate.stop(0);
		sito.stop();
	}

	/**
	 * Puts a gate between the app and the site: while held, requests wait there for release();
	 * then the paths in failing get a 404 and the rest go on to the site.
	 */
	protected void gate(final String... failing) throws Exception {
		final int site = Integer.getInteger("http.proxyPort");
		gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gate.setExecutor(Executors.newCachedThreadPool());
		gate.createContext("/", exchange -> {
			arrived.add(exchange.getRequestURI().getPath());
			byte[] body = new byte[0];
			int status = 404;
			try {
				open.await();
				if (!Arrays.asList(failing).contains(exchange.getRequestURI().getPath())) {
					HttpURLConnection answer = (HttpURLConnection) exchange.getRequestURI().toURL()
							.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", site)));
					body = answer.getInputStream().readAllBytes();
					status = 200;
					exchange.getResponseHeaders().set("Content-Type", answer.getContentType());
				}
			} catch (Exception e) {
				status = 502;
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		gate.start();
		System.setProperty("http.proxyPort", String.valueOf(gate.getAddress().getPort()));
	}

	protected void hold() {
		arrived.clear();
		open = new CountDownLatch(1);
	}

	protected void release() {
		open.countDown();
	}

	/** Waits until a request for path reaches the gate. */
	protected void arrival(String path) throws InterruptedException {
		while (!arrived.take().equals(path))
			;
	}

	/** Waits for the worker of a screen (its field thr), then shows what it sent to the main thread. */
	protected static void finish(Object screen) throws Exception {
		Field thr = screen.getClass().getDeclaredField("thr");
		thr.setAccessible(true);
		((Thread) thr.get(screen)).join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The items a list shows, as text. */
	protected static List<String> shown(ListView list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			items.add(list.getAdapter().getItem(i).toString());
		return items;
	}

	/** Types a filter into field and waits until list shows as many items as expected. */
	protected static void filter(EditText field, String text, ListView list, int expected) throws InterruptedException {
		field.setText(text);
		for (int i = 0; i < 200 && list.getAdapter().getCount() != expected; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Checks an intent for the film page of a film (its id and poster) in a province. */
	protected static void assertFilmPageFor(Intent intent, String id, String valore, String citta) {
		assertEquals(SchedaFilm.class.getName(), intent.getComponent().getClassName());
		assertEquals("nofilm", intent.getStringExtra("film"));
		assertEquals(id, intent.getStringExtra("id"));
		assertEquals(valore, intent.getStringExtra("valore"));
		assertEquals(citta, intent.getStringExtra("citta"));
		assertEquals("http://www.grandecinema3.it/locandine/" + id + ".png", intent.getStringExtra("locandina"));
	}

	/** Connects the device's networks, or leaves none connected. */
	protected static void network(boolean connected) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setDefaultNetworkActive(connected);
	}
}
