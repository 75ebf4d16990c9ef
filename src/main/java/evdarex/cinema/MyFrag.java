package evdarex.cinema;

import android.support.v4.app.Fragment;

/**
 * A fragment that can be shown as a titled pager page.
 */
public abstract class MyFrag extends Fragment {

	public abstract String getTitle();
}
