/*
 * Lists the status of every line in a swipe-to-refresh list and keeps it current while it is
 * visible. onAttach stores the context used by onCreate (analytics, API service, interstitial ad)
 * and by onCreateView (list, adapter, spinner color). Inside MainActivity, onResume starts a Timer
 * that requests fresh statuses once a minute and asks the adapter to redraw each second in
 * between; onPause saves the scroll position and cancels that timer. Each successful response
 * replaces the adapter's items and, on Android O and later, is also passed to
 * PushNotifier.createChannels. A pull to refresh may show the ad before it reloads.
 */
package ui.fragment;

import android.content.Context;
import android.os.Build;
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
import app.api.Status;
import app.api.StatusApi;
import app.ui.adapter.ItemListAdapter;

import br.com.peltelor.android.R;
import br.com.peltelor.android.activity.MainActivity;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import br.com.peltelor.android.databinding.ListFragmentBinding;

import notification.PushNotifier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import util.ColorUtils;

public class LineStatusFragment extends Fragment {

    private static final FirebaseCrashlytics log = FirebaseCrashlytics.getInstance();

    /**
     * Backs the coin flip that shows the ad on about half of the manual refreshes.
     */
    private final SecureRandom random = new SecureRandom();

    private Context context;

    private FirebaseAnalytics analytics;

    private InterstitialAd interstitialAd;

    private SwipeRefreshLayout swipeRefresh;

    private LinearLayoutManager layoutManager;

    /**
     * Captured in onPause and applied once after the next successful load, then cleared so later
     * reloads do not jump back to it.
     */
    private Parcelable scrollState;

    /**
     * A new timer is made on each resume, because a Timer that has been cancelled cannot schedule
     * tasks again.
     */
    private Timer refreshTimer;

    private ItemListAdapter adapter;

    private StatusApi lineService;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // onCreate and onCreateView read this field, so they rely on onAttach having run first, which
        // the fragment lifecycle guarantees.
        this.context = context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.analytics = FirebaseAnalytics.getInstance(this.context);
        this.lineService = NetworkFactory.getApiService(this.context);

