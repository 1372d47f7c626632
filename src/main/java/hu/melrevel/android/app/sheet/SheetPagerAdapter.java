/*
 * Creates one SheetFragment for each sheet id that DbHelper returns for the record, all at
 * construction and in the order returned. It then serves them by index: c() gives the count and
 * n(position) returns the fragment at that position.
 */
package hu.melrevel.android.app.sheet;

import android.content.Context;
import android.os.Bundle;

import b.e.a.c_2;
import b.e.a.h;
import b.e.a.l;

import hu.melrevel.android.app.database.DbHelper;

import java.util.LinkedList;
import java.util.List;

public class SheetPagerAdapter extends l {
	private List<c_2> fragments;
	
	public SheetPagerAdapter(h fm, Context ac, String retId) {
		super(fm);
		
		List<Long> sheet = DbHelper.getInstance(ac).getSheetIds(retId);
		fragments = new LinkedList<c_2>();
        
		// For each sheet create a new fragment
		for(Long sh: sheet) {
			// Create a fragment for the sheet
			c_2 fr = new SheetFragment();
			
			// Pass the fragment the sheet id through the arguments 
			Bundle args = new Bundle();
			args.putLong("id", sh);
			fr.W0(args);
	    	
			fragments.add(fr);
		}
	}

	@Override
	public int c() {
		return fragments.size();
	}

	@Override
	public c_2 n(int position) {
		// A position outside 0 to c()-1 makes the list throw IndexOutOfBoundsException.
		return fragments.get(position);
	}
}
