/*
 * Inflates activity_main and finds its toolbar, navigation drawer, ad container and content frame
 * once, so callers reach them through fields; the drawer layout is both the root and a field.
 */
package br.com.peltelor.android.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.peltelor.android.R;

import com.google.android.material.navigation.NavigationView;

/**
 * Views of activity_main, as view binding would generate them.
 */
public final class ActivityMainBinding {

    public final DrawerLayout drawerLayout;
    public final Toolbar toolbar;
    public final NavigationView navigationView;
    public final RelativeLayout adContainer;
    public final FrameLayout frameLayout;

    /**
     * Each lookup runs once, at construction; if the layout lacks an id, that field stays null.
     */
    private ActivityMainBinding(DrawerLayout root) {
        drawerLayout = root;
        toolbar = root.findViewById(R.id.toolbar);
        navigationView = root.findViewById(R.id.navigation_view);
        adContainer = root.findViewById(R.id.ad_container);
        frameLayout = root.findViewById(R.id.activity_main_frame_layout);
    }

    public DrawerLayout getRoot() {
        return drawerLayout;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // With no parent and no attach, the root comes back detached for the caller to set as
        // content; the cast fails if the layout's root is not a DrawerLayout.
        return new ActivityMainBinding((DrawerLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
