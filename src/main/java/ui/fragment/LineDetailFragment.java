/*
 * Shows the status entries of one line, picked by a long in the fragment arguments, in a
 * swipe-to-refresh list. onAttach stores the context that onCreate and onCreateView then use:
 * onCreate gets the analytics instance and API service and starts loading an interstitial ad, and
 * onCreateView builds the list, its adapter and the spinner color. onResume locks the drawer and
 * requests the entries, and onPause keeps the scroll position so the next successful load can
 * restore it. A pull to refresh may show the ad first and then reloads.
 */
package ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.AdHelper;

import app.api.NetworkFactory;
import app.api.StatusApi;
import app.api.StatusId;
import app.ui.adapter.ShareItemAdapter;

import br.com.peltelor.android.R;
import br.com.peltelor.android.activity.MainActivity;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import br.com.peltelor.android.databinding.ListFragmentBinding;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

import util.ColorUtils;

public class LineDetailFragment extends Fragment {

    private static final FirebaseCrashlytics log = FirebaseCrashlytics.getInstance();

    /**
     * Backs the coin flip that shows the ad on about half of the refreshes.
     */
    private final SecureRandom random = new SecureRandom();

    private Context context;

    private FirebaseAnalytics analytics;

    /**
     * Null until the asynchronous ad load calls back, which is why onRefresh checks it.
     */
    private InterstitialAd interstitialAd;

    private SwipeRefreshLayout swipeRefresh;

    private LinearLayoutManager layoutManager;

    /**
     * Saved in onPause, applied once after the next successful load, then cleared so later reloads
     * keep the current position.
     */
    private Parcelable scrollState;

    private ShareItemAdapter adapter;

    private StatusApi lineService;

    /**
     * Null when the fragment has no arguments; the same value goes to the adapter and to every
     * request.
     */
    private Long lineCode;

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState
    ) {
        final Bundle bundle = this.getArguments();

        if (bundle != null) {
            // Bundle.getLong returns 0 when the key is missing, so a bundle without it gives code
            // 0, not null.
            this.lineCode = bundle.getLong("codigo");
        }

        final ListFragmentBinding binding = ListFragmentBinding.inflate(inflater, container, false);

        final RecyclerView recyclerView = binding.recyclerView;
        this.layoutManager = new LinearLayoutManager(this.context);
        final DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this.context, this.layoutManager.getOrientation());

        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(this.layoutManager);

        this.swipeRefresh = binding.swipeRefresh;

        final Integer color = ColorUtils.getLineColor(this.context, this.lineCode);
        // The spinner takes the line's color only when one is returned; otherwise its default
        // colors remain.
        if (color != null) {
            this.swipeRefresh.setColorSchemeColors(color);
        }

        final FragmentActivity activity = this.getActivity();

        // Without an activity neither the refresh listener nor the adapter is set, so pulls
        // trigger nothing and loaded entries are never shown.
        if (activity != null) {
            this.swipeRefresh.setOnRefreshListener(() -> this.onRefresh(activity));
            this.adapter = new ShareItemAdapter(activity, this.analytics, this.lineCode, null);
            recyclerView.setAdapter(this.adapter);
        }
        return binding.getRoot();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.analytics = FirebaseAnalytics.getInstance(this.context);
        this.lineService = NetworkFactory.getApiService(this.context);

        AdHelper.loadAd(this.context, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(final InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                LineDetailFragment.this.interstitialAd = interstitialAd;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        final MainActivity mainActivity = (MainActivity) this.getActivity();

        if (mainActivity != null) {
            // The drawer is locked on this screen, while the line-status menu entry stays checked.
            mainActivity.setDrawerEnabled(false);

            final NavigationView navigationView = mainActivity.getNavigationView();
            final MenuItem currentItem = navigationView.getCheckedItem();

            if (currentItem == null || currentItem.getItemId() != R.id.menu_main_line_status) {
                navigationView.setCheckedItem(R.id.menu_main_line_status);
            }
        }
        // Runs on every resume, so the entries are fetched again each time the screen comes back
        // into view.
        this.loadLines();
    }

    @Override
    public void onPause() {
        super.onPause();
        // layoutManager is set in onCreateView, which always runs before the fragment can pause.
        this.scrollState = this.layoutManager.onSaveInstanceState();
    }

    private void onRefresh(final FragmentActivity activity) {
        // nextBoolean gives a one-in-two chance of the ad; the reload happens either way.
        if (this.interstitialAd != null && this.random.nextBoolean()) {
            this.interstitialAd.show(activity);
        }
        this.loadLines();
    }

    /**
     * Loads the status entries of the selected line.
     */
    private void loadLines() {
        // Turn the spinner on only if a swipe has not already done so.
        if (!this.swipeRefresh.isRefreshing()) {
            this.swipeRefresh.setRefreshing(true);
        }

        // Retrofit on Android delivers these callbacks on the main thread, so they can update
        // views directly.
        this.lineService.getStatusByCode(this.lineCode).enqueue(new Callback<List<StatusId>>() {
            @Override
            public void onResponse(
                    final Call<List<StatusId>> call, final Response<List<StatusId>> response
            ) {
                // body() is null for unsuccessful HTTP responses; the old items then stay and only
                // the spinner is stopped.
                final List<StatusId> items = response.body();

                if (items != null) {
                    final List<StatusId> unmodifiableItems = Collections.unmodifiableList(items);

                    if (LineDetailFragment.this.adapter != null) {
                        LineDetailFragment.this.adapter.setItems(unmodifiableItems);
                        LineDetailFragment.this.adapter.notifyDataSetChanged();

                        if (LineDetailFragment.this.scrollState != null) {
                            LineDetailFragment.this.layoutManager.onRestoreInstanceState(LineDetailFragment.this.scrollState);
                            LineDetailFragment.this.scrollState = null;
                        }
                    }
                }

                // Cleared on both the response and failure paths, so no outcome leaves the spinner
                // running.
                if (LineDetailFragment.this.swipeRefresh.isRefreshing()) {
                    LineDetailFragment.this.swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(final Call<List<StatusId>> call, final Throwable error) {
                // The failure goes to Crashlytics and is shown as a short toast with the exception
                // text.
                LineDetailFragment.log.recordException(error);
                Toast.makeText(LineDetailFragment.this.context,
                               error.toString(),
                               Toast.LENGTH_SHORT
                ).show();

                if (LineDetailFragment.this.swipeRefresh.isRefreshing()) {
                    LineDetailFragment.this.swipeRefresh.setRefreshing(false);
                }
            }
        });
    }
}
