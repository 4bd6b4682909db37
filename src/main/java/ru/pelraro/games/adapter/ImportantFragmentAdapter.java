/*
 * Pages two ImportantFragment instances, materials first and updates second. Page titles are read
 * from important_titles by the same position, so that array must list its titles in that order and
 * hold at least two of them.
 */
package ru.pelraro.games.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.games.R;
import ru.pelraro.games.fragment.ImportantFragment;

/**
 * Tabs of the important screen: important materials and updates, both created up front.
 */
public class ImportantFragmentAdapter extends FragmentPagerAdapter {

	private List<ImportantFragment> list;

	private String[] titles;

	public ImportantFragmentAdapter(FragmentManager fm, Context context) {
		super(fm);
		titles = context.getResources().getStringArray(R.array.important_titles);
		list = new ArrayList<ImportantFragment>();
		list.add(ImportantFragment.getInstance(ImportantFragment.TYPE_MATERIALS));
		list.add(ImportantFragment.getInstance(ImportantFragment.TYPE_UPDATES));
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the instance made in the constructor. FragmentPagerAdapter calls this only when
		// the fragment for the position is not already in the FragmentManager.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// An important_titles array with fewer than two entries throws
		// ArrayIndexOutOfBoundsException here.
		return titles[position];
	}
}
