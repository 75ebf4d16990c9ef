/*
 * Checks SchedaFilm for both intents that open it. The grid's intent has a "link" path. A
 * province's intent has "id", "valore" and "citta" and adds the list of cinemas. The tests cover
 * the title, details, description and poster, the noimg fallback, sharing, refresh online and
 * offline, the home button, and the pro-only features that open an alert instead.
 */
package evdarex.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SchedaFilmTest extends SiteTest {

	/** The intent the film grid sends for "S.O.S. Notte". */
	static Intent fromGrid(String locandina) {
		// In this intent "id" carries the film's title, and the page is found through the "link"
		// path.
		return new Intent(Intent.ACTION_VIEW).setClassName("evdarex.cinema", SchedaFilm.class.getName())
				.putExtra("film", "nofilm").putExtra("link", "/filmdetail/10000002/s-o-s-notte")
				.putExtra("locandina", locandina).putExtra("id", "S.O.S. Notte");
	}

	static String text(SchedaFilm activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the shown drawable was made from. A downloaded poster does not match
	 * noimg, while the fallback does.
	 */
	static int poster(SchedaFilm activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.locandina)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void filmPageShowsTheFilmAndSharesIt() throws Exception {
		SchedaFilm activity = Robolectric.buildActivity(SchedaFilm.class, fromGrid("http://www.grandecinema3.it/locandine/10000002.png")).setup().get();
		finish(activity);

		// The title shown is the site's own, which differs from the "S.O.S. Notte" passed in the
		// intent.
		assertEquals("SOS Notte", text(activity, R.id.titolo));
		assertTrue(text(activity, R.id.dati), text(activity, R.id.dati).contains("Genere: Thriller"));
		// The details leave out the trailer, which has its own videoText row.
		assertFalse(text(activity, R.id.dati), text(activity, R.id.dati).contains("Trailer"));
		assertEquals("Una guardia notturna scopre un segreto nel museo che sorveglia.", text(activity, R.id.descrizione).trim());
		assertEquals("Guarda il trailer su YouTube", text(activity, R.id.videoText));
		assertNotEquals(R.drawable.noimg, poster(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollView1).getVisibility());

		shadowOf(activity).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("SOS Notte", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the site root followed by the link as received, so the link's leading
		// slash produces the double slash.
		assertEquals("http://www.grandecinema3.it//filmdetail/10000002/s-o-s-notte", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void filmPageBranches() throws Exception {
		network(false);
		SchedaFilm offline = Robolectric.buildActivity(SchedaFilm.class, fromGrid("http://www.grandecinema3.it/locandine/10000002.png")).setup().get();
		// Offline the page downloads nothing and says so. Refresh keeps it open with an alert, and
		// the home button finishes it.
		assertEquals("Connessione non disponibile", text(offline, R.id.loadMsg));
		shadowOf(offline).clickMenuItem(R.id.menu_refresh);
		assertEquals("Rete non disponibile, controlla le connessioni.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(offline.isFinishing());
		shadowOf(offline).clickMenuItem(android.R.id.home);
		assertTrue(offline.isFinishing());

		network(true);
		SchedaFilm activity = Robolectric.buildActivity(SchedaFilm.class, fromGrid("http://www.grandecinema3.it/locandine/nessuna.png")).setup().get();
		finish(activity);
		// This poster URL fails to load, so the noimg drawable set by showImageOnFail in
		// initImageLoader is shown.
		assertEquals(R.drawable.noimg, poster(activity));
		// The trailer row is a pro feature, so tapping it opens createAlert with the trailer
		// message.
		activity.findViewById(R.id.trailer_layout).performClick();
		assertEquals("I trailer sono disponibili solo nella versione pro, vuoi aggiornare?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Online, refresh finishes the page and starts SchedaFilm again.
		assertTrue(activity.isFinishing());
		assertEquals(SchedaFilm.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void filmPageForAProvinceListsItsCinemas() throws Exception {
		// The intent the province's films send for "Il grande viaggio" in Roma.
		Intent intent = new Intent().setClassName("evdarex.cinema", SchedaFilm.class.getName()).putExtra("film", "nofilm")
				.putExtra("id", "10000001").putExtra("valore", "roma").putExtra("citta", "Roma")
				.putExtra("locandina", "http://www.grandecinema3.it/locandine/10000001.png");
		SchedaFilm activity = Robolectric.buildActivity(SchedaFilm.class, intent).setup().get();
		finish(activity);

		assertEquals("Il grande viaggio", text(activity, R.id.titolo));
		// When a province is given, the cinema section becomes visible.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cinema).getVisibility());
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.linear_listview);
		// One row per cinema, in the site's order. Each row shows the cinema's name, address and
		// show times.
		assertEquals(2, rows.getChildCount());
		String[][] cinemas = {{"Cinema Adriano", "Piazza Cavour 22", "18:00 20:30"}, {"Cinema Barberini", "Piazza Barberini 24", "17:30 21:00"}};
		for (int i = 0; i < cinemas.length; i++) {
			View row = rows.getChildAt(i);
			assertEquals(cinemas[i][0], ((TextView) row.findViewById(R.id.cinema)).getText().toString());
			assertEquals(cinemas[i][1], ((TextView) row.findViewById(R.id.address)).getText().toString());
			assertEquals(cinemas[i][2], ((TextView) row.findViewById(R.id.text)).getText().toString());
		}
		// The share and map icons on each row are pro features, so each opens its own upgrade
		// alert.
		rows.getChildAt(0).findViewById(R.id.share_image).performClick();
		assertEquals("Gli inviti sono disponibili solo nella versione pro, vuoi aggiornare?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		rows.getChildAt(1).findViewById(R.id.map_image).performClick();
		assertEquals("La mappa è disponibile solo nella versione pro, vuoi aggiornare?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