        // The ad arrives asynchronously; interstitialAd stays null until this callback runs, which
        // is why onRefresh checks for null.
        AdHelper.loadAd(this.context, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(final InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                LineStatusFragment.this.interstitialAd = interstitialAd;
            }
        });
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState
    ) {

        final ListFragmentBinding binding = ListFragmentBinding.inflate(inflater, container, false);

        final RecyclerView recyclerView = binding.recyclerView;
        this.layoutManager = new LinearLayoutManager(this.context);
        final DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this.context, this.layoutManager.getOrientation());

        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(this.layoutManager);

        this.swipeRefresh = binding.swipeRefresh;
        // One app-wide color from ColorUtils, applied unconditionally, unlike the per-line color
        // on the detail screen.
        this.swipeRefresh.setColorSchemeColors(ColorUtils.getColor(this.context));

        final FragmentActivity activity = this.getActivity();

        // Without an activity neither the listener nor the adapter is set, so pulls do nothing and
        // responses are not shown.
        if (activity != null) {
            this.swipeRefresh.setOnRefreshListener(() -> this.onRefresh(activity));
            this.adapter = new ItemListAdapter(activity, this.analytics, null);
            recyclerView.setAdapter(this.adapter);
        }
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        final MainActivity mainActivity = (MainActivity) this.getActivity();

        if (mainActivity != null) {
            // The drawer is available on this top-level list, unlike on the detail screen.
            mainActivity.setDrawerEnabled(true);

            final NavigationView navigationView = mainActivity.getNavigationView();
            final MenuItem currentItem = navigationView.getCheckedItem();

            if (currentItem == null || currentItem.getItemId() != R.id.menu_main_line_status) {
                navigationView.setCheckedItem(R.id.menu_main_line_status);
            }

            // Reloads the statuses every minute and redraws the list every second in between.
            final TimerTask refreshTask = new TimerTask() {

                // Runs on the UI thread; any exception from the load is recorded instead of
                // escaping into the main looper.
                private void refreshOnUiThread() {
                    try {
                        refreshData(LineStatusFragment.this);
                    } catch (Exception e) {
                        LineStatusFragment.log.recordException(e);
                    }
                }

                @Override
                public void run() {
                    // Exceptions are caught here because an uncaught one would end the Timer
                    // thread and cancel every pending task.
                    try {
                        mainActivity.runOnUiThread(this::refreshOnUiThread);
                        // Each tick issues one reload and then schedules 59 redraws at 1 to 59
                        // seconds. With ticks at 0, 60 and 120 s, the list reloads at 0, redraws
                        // at 1 through 59, reloads at 60, and so on.
                        for (int i = 1; i < 60; i++) {
                            final TimerTask updateTask = new TimerTask() {
                                private void refreshAdapter() {
                                    try {
                                        if (LineStatusFragment.this.adapter != null) {
                                            LineStatusFragment.this.adapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        LineStatusFragment.log.recordException(e);
                                    }
                                }

                                @Override
                                public void run() {
                                    try {
                                        // Timer tasks run on a background thread, so the adapter
                                        // call is posted to the UI thread.
                                        mainActivity.runOnUiThread(this::refreshAdapter);
                                    } catch (Exception e) {
                                        LineStatusFragment.log.recordException(e);
                                    }
                                }
                            };
                            // The delay is counted from this run. The task goes on the same timer,
                            // so cancelling it in onPause also drops redraws that have not fired yet.
                            LineStatusFragment.this.refreshTimer.schedule(updateTask, i * 1000);
                        }
                    } catch (Exception e) {
                        LineStatusFragment.log.recordException(e);
                    }
                }
            };
            this.refreshTimer = new Timer();
            // Delay 0 makes the first tick, and so the first load, run at once; later ticks follow
            // about every 60000 ms, each timed from when the previous one actually ran.
            this.refreshTimer.schedule(refreshTask, 0, 60000);

        } else {
            // Outside MainActivity there is no timer: the list loads once here and afterwards only
            // on a pull.
            this.loadLines();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.scrollState = this.layoutManager.onSaveInstanceState();
        // Stops the minute-by-minute reloads while the fragment is not in the foreground.
        this.refreshTimer.cancel();
    }

    private void onRefresh(final FragmentActivity activity) {
        // nextBoolean gives a one-in-two chance of the ad; the reload runs regardless.
        if (this.interstitialAd != null && this.random.nextBoolean()) {
            this.interstitialAd.show(activity);
        }
        this.loadLines();
    }

    /**
     * Loads the status of all lines.
     */
    private void loadLines() {
        // Turn the spinner on only if a swipe has not already done so; timer reloads rely on this
        // to show progress.
        if (!this.swipeRefresh.isRefreshing()) {
            this.swipeRefresh.setRefreshing(true);
        }

        // Retrofit on Android delivers the callbacks on the main thread, so views can be touched
        // directly.
        this.lineService.getStatuses().enqueue(
                new Callback<List<Status>>() {

                    /**
                     * Shows the received line statuses.
                     */
                    @Override
                    public void onResponse(
                            final Call<List<Status>> call, final Response<List<Status>> response
                    ) {
                        // body() is null for unsuccessful HTTP responses; the previous items then
                        // stay and only the spinner is stopped.
                        final List<Status> items = response.body();

                        if (items != null) {
                            final List<Status> unmodifiableItems =
                                    Collections.unmodifiableList(items);

                            // Notification channels exist only from API 26 (O), so older versions
                            // skip this call and only update the list.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                PushNotifier.createChannels(LineStatusFragment.this.context,
                                                            unmodifiableItems
                                );
                            }
                            if (LineStatusFragment.this.adapter != null) {
                                LineStatusFragment.this.adapter.setItems(unmodifiableItems);
                                LineStatusFragment.this.adapter.notifyDataSetChanged();

                                if (LineStatusFragment.this.scrollState != null) {
                                    layoutManager.onRestoreInstanceState(scrollState);
                                    LineStatusFragment.this.scrollState = null;
                                }
                            }
                        }

                        // Cleared on both the response and failure paths, so no outcome leaves the
                        // spinner running.
                        if (LineStatusFragment.this.swipeRefresh.isRefreshing()) {
                            LineStatusFragment.this.swipeRefresh.setRefreshing(false);
                        }
                    }

                    /**
                     * Records the failure and shows it to the user.
                     */
                    @Override
                    public void onFailure(final Call<List<Status>> call, final Throwable error) {
                        LineStatusFragment.log.recordException(error);
                        Toast.makeText(LineStatusFragment.this.context,
                                       error.toString(),
                                       Toast.LENGTH_SHORT
                        ).show();

                        if (LineStatusFragment.this.swipeRefresh.isRefreshing()) {
                            LineStatusFragment.this.swipeRefresh.setRefreshing(false);
                        }
                    }
                }
        );
    }

    /**
     * The timer's UI-thread runnable comes through here: each minute it starts a request and shows
     * the spinner, without the chance of an ad that onRefresh adds.
     */
    private static void refreshData(final LineStatusFragment lineStatusFragment) {
        lineStatusFragment.loadLines();
    }
}
