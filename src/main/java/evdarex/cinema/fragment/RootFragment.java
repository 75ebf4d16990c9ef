package evdarex.cinema.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evdarex.cinema.R;

/**
 * Holds the province list in its own root_frame, where the list opens a province's films on its
 * own back stack.
 */
public class RootFragment extends Fragment {

	static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

	public static final RootFragment newInstance(String title) {
		RootFragment f = new RootFragment();
		Bundle bdl = new Bundle(1);
		bdl.putString(EXTRA_MESSAGE, title);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_root, container, false);
		// The child fragment manager keeps what it holds (the list, or a province opened from it)
		// when this view is built again.
		if (getChildFragmentManager().findFragmentById(R.id.root_frame) == null)
			getChildFragmentManager().beginTransaction()
					.replace(R.id.root_frame, FragmentListaProvince.newInstance(getArguments().getString(EXTRA_MESSAGE)))
					.commit();
		return v;
	}
}
