/*
 * Builds a tabbed ViewPager whose pages are described by Element entries in prl, which
 * HomePagerAdapter turns into fragments. The first page is always type 0, "Film Disponibili". The
 * second is type 1, "Preferiti", when no "provincia1" preference exists, and otherwise type 2,
 * labelled with the "pref1" city name from the "settings" file and carrying the saved province
 * value. Page changes are reported to the hosting MainActivity.
 */
package evdarex.cinema;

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

public class HomePager extends Fragment {
	HomePagerAdapter adapter;


	private List<Element> prl = new ArrayList<Element>();


	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result=inflater.inflate(R.layout.pager, container, false);
        ViewPager pager=(ViewPager)result.findViewById(R.id.pager);
        PagerTabStrip pagerTitles=(PagerTabStrip)result.findViewById(R.id.pagerTitles);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);

        pagerTitles.setDrawFullUnderline( true );
        pagerTitles.setTabIndicatorColorResource(R.drawable.pageTabStrip);

        pager.setCurrentItem( 0 );
        pager.setOffscreenPageLimit( 4 );

        // A view built again starts its pages afresh.
        prl.clear();
        prl.add(createElement("Film Disponibili", "NULL",0));



		String city =settings.getString("pref1", "NULL");
		String pref = sharedPrefs.getString("provincia1", "NULL");  
        // "NULL" is the default returned for a missing key, so it means no province has been
        // saved.
        if(pref.equals("NULL"))
        	prl.add(createElement("Preferiti", "NULL",1));
        else
        	prl.add(createElement(city, pref,2));
        
        

        pager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
            	MainActivity mainActivity = (MainActivity) getActivity();
            	// getActivity() returns null while the fragment is detached, so the callback is
            	// skipped then.
            	if(mainActivity!=null){
            		mainActivity.setSlideMenu(position);
            	}

			
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });

        pager.setAdapter(buildAdapter());
        pagerTitles.invalidate();
        return result;
	}
	
    private PagerAdapter buildAdapter() {
        adapter = new HomePagerAdapter(getActivity(), getChildFragmentManager(),prl);
        return adapter;
    }
    
	private boolean checkPref(){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean res = false;
		// Returns true if any of the keys "provincia1" to "provincia3" holds a value other than
		// "NULL".
		for(int i=1; i<4; i++){
	        String pref = sharedPrefs.getString("provincia"+i, "NULL");  
	        if(!pref.equals("NULL"))
	        	res = true;
		}
		return res;
	}
	
    private Element createElement(String citta, String value, int type) {
    	Element element = new Element();
    	element.setCitta(citta);
    	element.setValue(value);
    	element.setType(type);
    	return element;
    }
    
    /**
     * adapter is only assigned in buildAdapter, so this must come after onCreateView has run.
     */
    public void updateAdapter(List<Element> el){
    	adapter.updateAdapter(el);
    }


}
