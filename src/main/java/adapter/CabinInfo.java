/*
 * Fills the rows of the cabin picker list: an ArrayAdapter over Item values binds each position's
 * image resource and name into a row layout, ticking the name's CheckedTextView for the selected
 * item. A row the list hands back is reused, so every bound field is set again on each call.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import alpha.snowfall3d.livewallpaper.R;

/**
 * The cabin picker's rows: each cabin's image and name, the selected cabin marked.
 */
public class CabinInfo extends ArrayAdapter<CabinInfo.Item> {
    private final int itemLayout;

    public CabinInfo(Context context, int itemLayout, Item[] items) {
        super(context, itemLayout, items);
        this.itemLayout = itemLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false leaves adding the row to the list; a recycled row is
        // reused as it is.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        Item item = getItem(position);
        ((ImageView) row.findViewById(R.id.cabinImage)).setImageResource(item.imageResId);
        CheckedTextView name = row.findViewById(R.id.cabinName);
        name.setText(item.name);
        // Called for false too, or a reused row would keep the mark of the cabin it showed before.
        name.setChecked(item.selected);
        return row;
    }

    public static class Item {
        public final String name;
        public final int id;
        public final int imageResId;
        public final boolean selected;

        public Item(String name, int id, int imageResId, boolean selected) {
            this.name = name;
            this.id = id;
            this.imageResId = imageResId;
            this.selected = selected;
        }
    }
}
