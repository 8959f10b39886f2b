package br.com.peltelor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.item.ItemViewModel;

import br.com.peltelor.android.R;

/**
 * Views of item_view, as view binding would generate them, and bind to fill them from a model.
 */
public final class ItemViewBinding {

    public final View root;
    public final View colorBox;
    public final TextView title;
    public final TextView description;
    public final TextView date;
    public final ProgressBar progress;

    private ItemViewBinding(View root) {
        this.root = root;
        colorBox = root.findViewById(R.id.color_box);
        // Each row colours its own box: the background must not share its state with other rows.
        colorBox.getBackground().mutate();
        title = root.findViewById(R.id.title);
        description = root.findViewById(R.id.description);
        date = root.findViewById(R.id.date);
        progress = root.findViewById(R.id.progress);
    }

    public static ItemViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ItemViewBinding(inflater.inflate(R.layout.item_view, parent, attachToParent));
    }

    public void bind(ItemViewModel model) {
        title.setText(model.getTitle());
        description.setText(model.getDescription());
        date.setText(model.getDate());
    }
}
