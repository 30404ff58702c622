package com.example.skabomusicapp;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric from its launcher activity (the README's start command) and
 * prints what the main screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Host host = new Host();
        host.launch();
        MainActivity main = host.openMain();

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        RecyclerView albums = main.findViewById(R.id.categories_recycler_view);
        for (int i = 0; i < albums.getChildCount(); i++) {
            TextView name = albums.getChildAt(i).findViewById(R.id.category_name);
            TextView performer = albums.getChildAt(i).findViewById(R.id.category_description);
            System.out.println("Album: " + name.getText() + " - " + performer.getText());
        }
        TextView song = main.findViewById(R.id.song_name);
        System.out.println("Player bar: " + song.getText());
    }
}
