/*
 * Inflates the host layout and looks up the `NavController` attached to its `nav_host_fragment`
 * view. The static `NavigateToMoreOptionsDialog` forwards to the main activity's dialog method.
 * `RefreshSongFragment` forwards to `SongsFragment`'s static refresh.
 */
package com.example.skabomusicapp.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;

public class NavigationHostFragment extends Fragment {

    NavController navController;
    View nav_host_fragment_view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.host_fragment,container,false);
        setUpNavigation(view);
        return view;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void setUpNavigation(View v){
        nav_host_fragment_view = v.findViewById(R.id.nav_host_fragment);
        // `Navigation.findNavController` searches this view and its ancestors for a controller and
        // throws `IllegalStateException` if none is found.
        navController = Navigation.findNavController(nav_host_fragment_view);
    }

    /**
     * Static, so `FavoritesFragment` can call it without an instance of this fragment.
     */
    public static void NavigateToMoreOptionsDialog(){
        MainActivity.activityInstance.PrikaziCustomDiajlogMoreOtions();
    }

    public void RefreshSongFragment(){
        SongsFragment.RefreshAdapter();
    }
}
