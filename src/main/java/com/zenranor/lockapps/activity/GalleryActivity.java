/*
 * Lists the folders under AppLock/Folder in a grid and opens camera, trash, add-item, new-folder
 * and system capture actions. Folder names and paths fill two parallel lists read by
 * FolderGridAdapter, so they are cleared and refilled together before notifyDataSetChanged. For
 * photos the camera writes to a public MediaStore entry held in imageUri. onActivityResult with
 * request 0 decodes that entry, saveBitmap stores a .sjpg copy in AppLock/Image, and the public
 * entry is deleted. Video capture uses request 1 with a FileProvider URI pointing to a .smp4 file
 * in AppLock/Video.
 */
package com.zenranor.lockapps.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.lock.core.ui.NativeAdListener;
import app.locker.ui.adapter.FolderGridAdapter;

import com.facebook.ads.NativeBannerAd;
import com.zenranor.lockapps.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GalleryActivity extends AppCompatActivity {
  public GridView gridView;
  public FolderGridAdapter adapter;
  public Bitmap capturedBitmap;
    public RelativeLayout addItemButton, captureImageButton, captureVideoButton, newFolderButton,cameraButton,trashButton;
    public ImageView backButton;
  public NativeBannerAd adView;

  public Uri videoUri;

  /**
   * Parallel to filePaths: index k of both lists describes the same entry, and both are filled
   * only by loadFileNames.
   */
  public ArrayList<String> fileNames=new ArrayList<>();
  public ArrayList<String> filePaths=new ArrayList<>();

  /**
   * Set when a photo capture starts and read back in onActivityResult and saveBitmap; it is the
   * only link to the photo, since the result intent is not used for images.
   */
  public Uri imageUri;
  public EditText folderNameInput;
  public TextView confirmButton;
  public ContentValues imageValues;
  public AlertDialog dialog;

    /**
     * Returns AppLock/Video/<yyyyMMdd_HHmmss>.smp4 only for MEDIA_TYPE_VIDEO. Any other type, or a
     * directory that neither exists nor can be created, gives null, which the video button turns
     * into a toast.
     */
    public static File createMediaFile(int i) {
        File file = new File(Environment.getExternalStorageDirectory() + "/AppLock/Video/");
        if (file.exists() || file.mkdirs()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            if (i == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                return new File(file.getPath() + File.separator + timeStamp + ".smp4");
            }
            return null;
        }
        return null;
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_gallery);

        adView = new NativeBannerAd(this, getResources().getString(R.string.facebook_nativebanner_id));
        // Set the listeners
        adView.setAdListener(new NativeAdListener(this));

        // Initiate a request to load an ad.
        adView.loadAd();
        gridView = findViewById(R.id.recycle_view);
        addItemButton = findViewById(R.id.action_d);
        captureImageButton = findViewById(R.id.action_c);
        captureVideoButton = findViewById(R.id.action_b);
        newFolderButton = findViewById(R.id.action_a);
        cameraButton = findViewById(R.id.camera_btn);
        trashButton = findViewById(R.id.trash_btn);
        backButton = findViewById(R.id.img_btn);

        filePaths.clear();
        fileNames.clear();


        // Only read access is checked, but read, camera and write are requested together under
        // code 401. Setup below continues without waiting for the answer.
        int readStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 401);
        }

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), CameraActivity.class));
            }
        });

        trashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), TrashActivity.class));
            }
        });
        File f= Environment.getExternalStorageDirectory();
        // Filled before the adapter is built so the grid shows existing folders on first draw; the
        // adapter keeps references to these same lists.
        loadFileNames(new File(f.getAbsolutePath()+"/AppLock/Folder"));
        adapter = new FolderGridAdapter(this,fileNames,filePaths);

        gridView.setAdapter(adapter);
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), AddItemActivity.class));

            }
        });

        captureVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                File mediaFile = createMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                if (mediaFile == null) {
                    Toast.makeText(getApplicationContext(), "Storage not available", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The authority must match the app's FileProvider; EXTRA_OUTPUT tells the camera
                // app to write the video to this file rather than choosing a location itself.
                videoUri = FileProvider.getUriForFile(getApplicationContext(), "com.zenranor.lockapps.provider", mediaFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                // A value of 1 requests high quality; 0 would request low quality.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                // Request code 1 is the video branch in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        captureImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageValues = new ContentValues();
                imageValues.put(MediaStore.Images.Media.TITLE, "New Picture");
                imageValues.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                // Creates an empty public image entry for the camera to fill; it is removed later
                // by saveBitmap, or by the cancel branch of onActivityResult.
                imageUri = GalleryActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Request code 0 is the photo branch in onActivityResult.
                GalleryActivity.this.startActivityForResult(intent, 0);
            }
        });
        newFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GalleryActivity.this);
                View view1 = getLayoutInflater().inflate(R.layout.newfolder_box, null);
                folderNameInput = view1.findViewById(R.id.text_pass);
                confirmButton = view1.findViewById(R.id.pla_btn);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An existing folder is left untouched; the lists are then rebuilt from
                        // disk rather than appending the typed name, so the grid matches what is
                        // really there.
                        File f1=new File(Environment.getExternalStorageDirectory()+"/AppLock/Folder/"+folderNameInput.getText().toString().trim());
                        if (!f1.exists()){
                            f1.mkdirs();
                        }
                        // Both lists are cleared first because loadFileNames only appends;
                        // skipping this would show every folder twice.
                        fileNames.clear();
                        filePaths.clear();
                        loadFileNames(new File(Environment.getExternalStorageDirectory()+"/AppLock/Folder"));
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                builder.setView(view1);
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource((R.drawable.dailog_design));
                dialog.show();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Stores the captured bitmap as a .sjpg file named by the current time in milliseconds in
     * AppLock/Image. The public MediaStore entry is deleted only after the copy closes without
     * error, so a failed write leaves the photo where the camera put it.
     */
    public final void saveBitmap(Bitmap bitmap) {

        FileOutputStream fileOutputStream = null;
        try {
            File file =  new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppLock/Image");
            file.mkdirs();

            String filename = String.format("%d.sjpg", System.currentTimeMillis());
            File outFile = new File(file,filename);
            fileOutputStream = new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // the photo is hidden now: drop the public entry the camera wrote it to
            getContentResolver().delete(imageUri, null, null);

            Log.e("Tag", "onPictureTaken - wrote to " + outFile.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Photo not saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Photo not saved", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Appends each entry of f to both lists at once, walking listFiles from last to first, which
     * reverses that order. The 1024-byte check only logs, and plain files are kept too. A null
     * listing from a missing folder leaves the lists as they were.
     */
    public void loadFileNames(File f) {
        File[] files = f.listFiles();
        if (files != null) {
            for (int i = files.length - 1; i >= 0; i--) {
                String filePath = files[i].toString();
                String filename = files[i].getName();
                File file = new File(filePath);
                if (file.length() <= 1024) {
                    Log.i("Invalid_Image", "Delete Image");
                }
                fileNames.add(filename);
                filePaths.add(filePath);

                Log.e("Video_list", filePath);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }


    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i != 0) {
            if (i != 1) {
                return;
            }
            if (i == 1) {
                try {
                    // A null intent makes getData throw, which the catch absorbs, leaving videoUri
                    // as the FileProvider URI set before capture.
                    videoUri = intent.getData();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                return;
            }
        }
        if (i == 0 && i2 == RESULT_OK) {
            try {
                // Reads the full image back from the MediaStore entry; if this or saving throws,
                // only a toast is shown and the public entry stays.
                capturedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                saveBitmap(capturedBitmap);
                return;
            } catch (Exception e2) {
                e2.printStackTrace();
                Toast.makeText(getApplicationContext(), "Photo not saved", Toast.LENGTH_SHORT).show();
            }
        } else if (i2 != RESULT_OK && imageUri != null) {
            // the capture was cancelled: drop the empty public entry made for it
            getContentResolver().delete(imageUri, null, null);
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 401 matches the request in onCreate; both cases only break, so a denial leaves the
        // screen running without the permissions.
        switch (requestCode) {
            case 401: {
                if (grantResults.length != 0
                        && grantResults[0] !=
                        PackageManager.PERMISSION_GRANTED) {
                    // a denied permission is not handled
                }
                break;
            }

            case 402: {
                if (grantResults.length != 0
                        && grantResults[0] !=
                        PackageManager.PERMISSION_GRANTED) {
                    // a denied permission is not handled
                }
                break;
            }
        }
    }

}
