/*
 * Lists status ids for one line and fills each row by fetching its Status from the API when the
 * row is bound. Binding first puts the row in a loading state, with the progress bar tinted by the
 * line's color and the other views hidden, and then enqueues a request for that id. The reply
 * fills the row only if the holder still shows the same id, and it then makes tapping the row open
 * a share chooser and log a share event. A failed request is recorded to Crashlytics and shown as
 * a toast, and the row stays in its loading state.
 */
package app.ui.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.content.Intent;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.peltelor.android.R;
import br.com.peltelor.android.databinding.ItemViewBinding;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.api.NetworkFactory;
import app.api.Status;
import app.api.StatusApi;
import app.api.StatusId;
import app.notify.ShareIntents;
import app.ui.item.ItemViewHolder;
import app.ui.item.ItemViewModel;
import util.ColorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShareItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * Obtained once when the class loads and shared by every instance of this adapter.
     */
    private static final FirebaseCrashlytics logger = FirebaseCrashlytics.getInstance();
    private final FragmentActivity context;
    private final LayoutInflater inflater;
    private final Long lineCode;
    private final FirebaseAnalytics analytics;
    private final StatusApi apiService;
    private List<StatusId> items;

    public ShareItemAdapter(FragmentActivity context, FirebaseAnalytics analytics, Long lineCode, List<StatusId> items) {
        super();
        setHasStableIds(true);
        this.context = context;
        this.analytics = analytics;
        this.lineCode = lineCode;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // Each adapter builds one API service from the activity context at construction and uses
        // it for all of its row requests.
        this.apiService = NetworkFactory.getApiService(context);
    }

    public void setItems(List<StatusId> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        if (items == null) {
            return super.getItemId(position);
        }
        return items.get(position).getId();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        if (items == null) {
            return;
        }
        final ItemViewBinding binding = holder.getBinding();
        // The color key depends on lineCode, not on the item, so every row gets the same color. For
        // example, 7 gives "L07" and 12 gives "L12".
        final String colorKey = "L" + String.format(Locale.ENGLISH, "%02d", lineCode);
        Integer itemColor = ColorUtils.getColor(context, colorKey);
        // Tint lists on progress bars exist only from API 21, so older devices keep the default
        // tint; with no line color, the accent color is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            binding.progress.setIndeterminateTintList(ColorStateList.valueOf(itemColor == null ? ContextCompat.getColor(context, R.color.colorAccent) : itemColor));
        }
        // All content views are hidden before the request, so a recycled holder never shows the
        // previous row's data while it loads.
        binding.progress.setVisibility(View.VISIBLE);
        binding.colorBox.setVisibility(View.GONE);
        binding.title.setVisibility(View.GONE);
        binding.description.setVisibility(View.GONE);
        binding.date.setVisibility(View.GONE);
        GradientDrawable background = (GradientDrawable) binding.colorBox.getBackground();
        background.setColor(itemColor == null ? ContextCompat.getColor(context, android.R.color.black) : itemColor);
        // The id is captured now; the callback compares it with the holder's id when the reply
        // arrives, because the holder may have been rebound in the meantime.
        final Long itemId = items.get(position).getId();
        // Every bind sends a new request, including a rebind of a position that already loaded;
        // Retrofit on Android delivers the callback on the main thread, so views can be changed
        // there.
        apiService.getStatusById(itemId).enqueue(new Callback<Status>() {

            private void share(Long id, Long code, String situation, String description, View view) {
                Intent shareIntent = ShareIntents.createShareIntent(context, id, code, situation, description, null);
                // A null chooser title leaves the title to the system.
                Intent chooserIntent = Intent.createChooser(shareIntent, null);
                context.startActivity(chooserIntent);
                if (analytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "status");
                    // Joins the formatted code, the situation and, only when it is non-empty, the
                    // description with " - ", for example "<code> - S - D", or "<code> - S" when
                    // the description is empty.
                    String name = Status.formatCode(code, true) + " - " + situation;
                    if (description != null && !description.isEmpty()) {
                        name += " - ";
                        name += description;
                    }
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
                    analytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
                }
            }

            @Override
            public void onResponse(Call<Status> call, Response<Status> response) {
                // A null body, as on an unsuccessful response, leaves the row in its loading
                // state, and so does a response for an item the holder no longer shows.
                Status item = response.body();
                if (item != null && holder.getItemId() == itemId) {
                    Long code = item.getCode();
                    String situation = item.getSituation();
                    String description = item.getDescription();
                    // This row shows the creation date, whereas ItemListAdapter shows the modified
                    // date.
                    Date date = item.getCreated();
                    ItemViewModel viewModel = new ItemViewModel(context, code, situation, description, date);
                    binding.bind(viewModel);
                    binding.colorBox.setVisibility(View.VISIBLE);
                    binding.title.setVisibility(View.VISIBLE);
                    // The description was hidden at bind time, so it is shown only when non-empty,
                    // while the date view is shown even when the date is null.
                    if (description != null && !description.isEmpty()) {
                        binding.description.setVisibility(View.VISIBLE);
                    }
                    binding.date.setVisibility(View.VISIBLE);
                    binding.root.setOnClickListener(view -> share(itemId, code, situation, description, view));
                    // Hiding the progress bar last ends the loading state only once the row is
                    // filled.
                    binding.progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<Status> call, Throwable t) {
                // The row is not reset here, so it keeps its progress bar, and a later rebind
                // sends a fresh request.
                logger.recordException(t);
                Toast.makeText(context, t.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ItemViewBinding binding = ItemViewBinding.inflate(inflater, parent, false);
        return new ItemViewHolder(binding);
    }
}
