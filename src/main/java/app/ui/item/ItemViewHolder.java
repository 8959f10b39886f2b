/*
 * Holds one row's ItemViewBinding so that the views found once can be filled again when
 * RecyclerView reuses the row.
 */
package app.ui.item;

import androidx.recyclerview.widget.RecyclerView;

import br.com.peltelor.android.databinding.ItemViewBinding;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    private final ItemViewBinding binding;

    public ItemViewHolder(ItemViewBinding binding) {
        super(binding.root);
        this.binding = binding;
    }

    public ItemViewBinding getBinding() {
        return binding;
    }
}
