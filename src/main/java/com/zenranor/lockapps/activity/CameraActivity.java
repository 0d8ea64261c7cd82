/*
 * Shows a grid of files from the folder named by the EXTRA_FOLDER extra or, without it, from the
 * AppLock Image and Video folders under external storage. Paths are gathered once in onCreate, and
 * the adapter reads them by position. A tap opens a video viewer for names ending in ".smp4" and
 * an image viewer otherwise, passing the path as "id".
 */
package com.zenranor.lockapps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zenranor.lockapps.R;

import java.io.File;
import java.util.ArrayList;

public class CameraActivity extends AppCompatActivity {
    // Path of the one folder to show, sent by the gallery's folder grid
    public static final String EXTRA_FOLDER = "folder";

    public GridView gridView;
    public ArrayList<String> filePaths = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_camera);
        gridView = findViewById(R.id.grid_view);

        filePaths.clear();
        String folder = getIntent().getStringExtra(EXTRA_FOLDER);
        if (folder != null) {
            loadFiles(new File(folder));
        } else {
            File f = Environment.getExternalStorageDirectory();
            loadFiles(new File(f.getAbsolutePath() + "/AppLock/Image"));
            // With no folder given, the images come first and then the videos, each block reversed
            // on its own.
            loadFiles(new File(f.getAbsolutePath() + "/AppLock/Video"));
        }

        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return filePaths.size();
            }

            @Override
            public Object getItem(int position) {
                return filePaths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Views are recycled, and Glide loading into a reused ImageView replaces any
                // earlier request for it.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_image, parent, false);
                }
                ImageView imageView = convertView.findViewById(R.id.image);
                Glide.with(CameraActivity.this).load(filePaths.get(position)).into(imageView);
                return convertView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String path = filePaths.get(i);
                Intent intent;
                if (path.endsWith(".smp4")) {
                    intent = new Intent(getApplicationContext(), VideoFullActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), FullDetailsActivity.class);
                }
                intent.putExtra("id", path);
                startActivity(intent);
            }
        });
    }

    public void loadFiles(File f) {
        // listFiles returns null when the folder is missing or cannot be read, and then the list
        // is left unchanged. Its order is not guaranteed, so the reversal does not promise any
        // sort.
        File[] files = f.listFiles();
        if (files != null) {
            // Example: for a, b, c returned in that order, the paths are added as c, b, a.
            for (int i = files.length - 1; i >= 0; i--) {
                filePaths.add(files[i].getAbsolutePath());
            }
        }
    }
}
