/*
 * Feeds a ViewPager with WhatsplayFragment pages and their tab titles. Mobile gets two fragments
 * of types 4 and 5 with the mobile title array, and otherwise three fragments of types 1, 2 and 3
 * with the standard array. All fragments are created in the constructor, and getItem returns those
 * same instances rather than building new ones.
 */
package ru.pelraro.games.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.games.R;
import ru.pelraro.games.fragment.WhatsplayFragment;

public class WhatsplayFragmentAdapter extends FragmentPagerAdapter {
	
	private List<WhatsplayFragment> list;
	
	private String[] titles;

	public WhatsplayFragmentAdapter(FragmentManager fm, Context context, boolean isMobile) {
		super(fm);
		list = new ArrayList<WhatsplayFragment>();
		if(isMobile) {
			titles = context.getResources().getStringArray(R.array.whatsplay_titles_mobile);
			list.add(WhatsplayFragment.getInstance(4));
			list.add(WhatsplayFragment.getInstance(5));
		} else {
			titles = context.getResources().getStringArray(R.array.whatsplay_titles);
			list.add(WhatsplayFragment.getInstance(1));
			list.add(WhatsplayFragment.getInstance(2));
			list.add(WhatsplayFragment.getInstance(3));
		}		
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are indexed by pager position, so each string array needs at least as many
		// entries as the fragment list, or this throws ArrayIndexOutOfBoundsException.
		return titles[position];
	}
}
