/*
 * Checks the app's first screen against the local site that SiteTest starts. MainActivity is
 * built, the worker of its "main" fragment is joined and the main looper drained, and only then
 * are the grid, the toast and the views read. A tap on the second grid cell must then start
 * SchedaFilm with that film's detail link, its poster URL and its title.
 */
package evdarex.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends SiteTest {

	@Test
	public void startShowsTheFilmGridAndATapOpensTheFilm() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// finish joins the fragment's thr worker and then drains the main looper; without it the
		// grid's adapter could still be empty when it is counted.
		finish(activity.getSupportFragmentManager().findFragmentByTag("main"));
		// The grid is seen: the content frame has room beside the ad view.
		assertTrue(activity.findViewById(R.id.root_frame).getHeight() > 0);

		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		String[] titles = {"Il grande viaggio", "S.O.S. Notte", "La casa sul lago", "Robot in fuga"};
		// Each poster URL checked below is built from these ids, so they must match the site's
		// data in the same order as the titles.
		String[] ids = {"10000001", "10000002", "10000003", "10000004"};
		assertEquals(titles.length, grid.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.title)).getText().toString());
			// Both lists give the poster's own URL: the first one's thumbnailer prefix is dropped.
			assertEquals("http://www.grandecinema3.it/locandine/" + ids[i] + ".png", ((Film) grid.getAdapter().getItem(i)).getImg());
		}
		// The toast is read only after finish, so the message the worker posted has already run on
		// the main thread.
		assertEquals("Download film terminato", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.loadingBar).getVisibility());

		// Position 1 is the second film; from the grid, its id extra carries the title "S.O.S.
		// Notte" and not its number, while link holds the detail path.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SchedaFilm.class.getName(), intent.getComponent().getClassName());
		assertEquals("/filmdetail/10000002/s-o-s-notte", intent.getStringExtra("link"));
		assertEquals("http://www.grandecinema3.it/locandine/10000002.png", intent.getStringExtra("locandina"));
		assertEquals("S.O.S. Notte", intent.getStringExtra("id"));
	}
}
