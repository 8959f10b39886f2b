/*
 * Drives MainActivity under Robolectric against a StatusServer that starts once for the whole
 * class. Each test installs providers and builds a resumed activity; teardown turns off injected
 * failures and destroys the activity. The helpers find the RecyclerView of whichever fragment
 * fills the main frame, so they work on both the list and the detail screen, and they read a row's
 * text, visibility and box color. Tests wait on conditions with waitFor and compare server
 * requests counted from a point, because the request log keeps growing across tests.
 */
package br.com.peltelor.android;

import static br.com.peltelor.android.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.NetworkFactory;

import br.com.peltelor.android.activity.MainActivity;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.server.StatusServer;
import ui.fragment.LineDetailFragment;
import ui.fragment.LineStatusFragment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The line status list, a line's detail and sharing, against the replacement status server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class LineStatusTest {

    /**
     * Shared by all tests; its request log is never reset, hence requestsSince.
     */
    private static StatusServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() {
        server = TestApp.server();
    }

    @Before
    public void start() throws Exception {
        TestApp.installProviders();
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // Null turns off the failure path set by a test, so the next test loads normally.
        server.failRequests(null);
        controller.pause().stop().destroy();
    }

    private RecyclerView list() {
        // Whichever fragment is current: the status list, or a line's detail after a row click.
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_layout);
        return fragment.requireView().findViewById(R.id.recycler_view);
    }

    private View row(int position) {
        // The holder is null while that position is not laid out; row then gives null, which the
        // wait conditions check for.
        final RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int boxColor(View row) {
        // The color box background is a GradientDrawable; its default color is compared with the
        // line's color resource.
        return ((GradientDrawable) row.findViewById(R.id.color_box).getBackground()).getColor().getDefaultColor();
    }

    private List<RecordedRequest> requestsSince(int count) {
        final List<RecordedRequest> requests = server.requests();
        return requests.subList(count, requests.size());
    }

    private void waitForList() throws InterruptedException {
        // Ready means all six lines are in the adapter, the last row is laid out and the refresh
        // spinner has stopped.
        waitFor(() -> list().getAdapter().getItemCount() == 6 && row(5) != null
                && !((SwipeRefreshLayout) list().getParent()).isRefreshing());
    }

    @Test
    public void listsEveryLineFromTheServer() throws Exception {
        waitForList();
        final View line3 = row(2);
        assertEquals("Linha 3-Vermelha - Paralisada", text(line3, R.id.title));
        assertEquals("Pessoa na via na estação Brás.", text(line3, R.id.description));
        assertTrue(shown(line3, R.id.description) && shown(line3, R.id.date) && shown(line3, R.id.color_box));
        assertEquals("Mar 11, 2024", text(line3, R.id.date));
        assertEquals(ContextCompat.getColor(activity, R.color.L03), boxColor(line3));
        assertFalse(shown(line3, R.id.progress));
        // Line 1's newest status has no description.
        assertEquals("Linha 1-Azul - Operação Normal", text(row(0), R.id.title));
        assertFalse(shown(row(0), R.id.description));
        assertEquals("Linha 15-Prata - Paralisada", text(row(5), R.id.title));

        final NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertEquals("Linha 4-Amarela", notifications.getNotificationChannel("A04").getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("A15").getImportance());

        // The status load is the first request to /api/status.
        final RecordedRequest request = server.requests().stream()
                .filter(r -> r.getPath().equals("/api/status")).findFirst().get();
        // The header is also the failure message, so a mismatch shows the actual value.
        assertTrue(request.getHeader("User-Agent"), request.getHeader("User-Agent").matches(
                "Status Metro / 1\\.0 \\(1\\); standalone; \\(.*; .*; SDK 35; Android .*\\)"));
    }

    @Test
    public void refreshesByHandAndOnTimersWhileResumed() throws Exception {
        waitForList();
        final int[] redraws = {0};
        // onChanged counts whole-list redraws, which is what both reloads and timer ticks cause.
        list().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        final int before = server.requests().size();
        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) list().getParent();
        // The listener is read by reflection to start a refresh as a pull would; the layout has no
        // public way to call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipeRefresh, "mListener").onRefresh();
        // The spinner shows at once, before the reload answers.
        assertTrue(swipeRefresh.isRefreshing());
        waitFor(() -> !swipeRefresh.isRefreshing());
        assertEquals("/api/status", requestsSince(before).get(0).getPath());

        // Redraws come every second without a reload, and stop on pause.
        final int afterRefresh = redraws[0];
        waitFor(() -> redraws[0] >= afterRefresh + 2);
        // Only the manual reload reached the server; the timed redraws fetched nothing.
        assertEquals(1, requestsSince(before).size());
        controller.pause();
        final int paused = redraws[0];
        // A real sleep longer than the one-second period, then running the main looper, would have
        // delivered a tick if the timer were still running after pause.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals(paused, redraws[0]);
        // Resumed again, so the teardown's pause starts from a resumed activity.
        controller.resume();
    }

    @Test
    public void aFailedLoadShowsTheErrorAndStopsTheSpinner() throws Exception {
        waitForList();
        // Only the list endpoint fails; the earlier successful load stays on screen.
        server.failRequests("/api/status");
        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) list().getParent();
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipeRefresh, "mListener").onRefresh();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !swipeRefresh.isRefreshing());
        final String error = ShadowToast.getTextOfLatestToast();
        // The toast text holds the exception, and the same text is logged at ERROR under the
        // FirebaseCrashlytics tag.
        assertTrue(error.contains("Exception"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.equals(error)));
        // The list keeps what it had.
        assertEquals(6, list().getAdapter().getItemCount());
    }

    private void openLine3() throws InterruptedException {
        waitForList();
        row(2).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_layout)
                instanceof LineDetailFragment && list().getAdapter().getItemCount() == 3 && row(2) != null);
    }

    @Test
    public void aRowOpensTheLineDetailWhereEachStatusLoads() throws Exception {
        openLine3();
        // A row's spinner hides once that status has loaded.
        waitFor(() -> !shown(row(0), R.id.progress) && !shown(row(2), R.id.progress));
        assertEquals("Linha 3-Vermelha - Paralisada", text(row(0), R.id.title));
        assertEquals("Linha 3-Vermelha - Velocidade Reduzida", text(row(1), R.id.title));
        assertEquals("Linha 3-Vermelha - Operação Normal", text(row(2), R.id.title));
        assertEquals(ContextCompat.getColor(activity, R.color.L03), boxColor(row(1)));
        assertTrue(shown(row(0), R.id.date) && shown(row(0), R.id.color_box));
        // Opening the detail logs a select_content event naming the line's code and name.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg
                .startsWith("select_content {content_type=linha, item_id=3, item_name=Linha 3-Vermelha}"));

        // The drawer is locked and home goes back to the list.
        final DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // The detail sits on the back stack, and home pops it.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        final MenuItem home = new RoboMenuItem(android.R.id.home);
        assertTrue(activity.onOptionsItemSelected(home));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_layout)
                instanceof LineStatusFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void aDetailRowThatFailsToLoadKeepsItsSpinner() throws Exception {
        // Every per-status request fails, while the list's /api/status does not start with this
        // path and still loads.
        server.failRequests("/api/status/id/");
        openLine3();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A failed row keeps its spinner and leaves the title hidden.
        assertTrue(shown(row(0), R.id.progress));
        assertFalse(shown(row(0), R.id.title));

        // A reused row keeps its spinner when the answer for the item it showed before comes last.
        server.failRequests("/api/status/id/10");
        final RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(0);
        // The holder is bound first to position 1, whose status loads, then back to position 0,
        // whose load fails.
        list().getAdapter().bindViewHolder(holder, 1);
        list().getAdapter().bindViewHolder(holder, 0);
        // Waits until every OkHttp call has finished, so both answers have arrived before the
        // holder is checked.
        waitFor(() -> NetworkFactory.getOkHttpClient(activity).dispatcher().runningCallsCount() == 0);
        assertTrue(shown(holder.itemView, R.id.progress));
        assertFalse(shown(holder.itemView, R.id.title));
    }

    @Test
    public void aLoadedDetailRowSharesItsStatus() throws Exception {
        // A stored URL for status 6, the second row, becomes that row's share text.
        activity.getSharedPreferences(activity.getPackageName() + ".URLS_BY_IDS", Context.MODE_PRIVATE)
                .edit().putString("6", "https://example.org/status/6").commit();
        openLine3();
        waitFor(() -> !shown(row(1), R.id.progress) && !shown(row(0), R.id.progress));

        row(1).performClick();
        // The share goes through a chooser that wraps the ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://example.org/status/6", share.getStringExtra(Intent.EXTRA_TEXT));
        // The title joins line name, status and description with " - ".
        assertEquals("Linha 3-Vermelha - Velocidade Reduzida - Maior tempo de parada nas estações devido ao grande fluxo de passageiros.",
                share.getStringExtra(Intent.EXTRA_TITLE));

        row(0).performClick();
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With no stored URL for status 10, the shared link is built from the server's host and
        // port and an id query.
        assertEquals("https://" + server.hostAndPort() + "/?id=10", share.getStringExtra(Intent.EXTRA_TEXT));
        final List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // Sharing logs a share event with the status id and its full title.
        assertEquals("share {content_type=status, item_id=10, item_name=Linha 3-Vermelha - Paralisada"
                + " - Pessoa na via na estação Brás.}", events.get(events.size() - 1).msg);
        assertNotNull(share.getClipData());
    }
}
