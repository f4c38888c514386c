package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.weltalor.plugins.tasker.EditActivity;

import java.util.List;

/**
 * Spinner adapter listing SinkDevice items as "alias(prefix)".
 */
public final class ActivityItemAdapter extends BaseAdapter implements SpinnerAdapter {

    public final EditActivity activity;
    public final List items;

    public ActivityItemAdapter(EditActivity activity, List items)
    {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The ID is the position, so IDs change whenever the list is reordered.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        TextView textView;
        if (convertView != null) {
            // Recycled views are cast directly, so they must be TextViews created by this adapter.
            textView = (TextView) convertView;
        } else {
            textView = (TextView) activity.getLayoutInflater().inflate(android.R
                .layout.simple_dropdown_item_1line, parent, false);
        }
        SinkDevice sink = (SinkDevice) items.get(position);
        // For example, alias "Kitchen" with prefix "X" shows as "Kitchen(X)", with no space.
        String sinkText = sink.getAlias() + "(" + sink.getPrefix() + ")";
        textView.setText(sinkText);
        return textView;
    }
}
