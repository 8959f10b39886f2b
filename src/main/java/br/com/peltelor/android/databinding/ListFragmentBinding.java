/*
 * Inflates list_fragment, whose root is the SwipeRefreshLayout, and finds its RecyclerView once,
 * so callers use fields instead of findViewById.
 */
package br.com.peltelor.android.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.peltelor.android.R;

/**
 * Views of list_fragment, as view binding would generate them.
 */
public final class ListFragmentBinding {

    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;

    private ListFragmentBinding(SwipeRefreshLayout root) {
        swipeRefresh = root;
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public SwipeRefreshLayout getRoot() {
        return swipeRefresh;
    }

    public static ListFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cast requires the layout's root to be a SwipeRefreshLayout; attachToParent decides
        // whether the view is also added to parent.
        return new ListFragmentBinding((SwipeRefreshLayout) inflater.inflate(R.layout.list_fragment, parent, attachToParent));
    }
}
