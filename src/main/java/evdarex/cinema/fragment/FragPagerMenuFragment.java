/*
 * Shows menu entries read from a string array resource and turns a tap into navigation. Positions
 * 0 to 2 build a fragment that is handed to the hosting MainActivity to display. Positions 3 and 4
 * open the settings activity or a store page directly and display nothing here.
 */
package evdarex.cinema.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import evdarex.cinema.FavPager;
import evdarex.cinema.MainActivity;
import evdarex.cinema.MyFragment;
import evdarex.cinema.R;
import evdarex.cinema.SettingsActivity;

public class FragPagerMenuFragment extends ListFragment {
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list, null);
		return v;
	}

	public static final FragPagerMenuFragment newInstance() {
		FragPagerMenuFragment f = new FragPagerMenuFragment();
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = getActivity();

		String[] menuItems = getResources().getStringArray(R.array.menu_items); // Array dei nomi per il menu
		ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, menuItems); // Adattatore per i titoli del menu
		setListAdapter(menuAdapter);
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// Cases 0 to 2 replace this placeholder and cases 3 and 4 set it to null. Any other
		// position leaves it non-null, so it is passed on to switchFragment as it is.
		Fragment frag = new Fragment();
		switch (position) {
		
		case 0: // FILM IN PROGRAMMAZIONE
			frag = MyFragment.newInstance("  Film Disponibili  ");
			break;

		case 1: // PREFERITI
			frag = new FavPager();
			break;

		case 2: // LISTA PROVINCE
			frag = RootFragment.newInstance("Lista Province");
			break;

		case 3: // SCHERMATA DI IMPOSTAZIONI
			// Nulling frag keeps switchFragment from running, since this entry opens a separate
			// activity instead of swapping the content.
			frag = null;
			Intent intent2 = new Intent(getActivity(),SettingsActivity.class);
			startActivityForResult(intent2,0);
			break;

		case 4: // RILASCIA UN COMMENTO
			frag = null;
			try {
				// A market: URI opens only where some installed app handles it. Otherwise
				// startActivity throws and the catch shows a toast.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evdarex.cinemaTre"));
				startActivity(intent);
			} catch(ActivityNotFoundException e) {
				Toast.makeText(this.getActivity(),"Non riesco ad avviare il Play Store", Toast.LENGTH_LONG).show();
			  }				
			break;
		
		
			
		}
		if (frag != null)
			switchFragment(frag);
	}
	/**
	 * Returns without action when the fragment is detached or hosted by anything other than
	 * MainActivity. Otherwise MainActivity.switchContent performs the swap.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null)
			return;
			if (getActivity() instanceof MainActivity) {
			MainActivity ma = (MainActivity) getActivity();
			ma.switchContent(fragment);

		}

	}
}
