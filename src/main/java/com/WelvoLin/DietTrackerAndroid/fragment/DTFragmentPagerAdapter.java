/*
 * Feeds a view pager with four pages, building a new fragment for each position it is asked for.
 */
package com.WelvoLin.DietTrackerAndroid.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class DTFragmentPagerAdapter extends FragmentPagerAdapter{

	private Context mContext;

	@Override
	public Fragment getItem(int position) {
		// Positions 0 to 2 each get their own fragment, and every other position, 3 included, gets
		// SettingsFragment; getCount keeps requests within 0 to 3.
		if (position == 0){
			return new TrendsFragment();
		}else if(position == 1 ){
			return new TestFragment();

		}else if(position == 2 ){
			return new RecepiesFragment();

		}else {
			return new SettingsFragment();
		}

	}

	@Override
	public int getCount() {
		return 4;
	}

	public DTFragmentPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		mContext = context;
	}
}
