/*
 * Creates one SheetFragment for each sheet id that DbHelper returns for the record, all at
 * construction and in the order returned. It then serves them by index: getCount() gives the count and
 * getItem(position) returns the fragment at that position.
 */
package hu.melrevel.android.app.sheet;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import hu.melrevel.android.app.database.DbHelper;

import java.util.LinkedList;
import java.util.List;

public class SheetPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	
	public SheetPagerAdapter(FragmentManager fm, Context ac, String retId) {
		super(fm);
		
		List<Long> sheet = DbHelper.getInstance(ac).getSheetIds(retId);
		fragments = new LinkedList<Fragment>();
        
		// For each sheet create a new fragment
		for(Long sh: sheet) {
			// Create a fragment for the sheet
			Fragment fr = new SheetFragment();
			
			// Pass the fragment the sheet id through the arguments 
			Bundle args = new Bundle();
			args.putLong("id", sh);
			fr.setArguments(args);
	    	
			fragments.add(fr);
		}
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0 to getCount()-1 makes the list throw IndexOutOfBoundsException.
		return fragments.get(position);
	}
}
