/*
 * Pages two ArticlesListFragment instances of one article type: the first is created with false,
 * the second with true. Page titles come from filtered_titles by position, so that array needs at
 * least two entries in the same order as the list.
 */
package ru.pelraro.games.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.games.R;
import ru.pelraro.games.fragment.ArticlesListFragment;

/**
 * Tabs of one section's articles: the newest and the popular ones, both created up front.
 */
public class FilteredFragmentAdapter extends FragmentPagerAdapter {

	private List<ArticlesListFragment> list;

	private String[] titles;

	public FilteredFragmentAdapter(String articleType, FragmentManager fm, Context context) {
		super(fm);
		titles = context.getResources().getStringArray(R.array.filtered_titles);
		list = new ArrayList<ArticlesListFragment>();
		list.add(ArticlesListFragment.getInstance(articleType, false));
		list.add(ArticlesListFragment.getInstance(articleType, true));
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the instance made in the constructor. FragmentPagerAdapter asks for an item only
		// when that fragment is not yet in the FragmentManager.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A filtered_titles array shorter than the page count throws
		// ArrayIndexOutOfBoundsException here.
		return titles[position];
	}
}
