/*
 * Shows one hidden image full screen and offers share, export, move to a folder and move to trash.
 * The image path comes from the intent extra "id". onCreate loads the image twice: Glide draws it,
 * and BitmapFactory decodes it into the bitmap field. Export, move and trash re-encode that bitmap
 * instead of copying the file. Folder names under AppLock/Folder are read once at creation into
 * folderNames, which the move dialog lists. Move and trash write the new JPEG first, delete the
 * source path only after the stream closes, then finish and open GalleryActivity; export keeps the
 * source.
 */
package com.zenranor.lockapps.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.locker.ui.adapter.FolderListAdapter;

import com.bumptech.glide.Glide;
import com.zenranor.lockapps.R;
import com.jsibbold.zoomage.ZoomageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FullDetailsActivity extends AppCompatActivity {
    public ImageView backButton;
    public RelativeLayout shareButton, exportButton, moveButton, deleteButton;
    public ZoomageView zoomImageView;
    public String imagePath;
    public EditText folderNameInput;
    public TextView confirmButton,cancelButton;
    public ArrayList<String> folderNames;
    /**
     * Shared by the move and trash dialogs; each button press reassigns it before show(), so the
     * listeners inside always dismiss the dialog that is currently open.
     */
    public AlertDialog dialog;
    public ListView folderListView;
    /**
     * Decoded once in onCreate; every write compresses this in-memory copy at JPEG quality 100, so
     * outputs are re-encoded images, not byte copies of imagePath.
     */
    public Bitmap bitmap;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_full_details);
        zoomImageView = findViewById(R.id.myZoomageView);
        shareButton = findViewById(R.id.shar_btb);
        exportButton = findViewById(R.id.exp_btn);
        moveButton=findViewById(R.id.move_btn);
        deleteButton=findViewById(R.id.del_btnn);
        backButton=findViewById(R.id.back_btn);

        imagePath = getIntent().getStringExtra("id");
        Glide.with(this)
                .load("file://" + imagePath)
                .into(zoomImageView);
        bitmap=BitmapFactory.decodeFile(imagePath);
        folderNames=new ArrayList<>();
        folderNames.clear();
        File f=Environment.getExternalStorageDirectory();
        // Must run before the move dialog opens, because the dialog's adapter wraps this same list
        // and does not read the disk itself.
        loadFolderNames(new File(f.getAbsolutePath()+"/AppLock/Folder"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File imageFile = new File(imagePath);
                // The authority string must match the app's declared FileProvider; a content URI
                // is handed to the other app instead of the raw path so it can open the file.
                Uri imageUri = FileProvider.getUriForFile(FullDetailsActivity.this, "com.zenranor.lockapps.provider", imageFile);
                shareImage(imageUri);
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportImage(bitmap);
            }
        });
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(FullDetailsActivity.this);
            View view1 = getLayoutInflater().inflate(R.layout.newfolder_box, null);
            folderNameInput = view1.findViewById(R.id.text_pass);
            confirmButton = view1.findViewById(R.id.pla_btn);
            folderListView=view1.findViewById(R.id.list_view);
            // Tapping a listed folder moves the image there; typing a name and confirming does the
            // same, and since saveToFolder calls mkdirs a new name creates that folder.
            FolderListAdapter folderAdapter=new FolderListAdapter(FullDetailsActivity.this,folderNames);
            folderListView.setAdapter(folderAdapter);
            folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String folderName=folderNames.get(i);
                    saveToFolder(bitmap, folderName);
                    dialog.dismiss();
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is trimmed; an empty name leaves the path ending in Folder// which
                    // resolves to AppLock/Folder itself, so the image lands in the folder root.
                    String folderName = folderNameInput.getText().toString().trim();
                    saveToFolder(bitmap, folderName);
                    dialog.dismiss();
                    }
            });
            builder.setView(view1);
            dialog = builder.create();
            dialog.getWindow().setBackgroundDrawableResource((R.drawable.dailog_design));
            dialog.show();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FullDetailsActivity.this);
                // Confirming trashes the image and cancelling only closes the dialog;
                // confirmButton is reused from the move dialog and simply reassigned here.
                View view2= getLayoutInflater().inflate(R.layout.move_trash_list,null);
                cancelButton = view2.findViewById(R.id.cancle);
                confirmButton = view2.findViewById(R.id.pla_btn);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveToTrash(bitmap);
                        dialog.dismiss();
                    }
                });
                builder.setView(view2);
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource((R.drawable.dailog_design));
                dialog.show();
            }
        });

    }
    /**
     * Writes the bitmap under AppLock/Trash as a .sjpg file named by the current time in
     * milliseconds, e.g. a time of 1234 gives 1234.sjpg, then deletes the file at imagePath. If
     * opening or writing the stream throws, the catch shows a toast and the original stays,
     * because the delete only runs after close.
     */
    public final void moveToTrash(Bitmap bitmap) {
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppLock/Trash/");
            file.mkdirs();
            String filename = String.format("%d.sjpg", System.currentTimeMillis());
            File outFile = new File(file, filename);
            fileOutputStream = new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            File file1=new File(imagePath);
            file1.delete();
            // This screen is finished and a fresh GalleryActivity is started, so the user leaves
            // the view of the now deleted file.
            finish();
            startActivity(new Intent(getApplicationContext(),GalleryActivity.class));
            Toast.makeText(getApplicationContext(), "Delete SucessFully ", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Delete failed", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Delete failed", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Same steps as moveToTrash but targets AppLock/Folder/<folderName>; mkdirs creates the folder
     * when missing. On success there is no toast, only the return to the gallery; on failure the
     * source file is kept.
     */
    public void saveToFolder(Bitmap bitmap, String folderName) {
            FileOutputStream fileOutputStream = null;
            try {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppLock/Folder/" + folderName + "/");
                file.mkdirs();
                String filename = String.format("%d.sjpg", System.currentTimeMillis());
                File outFile = new File(file, filename);
                fileOutputStream = new FileOutputStream(outFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                File file1=new File(imagePath);
                file1.delete();
                finish();
                startActivity(new Intent(getApplicationContext(),GalleryActivity.class));
                finish();
           } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Move failed", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Move failed", Toast.LENGTH_SHORT).show();
          }
    }

    public final void shareImage(Uri photouri) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, photouri);
        startActivity(Intent.createChooser(sendIntent, "Share image Using"));
    }
    /**
     * Appends the name of every entry in f, walking the listFiles array from last to first, so
     * folderNames holds them in reverse of that order. Entries are not filtered to directories,
     * and the 1024-byte length check only logs. A missing or unreadable folder makes listFiles
     * return null, leaving the list unchanged.
     */
    public void loadFolderNames(File f) {
        File[] files = f.listFiles();
        if (files != null) {
            for (int i = files.length - 1; i >= 0; i--) {
                String filePath = files[i].toString();
                String filename = files[i].getName();
                File file = new File(filePath);
                if (file.length() <= 1024) {
                    Log.i("Invalid_Image", "Delete Image");
                }
                folderNames.add(filename);
                Log.e("Video_list", filename);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }


    /**
     * Writes a visible .jpg copy under an export directory at the storage root and keeps the
     * source file; the toast shows the full path written, e.g. …/export/1234.jpg for a time of
     * 1234 ms.
     */
    public final void exportImage(Bitmap bitmap) {
        FileOutputStream fileOutputStream =null;
        try {
            File file =new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/export/");
            file.mkdirs();
            String filename = String.format("%d.jpg", System.currentTimeMillis());
            File outFile=new File(file,filename);
            fileOutputStream =new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            Log.e("Tag", "onPictureTaken - wrote to " + outFile.getAbsolutePath());
            Toast.makeText(getApplicationContext(), "Export "+outFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Export failed", Toast.LENGTH_SHORT).show();
        }
        catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Export failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override public void onResume() {
        super.onResume();
    }
}
