package evdarex.cinema;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One page per MyFrag, titled with its getTitle().
 */
public class MyFragPagerAdapter extends FragmentStatePagerAdapter {

	private List<MyFrag> fragments;

	public MyFragPagerAdapter(FragmentManager fm, List<MyFrag> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragments.get(position).getTitle();
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is rebuilt on notifyDataSetChanged, so a replaced list takes effect.
		return POSITION_NONE;
	}

	public void updateList(List<MyFrag> fragments) {
		this.fragments = fragments;
	}
}
