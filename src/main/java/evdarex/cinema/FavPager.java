/*
 * Shows the user's favourite provinces as swipeable pages, or one placeholder page when no
 * provincia preference is set. onCreateView binds the pager and the tab strip. onActivityCreated
 * then reads both preference stores, fills prl and sets a HomePagerAdapter over it. Page changes
 * are forwarded to MainActivity.setSlideMenu, so the slide menu follows the pager.
 */
package evdarex.cinema;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FavPager extends Fragment{
	
	private ViewPager pager;
	private HomePagerAdapter adapter;
	private PagerTabStrip pagerTitles;
	private List<Element> prl = new ArrayList<Element>(); 
	Activity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View result=inflater.inflate(R.layout.fav_pager, container, false);
		
		pager = (ViewPager) result.findViewById(R.id.fav_pager);
		
		pagerTitles=(PagerTabStrip) result.findViewById(R.id.fav_pagerTitles);
		pagerTitles.setDrawFullUnderline(true);
		pagerTitles.setTabIndicatorColorResource(R.drawable.pageTabStrip);
		pager.setCurrentItem(0);
		// There are at most three pages, so a limit of four keeps every page's fragment alive
		// while swiping.
		pager.setOffscreenPageLimit(4);
	
		return result;
	

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		activity=getActivity();
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Checks slots 1 to 3. A slot becomes a page only if both its name in "settings" and its
		// provincia preference are set, so prl may still end up empty. A view built again starts its
		// pages afresh.
		prl.clear();
		if(checkPref()){
			for(int i=1 ;i<4;i++){
				// A slot's display name is in the private "settings" file and its province value
				// is in the default preferences; "NULL" marks either as unset.
				String city = settings.getString("pref"+i, "NULL");
				String pref = sharedPrefs.getString("provincia"+i, "NULL");
				if(!(city.equals("NULL")) && !(pref.equals("NULL"))){
					prl.add(createElement(city,pref,2));
				}
			}
		}else{
			// Nessun preferito
			prl.add(createElement("Preferiti", "NULL", 1));
		}
		
		pager.setAdapter(buildAdapter());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				MainActivity ma = (MainActivity) getActivity();
				// getActivity() returns null once the fragment is detached, and the call is
				// skipped then.
				if (ma != null) {
					ma.setSlideMenu(position);
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Requests a redraw of the tab strip after the adapter is set.
		pagerTitles.invalidate();
		
	}
	private PagerAdapter buildAdapter() {
		
		// The child fragment manager makes the page fragments belong to this fragment rather than
		// to the activity.
		adapter = new HomePagerAdapter(getActivity(),getChildFragmentManager(),prl);

		return(adapter);
	}
	
	/**
	 * True if any of provincia1 to provincia3 is set; only the default preferences are checked.
	 */
	private boolean checkPref(){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		String pref;
		for(int i=1; i<4; i++){
			pref =sharedPrefs.getString("provincia"+i, "NULL");
			if(!pref.equals("NULL")){
				return true;
			}
		}
		return false;
	}
	private Element createElement(String nome, String valore, int tipo){
		Element elemento = new Element();
		elemento.setCitta(nome);
		elemento.setValue(valore);
		elemento.setType(tipo);
		return elemento;
	}

}
