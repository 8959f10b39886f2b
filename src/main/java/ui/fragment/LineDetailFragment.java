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

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import databinding.ListFragmentBinding;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

import util.ColorUtils;

/**
 * Shows the status entries of the single line given by the "codigo" argument. It loads on every
 * resume and never refreshes on a timer.
 */
public class LineDetailFragment extends Fragment {

    private static final FirebaseCrashlytics log = FirebaseCrashlytics.getInstance();

    private final SecureRandom random = new SecureRandom();

    private Context context;

    private FirebaseAnalytics analytics;

    private q3.a_2 adController;

    private SwipeRefreshLayout swipeRefresh;

    private LinearLayoutManager layoutManager;

    private Parcelable scrollState;

    private ShareItemAdapter adapter;

    private StatusApi lineService;

    private Long lineCode;

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState
    ) {
        final Bundle bundle = this.r();

        if (bundle != null) {
            // With a bundle that lacks "codigo", getLong gives 0. With no bundle, lineCode stays
            // null and is passed on as null below.
            this.lineCode = bundle.getLong("codigo");
        }

        final ListFragmentBinding binding = ListFragmentBinding.inflate(inflater, container, false);

        final RecyclerView recyclerView = binding.recyclerView;
        // this.context was set in onAttach, which always runs before onCreateView.
        this.layoutManager = new LinearLayoutManager(this.context);
        final DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this.context, this.layoutManager.l2());

        recyclerView.h(dividerItemDecoration);
        recyclerView.setLayoutManager(this.layoutManager);

        this.swipeRefresh = binding.swipeRefresh;

        final Integer color = ColorUtils.getLineColor(this.context, this.lineCode);
        // With no color for this line, the default spinner colors are kept.
        if (color != null) {
            this.swipeRefresh.setColorSchemeColors(color);
        }

        final FragmentActivity activity = this.l();

        // Without an activity the adapter stays null, and loaded items are then dropped.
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
    public void n0(final Bundle savedInstanceState) {
        super.n0(savedInstanceState);

        this.analytics = FirebaseAnalytics.getInstance(this.context);
        this.lineService = NetworkFactory.getApiService(this.context);

        AdHelper.loadAd(this.context, new q3.b_2() {
            @Override
            public void b(final q3.a_2 adController) {
                super.b(LineDetailFragment.this.adController);
                LineDetailFragment.this.adController = adController;
            }
        });
    }

    @Override
    public void I0() {
        super.I0();
        final MainActivity mainActivity = (MainActivity) this.l();

        if (mainActivity != null) {
            // The drawer is disabled on this screen; the status list enables it again.
            mainActivity.setDrawerEnabled(false);

            final NavigationView navigationView = mainActivity.getNavigationView();
            final MenuItem currentItem = navigationView.getCheckedItem();

            // The line-status menu item stays checked, because this screen is reached from that
            // list.
            if (currentItem == null || currentItem.getItemId() != R.id.menu_main_line_status) {
                navigationView.setCheckedItem(R.id.menu_main_line_status);
            }
        }
        // Loads even when the host is not a MainActivity.
        this.loadLines();
    }

    @Override
    public void D0() {
        super.D0();
        // Only the scroll position is saved here, since this screen has no timer to stop.
        this.scrollState = this.layoutManager.d1();
    }

    private void onRefresh(final FragmentActivity activity) {
        // Shows an ad on roughly half of manual refreshes, once one has loaded.
        if (this.adController != null && this.random.nextBoolean()) {
            this.adController.d(activity);
        }
        this.loadLines();
    }

    /**
     * Loads the status entries of the selected line.
     */
    private void loadLines() {
        if (!this.swipeRefresh.l()) {
            this.swipeRefresh.setRefreshing(true);
        }

        this.lineService.getStatusByCode(this.lineCode).I(new hb.d_2<List<StatusId>>() {
            @Override
            public void a(
                    final hb.b_2<List<StatusId>> call, final hb.t_2<List<StatusId>> response
            ) {
                // A null body leaves the list unchanged; the spinner is still stopped below.
                final List<StatusId> items = response.a();

                if (items != null) {
                    final List<StatusId> unmodifiableItems = Collections.unmodifiableList(items);

                    if (LineDetailFragment.this.adapter != null) {
                        LineDetailFragment.this.adapter.setItems(unmodifiableItems);
                        LineDetailFragment.this.adapter.i();

                        // Applied once, after the new items are set, then cleared.
                        if (LineDetailFragment.this.scrollState != null) {
                            LineDetailFragment.this.layoutManager.onRestoreInstanceState(LineDetailFragment.this.scrollState);
                            LineDetailFragment.this.scrollState = null;
                        }
                    }
                }

                if (LineDetailFragment.this.swipeRefresh.l()) {
                    LineDetailFragment.this.swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void b(final hb.b_2<List<StatusId>> call, final Throwable error) {
                LineDetailFragment.log.recordException(error);
                Toast.makeText(LineDetailFragment.this.context,
                               error.toString(),
                               Toast.LENGTH_SHORT
                ).show();

                if (LineDetailFragment.this.swipeRefresh.l()) {
                    LineDetailFragment.this.swipeRefresh.setRefreshing(false);
                }
            }
        });
    }
}
