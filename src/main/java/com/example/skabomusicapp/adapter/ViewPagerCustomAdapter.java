/*
 * Supplies the two pages of a ViewPager: a NavigationHostFragment at 0 and a FavoritesFragment at
 * 1. It records each page's fragment tag when the page is instantiated.
 */
package com.example.skabomusicapp.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.skabomusicapp.view.fragments.FavoritesFragment;
import com.example.skabomusicapp.view.fragments.NavigationHostFragment;

import java.util.WeakHashMap;

public class ViewPagerCustomAdapter extends FragmentPagerAdapter
{
        /**
         * Maps a page position to the tag the FragmentManager gave that page's fragment; only
         * instantiateItem fills it.
         */
        private WeakHashMap<Integer, String> _fragmentsTags = new WeakHashMap<>();

        private Context _context;
        @Override
        public int getCount()
        {
            return 2;
        }

        private FragmentManager _fragmentManager;

        public ViewPagerCustomAdapter(FragmentManager fm, int behavior, Context context) {

            super(fm, behavior);

            this._context = context;

            _fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position)
        {
            // A recorded tag returns the fragment already in the manager instead of making a new
            // one.
            if(_fragmentsTags.containsKey(position))
            {
                return _fragmentManager.findFragmentByTag(_fragmentsTags.get(position));
            }

            switch (position)
            {
                case 0:
                    return new NavigationHostFragment();

                case 1:
                    return new FavoritesFragment();
            }

            // Positions other than 0 and 1 yield null; getCount keeps positions within 0 to 1.
            return null;
        }

        // remembers each page's fragment tag so getItem can reuse the existing fragment
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The superclass finds the fragment already attached for this position or calls
            // getItem to create one.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            _fragmentsTags.put(position, fragment.getTag());

            return fragment;
        }

}
