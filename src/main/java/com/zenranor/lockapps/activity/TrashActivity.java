/*
 * Lists the files in the AppLock Trash folder under external storage, in reverse of the order
 * listFiles gives, and on a tap offers to restore or delete one. Restore moves the file to the
 * Video folder when its name ends in ".smp4" and to the Image folder otherwise; Delete removes it.
 * After either action the list is rebuilt from disk, so it shows what is in the folder.
 */
package com.zenranor.lockapps.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenranor.lockapps.R;

import java.io.File;
import java.util.ArrayList;

public class TrashActivity extends AppCompatActivity {
    public ListView listView;
    public ArrayList<String> fileNames = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public File trashFolder;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_trash);
        listView = findViewById(R.id.list_view);

        trashFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppLock/Trash");
        // This first call runs before the adapter exists, which is why loadFileNames checks
        // adapter for null; later calls refresh the view through it.
        loadFileNames();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, fileNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The file is built from the name tapped, and being final lets both dialog
                // listeners act on that same file.
                final File file = new File(trashFolder, fileNames.get(i));
                AlertDialog.Builder builder = new AlertDialog.Builder(TrashActivity.this);
                builder.setTitle(file.getName());
                builder.setPositiveButton("Restore", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String folder = file.getName().endsWith(".smp4") ? "/AppLock/Video" : "/AppLock/Image";
                        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder);
                        // mkdirs creates the target folder and its parents if they are missing.
                        // Whether the move works or not, the refresh that follows shows the folder
                        // as it now is.
                        dir.mkdirs();
                        file.renameTo(new File(dir, file.getName()));
                        loadFileNames();
                    }
                });
                builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        file.delete();
                        loadFileNames();
                    }
                });
                builder.show();
            }
        });
    }

    public void loadFileNames() {
        fileNames.clear();
        File[] files = trashFolder.listFiles();
        if (files != null) {
            for (int i = files.length - 1; i >= 0; i--) {
                fileNames.add(files[i].getName());
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
