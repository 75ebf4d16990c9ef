/*
 * Maps each Element in a list to a pager page: type 0 gives MyFragment, 1 gives EmptyFragment, 2
 * gives DefFragment, and any other type gives null. Because getItemPosition always answers
 * POSITION_NONE, updateAdapter's notifyDataSetChanged rebuilds every page from the new list.
 */
package evdarex.cinema;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import evdarex.cinema.fragment.EmptyFragment;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

	Context ctxt=null;
	List<Element> list;

	public HomePagerAdapter(Context ctxt, FragmentManager mgr, List<Element> prl) {
		super(mgr);
		this.ctxt=ctxt;
		// Keeps the caller's list itself, so changes the caller makes later show up here.
		this.list=prl;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f=null;
		switch(list.get(position).getType()){
		case 0:
			f=MyFragment.newInstance(list.get(position).getCitta());
			break;
		case 1:
			f=EmptyFragment.newInstance(list.get(position).getCitta());
			break;
		case 2:
			f=DefFragment.newInstance(list.get(position).getCitta(), list.get(position).getValue());
			break;
		}
		return(f);
	}

	@Override
	public String getPageTitle(int position) {
		return list.get(position).getCitta();
	}

	@Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    
    public void updateAdapter(List<Element> el){
    	this.list=el;
    	 this.notifyDataSetChanged();
    }
}
