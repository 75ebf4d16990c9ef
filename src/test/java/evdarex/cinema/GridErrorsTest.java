/*
 * Walks the film grid's error paths: starting offline, a retry that fails, a retry that succeeds,
 * and a grid replaced before its film list arrives. The test reads the outcome from loadMsg's text
 * and from the retry button's visibility.
 */
package evdarex.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import sito.SitoCinema;

public class GridErrorsTest extends SiteTest {

	@Test
	public void offlineAndFailedDownloadsOfferRetryThatLoadsTheGrid() throws Exception {
		network(false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyFragment fragment = (MyFragment) activity.getSupportFragmentManager().findFragmentByTag("main");
		TextView osd = (TextView) activity.findViewById(R.id.loadMsg);
		View retry = activity.findViewById(R.id.retry);
		assertEquals("Rete non disponibile, riprovare.", osd.getText().toString());
		assertEquals(View.VISIBLE, retry.getVisibility());

		network(true);
		// With the site stopped, the retried download fails. Either message is accepted, so the
		// test does not depend on which kind of failure is reported.
		sito.stop();
		retry.performClick();
		finish(fragment);
		assertTrue(osd.getText().toString(), osd.getText().toString().matches("Errore di connessione|Si è verificato un errore"));
		assertEquals(View.VISIBLE, retry.getVisibility());

		// Against a freshly started site the retry succeeds. The button is hidden as soon as the
		// retry begins, before the grid is filled.
		sito = SitoCinema.start();
		retry.performClick();
		assertEquals(View.GONE, retry.getVisibility());
		finish(fragment);
		// The grid holds one cell per film the site lists, four here.
		assertEquals(4, ((GridView) activity.findViewById(R.id.gridView1)).getAdapter().getCount());
	}

	@Test
	public void aGridLeftBeforeItLoadsShowsNothing() throws Exception {
		gate();
		hold();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyFragment grid = (MyFragment) activity.getSupportFragmentManager().findFragmentByTag("main");
		// "Preferiti" takes its place while the film list is still on its way.
		((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		release();
		finish(grid);
		// No toast means the late result of a grid that is no longer shown is dropped without a
		// message.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
