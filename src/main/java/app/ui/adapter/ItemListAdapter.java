/*
 * Shows a list of Status rows in a RecyclerView, binding each row's code, situation, description
 * and modified date into a shared item layout and coloring its box by code. Row ids come from each
 * Status id with stable ids on, so the view can match rows across updates. Tapping a row replaces
 * the main frame with a LineDetailFragment for that code, puts the change on the back stack and
 * logs a select-content event when analytics is present.
 */
package app.ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import br.com.peltelor.android.R;
import br.com.peltelor.android.databinding.ItemViewBinding;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.api.Status;
import app.ui.item.ItemViewHolder;
import app.ui.item.ItemViewModel;
import util.ColorUtils;
import ui.fragment.LineDetailFragment;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ItemListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private final FragmentActivity context;
    private final LayoutInflater inflater;
    private final FirebaseAnalytics analytics;
    private List<Status> items;

    public ItemListAdapter(FragmentActivity context, FirebaseAnalytics analytics, List<Status> items) {
        super();
        // Stable ids have to be set before the adapter is attached to a RecyclerView; getItemId
        // supplies them from each Status id.
        setHasStableIds(true);
        this.context = context;
        this.analytics = analytics;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<Status> items) {
        this.items = items;
    }

    private void openDetail(Long code, View view) {
        FragmentManager manager = context.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = new LineDetailFragment();
        Bundle args = new Bundle();
        args.putLong("codigo", code);
        fragment.setArguments(args);
        transaction.replace(R.id.activity_main_frame_layout, fragment);
        // Adding the transaction to the back stack lets Back return to the list instead of leaving
        // the activity.
        transaction.addToBackStack(null);
        transaction.commit();
        // Analytics is optional; with null, only the navigation happens.
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, code);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "linha");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, Status.formatCode(code, true));
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        if (items == null) {
            // Falls back to the base id when there is no list, though getItemCount returns 0 in
            // that case, so rows are not requested.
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
        // The layout is shared with ShareItemAdapter, which shows a progress bar while loading;
        // here the data is already at hand, so the bar is hidden.
        if (binding.progress.getVisibility() == View.VISIBLE) {
            binding.progress.setVisibility(View.GONE);
        }
        Status item = items.get(position);
        final Long code = item.getCode();
        final String situation = item.getSituation();
        final String description = item.getDescription();
        final Date date = item.getModified();
        binding.bind(new ItemViewModel(code, situation, description, date));
        // The color key is the code padded to two digits with an L prefix: code 5 gives "L05" and
        // 14 gives "L14"; a key with no color falls back to black.
        final String colorKey = "L" + String.format(Locale.ENGLISH, "%02d", code);
        Integer itemColor = ColorUtils.getColor(context, colorKey);
        GradientDrawable background = (GradientDrawable) binding.colorBox.getBackground();
        background.setColor(itemColor == null ? ContextCompat.getColor(context, android.R.color.black) : itemColor);
        binding.colorBox.setVisibility(View.VISIBLE);
        binding.title.setVisibility(View.VISIBLE);
        // The description shows only when non-empty and hides when null or empty, while the date
        // view below is only ever turned on here, never off.
        if (description != null && !description.isEmpty() && binding.description.getVisibility() == View.GONE) {
            binding.description.setVisibility(View.VISIBLE);
        } else if (description == null || description.isEmpty()) {
            binding.description.setVisibility(View.GONE);
        }
        if (date != null && binding.date.getVisibility() == View.GONE) {
            binding.date.setVisibility(View.VISIBLE);
        }
        // The listener captures this row's code, so rebinding the holder for another position
        // replaces it with that row's code.
        binding.root.setOnClickListener(view -> openDetail(code, view));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ItemViewBinding binding = ItemViewBinding.inflate(inflater, parent, false);
        return new ItemViewHolder(binding);
    }
}
