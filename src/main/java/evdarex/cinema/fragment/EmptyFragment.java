/*
 * A placeholder pager page. Its title is the argument passed to newInstance, and its view is the
 * rows layout with loadMsg set to a prompt to choose a favourite province.
 */
package evdarex.cinema.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evdarex.cinema.MyFrag;
import evdarex.cinema.R;

/**
 * The page shown in place of the favourites while none is chosen.
 */
public class EmptyFragment extends MyFrag {

	static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

	/**
	 * The title is kept in the arguments Bundle rather than a field, so getTitle still finds it
	 * after the system rebuilds the fragment through its no-argument constructor.
	 */
	public static final EmptyFragment newInstance(String title) {
		EmptyFragment f = new EmptyFragment();
		Bundle bdl = new Bundle(1);
		bdl.putString(EXTRA_MESSAGE, title);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rows, container, false);
		((TextView) v.findViewById(R.id.loadMsg)).setText("Scegli la tua provincia preferita dal menu opzioni");
		return v;
	}

	@Override
	public String getTitle() {
		return getArguments().getString(EXTRA_MESSAGE);
	}
}
