/*
 * Extends the plain folder list with a tile layout and a click that opens CameraActivity for one
 * folder. names and paths are parallel: the tile at position i shows names[i] and opens paths[i],
 * so both lists need the same order and length.
 */
package app.locker.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenranor.lockapps.R;
import com.zenranor.lockapps.activity.CameraActivity;

import java.util.ArrayList;

/** The folder list as a grid of tiles; a tap opens that folder's files. */
public class FolderGridAdapter extends FolderListAdapter {
    public ArrayList<String> paths;

    public FolderGridAdapter(Activity activity, ArrayList<String> names, ArrayList<String> paths) {
        super(activity, names);
        this.paths = paths;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_folder, parent, false);
        }
        TextView nameText = convertView.findViewById(R.id.folder_name);
        nameText.setText(names.get(position));
        // The listener is set again on every bind, including recycled views, so a reused tile
        // opens the folder of its current position rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CameraActivity.class);
                intent.putExtra(CameraActivity.EXTRA_FOLDER, paths.get(position));
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
}
