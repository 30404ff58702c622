/*
 * Shows the categories supplied by the main activity in a two-column grid. Tapping a category asks
 * the activity for that category's songs by name and opens the songs screen with them in a bundle.
 * It then records the tapped category and hides the tabs. Every lookup goes through the shared
 * static `MainActivity.activityInstance`, so the activity must exist before this view is created.
 */
package com.example.skabomusicapp.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.skabomusicapp.AppClass;
import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.adapter.CategoryAdapter;
import com.example.skabomusicapp.model.CategoryModel;
import com.example.skabomusicapp.model.SongModel;
import com.example.skabomusicapp.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class AlbumsFragment extends Fragment {
    RecyclerView recyclerView;

    List<CategoryModel>categoryList;

    CategoryAdapter categoryAdapter;
    RecyclerView.LayoutManager layoutManager;
    NavController navController;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        recyclerView = view.findViewById(R.id.categories_recycler_view);

        // Loaded before `InitCategoryAdapter`, because the adapter is built over this list.
        // `recyclerView` must also be found before that call.
        categoryList = MainActivity.activityInstance.returnCategories();

        InitCategoryAdapter();
        return view;
    }

    private void InitCategoryAdapter(){
        categoryAdapter = new CategoryAdapter(categoryList, AppClass.GetApplicationContext());
        // A span count of 2 puts two items per row, so 5 categories fill 3 rows and the last row
        // has one item.
        layoutManager = new GridLayoutManager(AppClass.GetApplicationContext(),2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(categoryAdapter);
        categoryAdapter.setCategoryAdapterInterface(new CategoryAdapter.CategoryAdapterInterface() {
            @Override
            public void CategoryClicked(CategoryModel category) {
                // Songs are looked up by category name, so two categories with the same name
                // resolve to the same list.
                ArrayList<SongModel>songList = MainActivity.activityInstance.ReturnCategoryByName(category.getCategoryName());
                // Navigation runs before the clicked category is stored and before the tabs are
                // hidden; all three steps happen in this one click.
                NavigateToSongsFragment(songList);
                MainActivity.activityInstance.SetClickedAlbumModel(category);
                MainActivity.activityInstance.SetTabsVisibility(false);
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    private void NavigateToSongsFragment(ArrayList<SongModel> songList){
        // The controller is found again from the activity's `nav_host_fragment` on each click and
        // then stored in the field.
        navController = Navigation.findNavController(getActivity(),R.id.nav_host_fragment);
        Bundle bundle = new Bundle();
        // The receiving fragment must read the list back from the bundle under this same key.
        bundle.putParcelableArrayList(Constants.BUNDLE_KEY_SONGS_LIST,songList);
        navController.navigate(R.id.songsFragment,bundle);
    }
}
