/*
 * Checks that favourite provinces chosen in SettingsActivity become pages in MainActivity's
 * pagers. The first test picks the home screen and two favourites through the settings dialogs,
 * checks both preference stores, then counts each favourite page's film rows. The other tests
 * write the preferences directly. They cover the HomePager's titles, its touch mode per page, the
 * pages surviving a detach and attach, a single grid after a rotation, and the pages shown when no
 * favourite name is kept.
 */
package evdarex.cinema;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class FavouritesTest extends SiteTest {

	/** Picks an entry of a list preference as a user does: its row, then the entry in its dialog. */
	@SuppressWarnings("deprecation")
	private static void choose(SettingsActivity settings, String key, String entry) {
		// A list preference's dialog opens from its own row in the screen's list. The loop
		// therefore finds that row in the root adapter by identity and clicks its position.
		ListPreference preference = (ListPreference) settings.findPreference(key);
		ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) == preference)
				settings.getListView().performItemClick(null, i, i);
		// The entry is clicked by its index in the entries array, so entry must be a displayed
		// name such as "La Spezia", not a stored value such as "laspezia".
		shadowOf((AlertDialog) preference.getDialog()).clickOnItem(Arrays.asList(preference.getEntries()).indexOf(entry));
		// The dialog closes itself through a post to its window that Robolectric leaves unrun.
		preference.getDialog().dismiss();
		// Runs what the click and the dismissal posted to the main thread, before the caller reads
		// the stored preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MainActivity start() throws Exception {
		// Only the grid and the per-province list pages go through finish. Placeholder pages are
		// left as they were built.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (Fragment fragment : pages(activity))
			if (fragment instanceof MyFragment || fragment instanceof DefFragment)
				finish(fragment);
		return activity;
	}

	/** The pages of the pager that the content shows. */
	private static List<Fragment> pages(MainActivity activity) {
		// The pager's pages live in the child fragment manager of the fragment tagged "main". A
		// null list from getFragments becomes an empty one.
		List<Fragment> pages = activity.getSupportFragmentManager().findFragmentByTag("main").getChildFragmentManager().getFragments();
		return pages == null ? new ArrayList<Fragment>() : pages;
	}

	private static List<String> titles(MainActivity activity, int pagerId) {
		ViewPager pager = (ViewPager) activity.findViewById(pagerId);
		List<String> titles = new ArrayList<String>();
		// The titles are read from the adapter, not from the pages' views, so pages that have no
		// view yet still count.
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			titles.add(pager.getAdapter().getPageTitle(i).toString());
		return titles;
	}

	@Test
	public void favouritesChosenInSettingsBecomePages() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The province list is read on the createList thread. The favourite choices are only
		// enabled once showProvinces has run, so this comes before any choice.
		finish(settings);
		choose(settings, "home_screen_settings", "Preferiti");
		choose(settings, "provincia1", "Roma");
		choose(settings, "provincia2", "La Spezia");
		// showProvinces's change listener writes the option value to the default preferences and
		// the displayed name to the private "settings" file, under the same number.
		assertEquals("laspezia", PreferenceManager.getDefaultSharedPreferences(settings).getString("provincia2", null));
		assertEquals("La Spezia", settings.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("pref2", null));

		MainActivity activity = start();
		// The favourite pages take their titles from the stored names, in the order of the
		// favourite slots.
		assertEquals(Arrays.asList("Roma", "La Spezia"), titles(activity, R.id.fav_pager));
		List<String> films = new ArrayList<String>();
		for (Fragment fragment : pages(activity))
			if (fragment instanceof DefFragment && fragment.getView() != null) {
				ListView rows = (ListView) fragment.getView().findViewById(R.id.lista);
				films.add(((DefFragment) fragment).getTitle() + " " + rows.getAdapter().getCount());
			}
		// Each title is joined with its row count: Roma with three rows gives "Roma 3".
		assertEquals(Arrays.asList("Roma 3", "La Spezia 1"), films);
	}

	/** Sets the home screen and the first favourite as Settings stores them. */
	private static void settings(String home, String provincia1, String pref1) {
		// Writes the same two stores that a choice in Settings writes. A null pref1 leaves
		// provincia1 without a kept name.
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("home_screen_settings", home)
				.putString("provincia1", provincia1).commit();
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("pref1", pref1).commit();
	}

	@Test
	public void homePagerShowsTheFilmsAndTheFirstFavourite() throws Exception {
		// Home screen "3" selects the HomePager. Its first page is the film grid, and the next
		// page is the first favourite.
		settings("3", "milano", "Milano");
		MainActivity activity = start();
		assertEquals(Arrays.asList("Film Disponibili", "Milano"), titles(activity, R.id.pager));

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Away from the first page the sliding menu opens only from the margin, leaving swipes to
		// the pager. On the grid page a swipe anywhere opens the menu.
		pager.setCurrentItem(1);
		assertEquals(SlidingMenu.TOUCHMODE_MARGIN, activity.getSlidingMenu().getTouchModeAbove());
		pager.setCurrentItem(0);
		assertEquals(SlidingMenu.TOUCHMODE_FULLSCREEN, activity.getSlidingMenu().getTouchModeAbove());

		// Its view built again keeps the two pages.
		FragmentManager manager = activity.getSupportFragmentManager();
		Fragment home = manager.findFragmentByTag("main");
		// Detaching and then attaching destroys and rebuilds the fragment's view.
		// executePendingTransactions applies each step at once.
		manager.beginTransaction().detach(home).commit();
		manager.executePendingTransactions();
		manager.beginTransaction().attach(home).commit();
		manager.executePendingTransactions();
		assertEquals(Arrays.asList("Film Disponibili", "Milano"), titles(activity, R.id.pager));

		// After a rotation the new pager's film grid is the only one left.
		activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		List<Fragment> fragments = new ArrayList<Fragment>(activity.getSupportFragmentManager().getFragments());
		fragments.addAll(pages(activity));
		int grids = 0;
		for (Fragment fragment : fragments)
			if (fragment instanceof MyFragment)
				grids++;
		assertEquals(1, grids);
	}

	@Test
	public void pagesWithoutAFavourite() throws Exception {
		// Home screen "2" with no favourite leaves only the placeholder page titled "Preferiti".
		settings("2", null, null);
		MainActivity activity = start();
		assertEquals(Arrays.asList("Preferiti"), titles(activity, R.id.fav_pager));
		assertEquals("Scegli la tua provincia preferita dal menu opzioni", ((TextView) activity.findViewById(R.id.loadMsg)).getText().toString());

		settings("3", null, null);
		assertEquals(Arrays.asList("Film Disponibili", "Preferiti"), titles(start(), R.id.pager));

		// A favourite province whose name was not kept gives no page.
		settings("2", "milano", null);
		assertEquals(0, ((ViewPager) start().findViewById(R.id.fav_pager)).getAdapter().getCount());
	}
}
