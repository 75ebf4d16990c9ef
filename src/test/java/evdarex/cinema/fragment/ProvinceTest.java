/*
 * Drives the province screens of MainActivity against the local site. openList starts the app,
 * taps the third sliding-menu entry and waits for FragmentListaProvince. openProvince then taps a
 * province by its name and waits for its DefFragment, and both read what RootFragment's child
 * manager shows. Each wait joins the screen's worker and drains the main looper, so the assertions
 * always follow a finished load. The last two tests use SiteTest's gate to hold or fail chosen
 * requests.
 */
package evdarex.cinema.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import evdarex.cinema.DefFragment;
import evdarex.cinema.FilmCinema;
import evdarex.cinema.MainActivity;
import evdarex.cinema.R;
import evdarex.cinema.SiteTest;

public class ProvinceTest extends SiteTest {

	/**
	 * Set by start(), and every helper below reads views through it, so start() must run before
	 * any of them.
	 */
	private MainActivity activity;

	/** Starts the app and opens "Lista Province" from the sliding menu. */
	private FragmentListaProvince openList() throws Exception {
		start();
		tap(2);
		// The province list is a child of RootFragment, not of the activity's own manager, so it
		// is reached through inRoot().
		FragmentListaProvince list = (FragmentListaProvince) inRoot();
		finish(list);
		return list;
	}

	private void start() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		finish(activity.getSupportFragmentManager().findFragmentByTag("main"));
	}

	/** Taps an entry of the sliding menu. */
	private void tap(int position) {
		((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView().performItemClick(null, position, position);
		// Draining the looper lets the fragment transaction that the tap starts commit before
		// inRoot() reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What RootFragment shows. */
	private Fragment inRoot() {
		// The child manager's container also uses the id root_frame, so the same id looks up both
		// levels.
		return ((RootFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_frame)).getChildFragmentManager()
				.findFragmentById(R.id.root_frame);
	}

	private List<String> provinces() {
		return shown((ListView) activity.findViewById(R.id.ListView01));
	}

	/** Taps a province of the list and waits for its films. */
	private DefFragment openProvince(String name) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.ListView01);
		// The position comes from what the list shows now, so after filtering it counts only the
		// items left: "La Spezia" is at 0 then, not at 2.
		int position = provinces().indexOf(name);
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		DefFragment films = (DefFragment) inRoot();
		finish(films);
		return films;
	}

	@Test
	public void provinceListOpensAProvinceAndBackReturnsToIt() throws Exception {
		FragmentListaProvince list = openList();
		assertEquals(Arrays.asList("Roma", "Milano", "La Spezia", "Aosta"), provinces());

		DefFragment films = openProvince("La Spezia");
		// The title drops the space, while the PREFERITA argument is the lowercase form of the
		// name.
		assertEquals("LaSpezia", films.getTitle());
		assertEquals("laspezia", films.getArguments().getString("PREFERITA"));

		// Back must bring back the same FragmentListaProvince instance, which loads again; hence
		// the second finish before the list is read.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(list, inRoot());
		finish(list);
		assertEquals(Arrays.asList("Roma", "Milano", "La Spezia", "Aosta"), provinces());
	}

	@Test
	public void provinceFilmsOpenTheFilmPageForTheProvince() throws Exception {
		openList();
		openProvince("Roma");
		assertEquals("Film disponibili a Roma", ((TextView) activity.findViewById(R.id.loadMsg)).getText().toString());
		ListView rows = (ListView) activity.findViewById(R.id.lista);
		assertEquals(3, rows.getAdapter().getCount());
		FilmCinema first = (FilmCinema) rows.getAdapter().getItem(0);
		assertEquals("Il grande viaggio", first.getTitle());
		// A film shown in two cinemas gathers them in its one row.
		assertEquals("<br>Cinema Adriano<br>Cinema Barberini", first.getCinema());

		rows.performItemClick(null, 0, 0);
		// From a province, the film page gets the numeric id, the province's value and its name,
		// unlike the grid, which passes a detail link.
		assertFilmPageFor(shadowOf(activity).getNextStartedActivity(), "10000001", "roma", "Roma");
	}

	@Test
	public void provinceBranches() throws Exception {
		openList();
		// The filter: "sp" starts a word of "La Spezia" only, and a tap on what is left opens it.
		filter((EditText) activity.findViewById(R.id.city), "sp", (ListView) activity.findViewById(R.id.ListView01), 1);
		assertEquals(Arrays.asList("La Spezia"), provinces());
		assertEquals("laspezia", openProvince("La Spezia").getArguments().getString("PREFERITA"));
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// The list loads again after back; waiting for it keeps that load from running into the
		// offline part below.
		finish(inRoot());

		// Offline, a province offers retry; Aosta has no cinemas.
		network(false);
		ListView list = (ListView) activity.findViewById(R.id.ListView01);
		// Position 3 is Aosta in the full list of four.
		list.performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		TextView osd = (TextView) activity.findViewById(R.id.loadMsg);
		assertEquals("Rete non disponibile, riprovare.", osd.getText().toString());
		network(true);
		// Retry is clicked once the network is back, so the load reaches the site and finds that
		// Aosta has no cinemas.
		activity.findViewById(R.id.retry).performClick();
		finish(inRoot());
		assertEquals("Lista film non disponibile", osd.getText().toString());
		assertEquals("Non ci sono cinema aderenti all'iniziativa per la città selezionata", ShadowToast.getTextOfLatestToast());
		// The empty province still has an adapter, with zero items, so getCount can be read.
		assertEquals(0, ((ListView) activity.findViewById(R.id.lista)).getAdapter().getCount());
	}

	@Test
	public void retryWhileAProvinceShowsKeepsItsRows() throws Exception {
		openList();
		// The site's film list fails, its cinemas answer: the rows show with the retry button.
		gate("/listfilm");
		openProvince("Roma");
		ListView rows = (ListView) activity.findViewById(R.id.lista);
		assertEquals(3, rows.getAdapter().getCount());
		View retry = activity.findViewById(R.id.retry);
		assertEquals(View.VISIBLE, retry.getVisibility());

		// hold() makes the retry's requests wait at the gate, and arrival() makes sure the retry
		// is running before a row is tapped.
		hold();
		retry.performClick();
		arrival("/listfilm");
		// A tap in the middle of the retry must still use the rows already shown; row 2 is Roma's
		// film 10000004.
		rows.performItemClick(null, 2, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://www.grandecinema3.it/locandine/10000004.png", intent.getStringExtra("locandina"));
		assertEquals("roma", intent.getStringExtra("valore"));
		release();
		// After release, the retry's film list fails again, yet the three rows stay.
		finish(inRoot());
		assertEquals(3, rows.getAdapter().getCount());
	}

	@Test
	public void aListLeftBeforeItLoadsShowsNothing() throws Exception {
		start();
		// Only /default.aspx fails, and hold keeps it waiting, so the list is still loading when
		// another entry replaces it.
		gate("/default.aspx");
		hold();
		tap(2);
		FragmentListaProvince list = (FragmentListaProvince) inRoot();
		// "Preferiti" takes its place while the provinces are still on their way, and they fail.
		tap(1);
		// The release comes after the tap on "Preferiti", so the failure reaches a list that is no
		// longer shown, and finish(list) still joins its worker.
		release();
		finish(list);
		// The list that was left must not open an error dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
