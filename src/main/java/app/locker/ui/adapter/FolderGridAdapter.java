package app.locker.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenranor.lockapps.R;
import com.zenranor.lockapps.activity.CameraActivity;

import java.util.ArrayList;

public class FolderGridAdapter extends BaseAdapter {
    public Activity activity;
    public ArrayList<String> names;
    public ArrayList<String> paths;

    public FolderGridAdapter(Activity activity, ArrayList<String> names, ArrayList<String> paths) {
        this.activity = activity;
        this.names = names;
        this.paths = paths;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_folder, parent, false);
        }
        TextView nameText = convertView.findViewById(R.id.folder_name);
        nameText.setText(names.get(position));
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
