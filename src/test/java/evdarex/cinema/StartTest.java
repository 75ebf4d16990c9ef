package evdarex.cinema;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sito.SitoCinema;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private SitoCinema sito;

	@Before
	public void startSite() throws Exception {
		sito = SitoCinema.start();
	}

	@After
	public void stopSite() {
		sito.stop();
	}

	@Test
	public void startShowsTheFilmGrid() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyFragment grid = (MyFragment) activity.getSupportFragmentManager().findFragmentByTag("main");
		grid.thr.join();
		shadowOf(Looper.getMainLooper()).idle();

		GridView view = (GridView) activity.findViewById(R.id.gridView1);
		assertEquals(4, view.getAdapter().getCount());
		String[] titles = {"Il grande viaggio", "S.O.S. Notte", "La casa sul lago", "Robot in fuga"};
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.title)).getText().toString());
	}
}
