/*
 * Backs the intruder photo grid with a list of PhotoItem. Each cell loads its image from the
 * item's file path, and a check box bound to the item's selected flag shows while multi-select is
 * on. Selection lives in the items themselves, so selectAll, isAllSelected and getSelectedItems
 * read and write the same flags the cells display.
 */
package app.intruder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.calculator.vault.hide.lock.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The intruder photo grid's cells. In multi-select each cell shows a check mark for its selection.
 */
public class PhotoAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    /**
     * setItems keeps the caller's list rather than a copy, so the selected flags are shared with
     * whoever passed it.
     */
    private ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
    private boolean multiSelect = false;

    public PhotoAdapter(Context context, ImageLoader imageLoader) {
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
    }

    public void setItems(ArrayList<PhotoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public PhotoItem getPhotoItem(int position) {
        return items.get(position);
    }

    /**
     * This does not refresh the grid; the check boxes change visibility only when the cells are
     * next drawn.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * Flips the flag and updates this cell's box directly instead of redrawing the whole grid. The
     * view must be the cell currently showing this position.
     */
    public void toggleSelection(View view, int position) {
        PhotoItem item = items.get(position);
        item.selected = !item.selected;
        ((CheckBox) view.findViewById(R.id.cbSelected)).setChecked(item.selected);
    }

    public void selectAll(boolean selected) {
        for (PhotoItem item : items) {
            item.selected = selected;
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list counts as all selected and returns true.
     */
    public boolean isAllSelected() {
        for (PhotoItem item : items) {
            if (!item.selected) {
                return false;
            }
        }
        return true;
    }

    public ArrayList<PhotoItem> getSelectedItems() {
        ArrayList<PhotoItem> selected = new ArrayList<PhotoItem>();
        for (PhotoItem item : items) {
            if (item.selected) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are reused. Every field is set again below, so a recycled cell never keeps the
        // previous photo's check state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_grid_item, parent, false);
        }
        PhotoItem item = items.get(position);
        ImageView photo = (ImageView) convertView.findViewById(R.id.imgPhoto);
        if (imageLoader != null) {
            imageLoader.displayImage("file://" + item.path, photo);
        }
        CheckBox mark = (CheckBox) convertView.findViewById(R.id.cbSelected);
        mark.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        mark.setChecked(item.selected);
        return convertView;
    }
}
