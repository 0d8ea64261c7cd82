/*
 * Lists the distinct album names of images in external media storage, in first-seen order, and
 * opens ItemActivity for the tapped album, passing its name under "name". The list is built once
 * in onCreate from a MediaStore query.
 */
package com.zenranor.lockapps.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenranor.lockapps.R;

import java.util.ArrayList;

public class AddItemActivity extends AppCompatActivity {
    public ListView listView;
    public ArrayList<String> albumNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_item);
        listView = findViewById(R.id.list_view);

        albumNames.clear();
        // Only the bucket name column is asked for, so it is column 0 in the getString call below.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, null, null, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            // Images at the storage root have no album
            if (name != null && !albumNames.contains(name)) {
                albumNames.add(name);
            }
        }
        cursor.close();

        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, albumNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getApplicationContext(), ItemActivity.class);
                // The clicked index matches albumNames because the adapter shows that same list.
                intent.putExtra("name", albumNames.get(i));
                startActivity(intent);
            }
        });
    }
}
