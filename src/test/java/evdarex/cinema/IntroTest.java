/*
 * Follows the classic flow: Intro's province list, the filter, FilmList for a province, and then
 * the film page. It then checks that flow's errors: starting offline, a province with no cinemas,
 * a stopped site, and a FilmList left while its download is held.
 */
package evdarex.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class IntroTest extends SiteTest {

	/**
	 * Builds the intent Intro sends, carrying the "citta" name and the "valore" key, and runs the
	 * activity through setup.
	 */
	private static ActivityController<FilmList> open(String citta, String valore) {
		Intent intent = new Intent().setClassName("evdarex.cinema", FilmList.class.getName()).putExtra("citta", citta).putExtra("valore", valore);
		return Robolectric.buildActivity(FilmList.class, intent).setup();
	}

	private static FilmList filmList(String citta, String valore) throws Exception {
		FilmList activity = open(citta, valore).get();
		finish(activity);
		return activity;
	}

	@Test
	public void introOpensAProvinceWhoseFilmsOpenTheFilmPage() throws Exception {
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		finish(intro);
		assertEquals("Grande Cinema 3", ((TextView) intro.findViewById(R.id.testo)).getText().toString());
		ListView provinces = (ListView) intro.findViewById(R.id.ListView01);
		assertEquals(Arrays.asList("Roma", "Milano", "La Spezia", "Aosta"), shown(provinces));
		filter((EditText) intro.findViewById(R.id.city), "sp", provinces, 1);
		assertEquals(Arrays.asList("La Spezia"), shown(provinces));
		// The click position counts within the filtered list, so position 0 is La Spezia.
		provinces.performItemClick(null, 0, 0);
		Intent intent = shadowOf(intro).getNextStartedActivity();
		assertEquals(FilmList.class.getName(), intent.getComponent().getClassName());
		// "citta" carries the name without its space, while "valore" carries the province's option
		// value.
		assertEquals("LaSpezia", intent.getStringExtra("citta"));
		assertEquals("laspezia", intent.getStringExtra("valore"));

		FilmList films = filmList("LaSpezia", "laspezia");
		// The header is built from the "citta" extra exactly as it was received.
		assertEquals("Film disponibili a LaSpezia", ((TextView) films.findViewById(R.id.error)).getText().toString());
		assertFalse(films.myProgressDialog.isShowing());
		ListView rows = (ListView) films.findViewById(R.id.lista);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("S.O.S. Notte", ((FilmCinema) rows.getAdapter().getItem(0)).getTitle());
		rows.performItemClick(null, 0, 0);
		assertFilmPageFor(shadowOf(films).getNextStartedActivity(), "10000002", "laspezia", "LaSpezia");
	}

	@Test
	public void classicFlowErrors() throws Exception {
		network(false);
		Robolectric.buildActivity(Intro.class).setup();
		assertEquals("Rete non disponibile, riprovare", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		network(true);

		FilmList films = filmList("Aosta", "aosta");
		// A province with no cinemas gets an error header and also a toast explaining why.
		assertEquals("Lista film non disponibile", ((TextView) films.findViewById(R.id.error)).getText().toString());
		assertEquals("Non ci sono cinema aderenti all'iniziativa per la città selezionata", ShadowToast.getTextOfLatestToast());

		sito.stop();
		films = filmList("Roma", "roma");
		// With the site stopped, the error shows both in the header and as an alert title, and the
		// progress dialog is closed.
		assertEquals("Errore di connessione, rete non disponibile, riprovare.", ((TextView) films.findViewById(R.id.error)).getText().toString());
		assertEquals("Errore di connessione, rete non disponibile, riprovare.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(films.myProgressDialog.isShowing());

		// Left while it loads: its dialog closes with it, and the failure that follows shows nothing.
		gate();
		hold();
		ActivityController<FilmList> left = open("Roma", "roma");
		left.pause().stop().destroy();
		// Destroying the activity must close its progress dialog.
		assertFalse(left.get().myProgressDialog.isShowing());
		release();
		finish(left.get());
		// After the held download is released, the latest dialog is still the progress dialog, so
		// the failure opened no alert.
		assertSame(left.get().myProgressDialog, ShadowDialog.getLatestDialog());
	}
}
