/*
 * Adapter for a ListView of names in the platform's single-line row layout; the count, the item
 * and the id all come from the position in names. Rows are recycled through convertView, so the
 * text is reset on every bind. FolderGridAdapter reuses the activity and names fields and replaces
 * getView.
 */
package app.locker.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FolderListAdapter extends BaseAdapter {
    public Activity activity;
    public ArrayList<String> names;

    public FolderListAdapter(Activity activity, ArrayList<String> names) {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView nameText = convertView.findViewById(android.R.id.text1);
        nameText.setText(names.get(position));
        return convertView;
    }
}
