// Stand-in for the drag-to-reorder grid's adapter: it holds the caller's own list
// and reorders that very list, so the caller's list follows the grid.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items;

    @SuppressWarnings("unchecked")
    public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        // The library copies items into its own list; this stub keeps and reorders the caller's
        // list.
        this.items = (List<Object>) items;
    }

    public Context getContext() {
        return context;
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
        return position;
    }

    void move(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }
}
