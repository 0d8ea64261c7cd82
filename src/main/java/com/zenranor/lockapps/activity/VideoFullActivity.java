/*
 * Plays one stored video full screen and lets the user share, export, move to a folder, move to
 * trash or leave. The video's path arrives in the "id" intent extra and is kept in videoPath,
 * which every action reads. Export, move and trash each run as a background AsyncTask. Each opens
 * the file through the FileProvider content URI, copies its bytes into a directory under external
 * storage and then opens another activity and finishes this one. Move and trash also delete the
 * source. The move and delete dialogs share the confirmButton and dialog fields, so each dialog
 * reassigns them when it opens.
 */
package com.zenranor.lockapps.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;

import app.locker.ui.adapter.FolderListAdapter;

import com.zenranor.lockapps.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class VideoFullActivity extends AppCompatActivity {
    public VideoView videoView;
    public String videoPath;
    public RelativeLayout shareButton;
    public RelativeLayout moveButton;
    public RelativeLayout exportButton;
    public RelativeLayout deleteButton;
    public ImageView backButton;

    public final void shareVideo(Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share Video Using"));
    }

    /**
     * Names of the entries in AppLock/Folder, filled once in onCreate. The move dialog's adapter
     * is built from this same list, so a list row's position indexes it directly.
     */
    public ArrayList<String> folderNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_full);
        videoView = findViewById(R.id.videoview);
        shareButton = findViewById(R.id.shar_btb);
        exportButton = findViewById(R.id.exp_btn);
        moveButton = findViewById(R.id.move_btn);
        deleteButton = findViewById(R.id.del_btnn);
        backButton = findViewById(R.id.back_btn);


        // The same string is parsed as a URI for playback and wrapped in a File for the share,
        // move, trash and export actions.
        videoPath = getIntent().getStringExtra("id");
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        Uri uri = Uri.parse(videoPath);

        folderNames = new ArrayList<>();
        folderNames.clear();
        File fileFolder = Environment.getExternalStorageDirectory();
        // Loaded before any button can be pressed, so the move dialog always sees the list built
        // at creation time.
        loadFolderNames(new File(fileFolder.getAbsolutePath() + "/AppLock/Folder"));

        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        // Playback starts at once; the MediaController anchored to the view supplies the on-screen
        // controls.
        videoView.start();


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File videoFile = new File(videoPath);
                // The authority string must match the provider declared for the app; getUriForFile
                // throws IllegalArgumentException when the file lies outside the provider's
                // configured paths.
                Uri videoUri = FileProvider.getUriForFile(VideoFullActivity.this, "com.zenranor.lockapps.provider", videoFile);
                shareVideo(videoUri);
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportVideo(videoPath);
            }
        });

        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoFullActivity.this);
                View view1 = getLayoutInflater().inflate(R.layout.newfolder_box,null);
                folderNameInput = view1.findViewById(R.id.text_pass);
                confirmButton = view1.findViewById(R.id.pla_btn);
                folderListView = view1.findViewById(R.id.list_view);

                FolderListAdapter folderAdapter = new FolderListAdapter(VideoFullActivity.this,folderNames);
                folderListView.setAdapter(folderAdapter);
                folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position indexes folderNames directly because the adapter was built from
                        // that same list.
                        String folderName = folderNames.get(position);
                        // Choosing an existing folder starts the background move and closes the
                        // dialog at once, without waiting for the copy.
                        moveToFolder(videoPath,folderName);
                        dialog.dismiss();
                    }
                });

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed name is trimmed and passed on as is. moveToFolder creates the
                        // directory if it is missing, so "Trips" yields
                        // AppLock/Folder/Trips/save_<millis>.smp4. An empty name puts the file
                        // directly in AppLock/Folder.
                        String folderName = folderNameInput.getText().toString().trim();
                        moveToFolder(videoPath, folderName);
                        dialog.dismiss();

                    }
                });
                builder.setView(view1);
                dialog = builder.create();
                // Must come after create(), because the window belongs to the created dialog.
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dailog_design);
                dialog.show();

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Overwrites the confirmButton and dialog fields that the move dialog also uses,
                // so only the dialog opened last is tracked.
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoFullActivity.this);
                View view1 = getLayoutInflater().inflate(R.layout.move_trash_list, null);
                cancelButton = view1.findViewById(R.id.cancle);
                confirmButton = view1.findViewById(R.id.pla_btn);
                

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming moves the video into the trash directory instead of deleting
                        // it outright.
                        moveToTrash(videoPath);
                        dialog.dismiss();

                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                builder.setView(view1);
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dailog_design);
                dialog.show();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without touching the file.
                finish();
            }
        });
    }

    public TextView cancelButton;
    public TextView folderNameInput;
    public TextView confirmButton;
    public ListView folderListView;
    public AlertDialog dialog;
    /**
     * Walks listFiles() from last to first, so names are appended in reverse of that array's
     * order. Every entry is added, whether it is a file or a directory. The size check at 1024
     * bytes only logs and never skips or deletes an entry. When the directory is missing or
     * unreadable, listFiles() returns null and the list stays unchanged.
     */
    public void loadFolderNames(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (int i = files.length - 1; i >= 0; i--) {
                String filename = files[i].getName();
                File f = files[i];
                if (f.length() <= 1024) {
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
     * Copies the file into AppLock/Trash on a background thread, then deletes the source; any
     * exception is printed and reported as failed.
     */
    public void moveToTrash(String videoPath) {
        new AsyncTask<Void, Integer, String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public String doInBackground(Void... voids) {
                try {

                    File videoFile = new File(videoPath);
                    // Creates Uri object of videoFile using FileProvider
                    Uri videoUri = FileProvider.getUriForFile(VideoFullActivity.this.getApplicationContext(), "com.zenranor.lockapps.provider", videoFile);

                    // Reads through the content resolver using the FileProvider URI, so the path
                    // must satisfy the same provider rules as the share button.
                    AssetFileDescriptor afd = VideoFullActivity.this.getContentResolver().openAssetFileDescriptor(videoUri, "r");
                    InputStream in = afd.createInputStream();
                    Log.e("Copy", "Copy file successful." + in);

                    File fileFolder = Environment.getExternalStorageDirectory();
                    File directory = new File(fileFolder.getAbsolutePath() + "/AppLock/Trash");
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    // The name comes from the current milliseconds, e.g. save_<millis>.smp4, so
                    // repeated trashes of different videos do not collide.
                    String fileName = "save_" + System.currentTimeMillis() + ".smp4";
                    File newFile = new File(directory, fileName);

                    if (newFile.exists()) {
                        newFile.delete();
                    }
                    OutputStream out = new FileOutputStream(newFile);

                    // Copies in 1024-byte chunks until read() returns -1 at end of stream.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                    // Runs only after both streams have closed; an exception earlier jumps to the
                    // catch, which leaves the source in place.
                    videoFile.delete();
                    // Opens GalleryActivity and finishes this activity from the background thread
                    // before returning. onPostExecute then shows its toast through the application
                    // context, which outlives this activity.
                    Intent backFolder = new Intent(getApplicationContext(), GalleryActivity.class);
                    startActivity(backFolder);
                    finish();
                    Log.e("Copy", "Copy file successful.");
                    return videoPath;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPostExecute(String result) {
                // A non-null result means the whole copy-and-delete block finished.
                Toast.makeText(getApplicationContext(), result != null ? "Task Complect" : "Delete failed", Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    /**
     * Copy-then-delete move into AppLock/Folder/<folderName>, run on a background thread; the
     * source is deleted only after both streams close, so a failed copy keeps it.
     */
    public void moveToFolder(String videoPath,String folderName){
        new AsyncTask<Void, Integer, String>() {
            @Override
            public String doInBackground(Void... voids) {
                try {
                    File videoFile = new File(videoPath);
                    // Creates Uri object of videoFile using FileProvider
                    Uri videoUri = FileProvider.getUriForFile(VideoFullActivity.this.getApplicationContext(), "com.zenranor.lockapps.provider", videoFile);
                    AssetFileDescriptor afd = VideoFullActivity.this.getContentResolver().openAssetFileDescriptor(videoUri, "r");
                    InputStream in = afd.createInputStream();
                    Log.e("Copy", "Copy file successful." + in);

                    File fileFolder = Environment.getExternalStorageDirectory();
                    // Trailing slash plus the given name: folderName "Trips" resolves to
                    // <external>/AppLock/Folder/Trips/.
                    File directory = new File(fileFolder.getAbsolutePath() + "/AppLock/Folder/" + folderName + "/");
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    String fileName = "save_" + System.currentTimeMillis() + ".smp4";
                    File newFile = new File(directory, fileName);
                    if (newFile.exists()) {
                        newFile.delete();
                    }
                    OutputStream out = new FileOutputStream(newFile);

                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                    // Deletes the file named by the activity's videoPath field; both move-dialog
                    // callers pass that same field as the parameter.
                    File fdelete = new File(VideoFullActivity.this.videoPath);
                    fdelete.delete();
                    Intent backFolder = new Intent(getApplicationContext(), GalleryActivity.class);
                    startActivity(backFolder);
                    finish();
                    return videoPath;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                // Only failure is reported here; on success the activity has already moved to
                // GalleryActivity.
                if (result == null) {
                    Toast.makeText(getApplicationContext(), "Move failed", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Copies the video into <external>/export/ with an .mp4 extension, unlike the .smp4 used for
     * trash and folders. The source file is kept. On success it opens CameraActivity and finishes
     * this activity.
     */
    public void exportVideo(String videoPath) {
        new AsyncTask<Void, Integer, String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public String doInBackground(Void... voids) {
                try {
                    File videoFile = new File(videoPath);
                    // Creates Uri object of videoFile using FileProvider
                    Uri videoUri = FileProvider.getUriForFile(VideoFullActivity.this.getApplicationContext(), "com.zenranor.lockapps.provider", videoFile);

                    AssetFileDescriptor afd = VideoFullActivity.this.getContentResolver().openAssetFileDescriptor(videoUri, "r");
                    InputStream in = afd.createInputStream();
                    Log.e("Copy", "Copy file successful." + in);
                    File fileFolder = Environment.getExternalStorageDirectory();
                    // Created with mkdirs when missing, including any absent parent directories.
                    File directory = new File(fileFolder.getAbsolutePath() + "/export/");
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    String fileName = "save_" + System.currentTimeMillis() + ".mp4";
                    File newFile = new File(directory, fileName);

                    // The name is time-based, so this only matters when a file with the same
                    // millisecond name already exists.
                    if (newFile.exists()) {
                        newFile.delete();
                    }
                    OutputStream out = new FileOutputStream(newFile);

                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                    // Toasts need a looper, so show this one on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Export " + newFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Navigation happens inside the background task, after the copy and the path
                    // toast have been queued.
                    Intent backFolder = new Intent(getApplicationContext(), CameraActivity.class);
                    startActivity(backFolder);
                    finish();
                    Log.e("Copy", "Copy file successful.");
                    return videoPath;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                // Both outcomes are toasted; on success this follows the path toast posted from
                // the background thread.
                Toast.makeText(getApplicationContext(), result != null ? "Task Complect" : "Export failed", Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
