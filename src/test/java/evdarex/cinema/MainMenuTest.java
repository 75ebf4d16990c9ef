/*
 * Drives MainActivity's menus. It checks the five sliding-menu entries and the fragment each
 * places in root_frame, and that the menu opens and closes. It also covers the settings and store
 * launches, the refresh item, which restarts the activity only when online, and the item that
 * empties the poster disk cache.
 */
package evdarex.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import evdarex.cinema.fragment.RootFragment;

public class MainMenuTest extends SiteTest {

	private MainActivity activity;

	private void start() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		finish(activity.getSupportFragmentManager().findFragmentByTag("main"));
	}

	/** Taps an entry of the sliding menu and returns what the content then holds. */
	private Fragment tap(int position) {
		((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView()
				.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		// A menu choice replaces the fragment in root_frame. The new content is looked up there
		// once idling has run the posted transaction.
		return activity.getSupportFragmentManager().findFragmentById(R.id.root_frame);
	}

	@Test
	public void slidingMenuEntries() throws Exception {
		start();
		// A normal online start shows no alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ListView entries = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		assertEquals(Arrays.asList("Film in programmazione", "Preferiti", "Lista Province", "Impostazioni", "Rilascia un commento"), shown(entries));

		View menu = activity.findViewById(R.id.menu_frame);
		assertFalse(menu.isShown());
		// The home button opens the sliding menu, and picking an entry closes it again.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(menu.isShown());
		assertTrue(tap(1) instanceof FavPager);
		assertFalse(menu.isShown());
		Fragment provinces = tap(2);
		assertTrue(provinces instanceof RootFragment);
		// The province list sits in RootFragment's own root_frame, so it is reached through that
		// fragment's child fragment manager.
		finish(provinces.getChildFragmentManager().findFragmentById(R.id.root_frame));
		Fragment films = tap(0);
		// The grid's title carries two spaces on each side.
		assertEquals("  Film Disponibili  ", ((MyFragment) films).getTitle());
		finish(films);

		tap(3);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		tap(4);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.evdarex.cinemaTre", store.getDataString());
		// With activity checking on, the market intent finds no handler. The launch then fails,
		// and the failure shows as a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(4);
		assertEquals("Non riesco ad avviare il Play Store", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshRestartsOnlineAndSaysSoOffline() throws Exception {
		start();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Online, refresh finishes this activity and starts a new MainActivity.
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		network(false);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Offline, refresh keeps the activity and reports the problem in an alert title.
		assertEquals("Nessuna connessione attiva, riprovare.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cacheItemEmptiesThePosterCache() throws Exception {
		// As in a new process, before any poster has loaded.
		ImageLoader.getInstance().destroy();
		network(false);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The disk cache directory belongs to the loader that the new activity set up. A file put
		// there must be gone after the cache item, and a toast confirms it.
		File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
		cache.mkdirs();
		File poster = new File(cache, "locandina");
		assertTrue(poster.createNewFile());

		shadowOf(activity).clickMenuItem(R.id.menu_cache);
		assertFalse(poster.exists());
		assertEquals("Cache locandine svuotata", ShadowToast.getTextOfLatestToast());
	}
}
