/*
 * A generic RecyclerView adapter. Subclasses pass a row layout and parallel arrays of map keys and
 * view ids. The holder looks up the views once per row, and each bind copies the map values into
 * them by index.
 */
package app.zendatec.recharge.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one map per row: the value of each key goes into the TextView with the matching id of the row
 * layout. The list adapters of the screens extend it with their row layout and keys.
 */
public class MapRowAdapter extends RecyclerView.Adapter<MapRowAdapter.ViewHolder> {
    protected final Context context;
    /**
     * The list is held by reference, so changes made by its owner show only after a notify call.
     */
    protected final ArrayList<HashMap<String, String>> items;
    private final int rowLayout;
    private final String[] keys;
    /**
     * keys[i] fills viewIds[i]; if keys is longer than viewIds, binding throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] viewIds;

    public MapRowAdapter(Context context, ArrayList<HashMap<String, String>> items, int rowLayout, String[] keys, int[] viewIds) {
        this.context = context;
        this.items = items;
        this.rowLayout = rowLayout;
        this.keys = keys;
        this.viewIds = viewIds;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row its layout params but
        // leaves adding it to RecyclerView.
        View row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        return new ViewHolder(row, viewIds);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HashMap<String, String> item = items.get(position);
        for (int i = 0; i < keys.length; i++) {
            // A missing key sets null text, so a recycled row never keeps a value from its earlier
            // item.
            holder.views[i].setText(item.get(keys[i]));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView[] views;

        ViewHolder(View row, int[] viewIds) {
            super(row);
            views = new TextView[viewIds.length];
            for (int i = 0; i < viewIds.length; i++) {
                // The views are found once per holder rather than on every bind; an id absent from
                // the layout gives null and fails at the first bind.
                views[i] = row.findViewById(viewIds[i]);
            }
        }
    }
}
