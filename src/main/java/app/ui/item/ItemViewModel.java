package app.ui.item;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import app.api.Status;

import java.util.Date;

/**
 * Texts of one status row: "Linha N-Name - situation", the description and the date.
 */
public class ItemViewModel {

    private final String title;
    private final String description;
    private final String date;

    /**
     * The date reads relative to now ("5 minutes ago"), so each redraw of the list renews it.
     */
    public ItemViewModel(Long code, String situation, String description, Date date) {
        this(code, situation, description,
                date == null ? null : DateUtils.getRelativeTimeSpanString(date.getTime()).toString());
    }

    /**
     * The date reads as the device's date and time.
     */
    public ItemViewModel(Context context, Long code, String situation, String description, Date date) {
        this(code, situation, description, date == null ? null
                : DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date));
    }

    private ItemViewModel(Long code, String situation, String description, String date) {
        this.title = Status.formatCode(code, true) + " - " + situation;
        this.description = description;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }
}
