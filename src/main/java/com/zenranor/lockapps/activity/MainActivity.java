/*
 * Home screen of the locker. On creation it loads a native banner ad, asks for storage and camera
 * permissions if any is missing, asks to be exempt from battery optimization, and starts
 * LockService through ServiceLauncher if it is not already running. Its buttons open the app list,
 * the gallery, the settings and the store page, or capture a photo or a video. For a photo, the
 * camera writes into a new MediaStore entry held in imageUri; onActivityResult reads the bitmap
 * back, and saveBitmap copies it into AppLock/Image and deletes the public entry. A video is
 * written directly to a file from createMediaFile, shared through the FileProvider.
 */
package com.zenranor.lockapps.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.lock.core.base.ActivityHelper;
import app.lock.core.service.ServiceLauncher;
import app.lock.core.ui.AdsInitializer;
import app.lock.core.ui.NativeAdListener;

import com.zenranor.lockapps.R;
import com.zenranor.lockapps.service.LockService;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeBannerAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code for the permission prompt in onCreate.
     */
    public int PERMISSION_REQUEST_CODE = 303;


    public Bitmap capturedBitmap;
    public Uri videoUri;

    public RelativeLayout addButton, galleryButton, settingsButton, videoButton, cameraButton,
            rateButton;

    public NativeBannerAd nativeBannerAd;

    public String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Override
    public void onCreate(Bundle bundle) {
        new ActivityHelper(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);

        // The ad SDK is initialized before the banner is built; NativeAdListener gets the load
        // callbacks.
        AudienceNetworkAds.initialize(this);
        new AdsInitializer(this);
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.facebook_nativebanner_id));
        nativeBannerAd.setAdListener(new NativeAdListener(this));
        nativeBannerAd.loadAd();

        addButton = findViewById(R.id.add_btn);
        galleryButton = findViewById(R.id.gall_btn);
        settingsButton = findViewById(R.id.sett_btn);
        videoButton = findViewById(R.id.video_btn);
        cameraButton = findViewById(R.id.cam_btn);
        rateButton = findViewById(R.id.rate_btn);

        // Stays true below API 23, where permissions are granted at install time, so no prompt
        // appears there. The loop stops at the first missing permission, and then all three are
        // requested together.
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissions != null) {
                for (int i = 0; i < permissions.length; ++i) {
                    if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
        }
        if (!granted) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }

        try {
            // get() blocks the main thread until the process scan in doInBackground finishes. The
            // Boolean result is thrown away, and failures are only logged.
            new ForegroundCheckTask().execute(this).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Opens the system exemption dialog on every creation until the user grants it.
            if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations("com.zenranor.lockapps")) {
                Intent batteryIntent = new Intent();
                batteryIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                batteryIntent.setData(Uri.parse("package:com.zenranor.lockapps"));
                startActivity(batteryIntent);
            }
        }

        // The singleton is given this activity before it is used. start() is called whether or not
        // LockService was just started.
        ServiceLauncher serviceLauncher = ServiceLauncher.getInstance();
        serviceLauncher.activity = this;
        if (!serviceLauncher.isRunning(LockService.class)) {
            serviceLauncher.startService(LockService.class);
        }
        serviceLauncher.start();

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), AppLockActivity.class));
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), GalleryActivity.class));
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Creates an empty public image entry first so the camera can write the full-size
                // photo into it. The capture uses request code 0, which onActivityResult handles.
                imageValues = new ContentValues();
                imageValues.put(Media.TITLE, "New Picture");
                imageValues.put(Media.DESCRIPTION, "From your Camera");
                imageUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, imageValues);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 0);
            }

        });
        videoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                File mediaFile = createMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                // createMediaFile returns null when the video folder cannot be created.
                if (mediaFile == null) {
                    Toast.makeText(getApplicationContext(), "Storage not available", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The authority string must match the FileProvider declared for this app, or
                // getUriForFile throws. Quality 1 asks the camera for high quality, and request
                // code 1 marks the result as a video.
                videoUri = FileProvider.getUriForFile(getApplicationContext(), "com.zenranor.lockapps.provider", mediaFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, 1);
            }


        });
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SettingActivity.class));
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // open the store page, falling back to the web page when no store app is installed
                try {
                    // Opens the store app's page; if no app handles that scheme,
                    // ActivityNotFoundException switches to the web page.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent1);
                } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent1);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Ad resources are released before ExitActivity is shown and this screen closes.
        NativeAdListener.cleanup();

        startActivity(new Intent(MainActivity.this, ExitActivity.class));
        finish();

    }

    /**
     * Set by the camera button and read later in onActivityResult and saveBitmap, so they must
     * survive until the capture returns.
     */
    public ContentValues imageValues;
    public Uri imageUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 1 only stores the returned Uri; a null intent throws inside the try and is logged.
        // Code 0 with RESULT_OK decodes and saves the photo. Code 0 with any other result deletes
        // the empty entry. All other codes are ignored.
        if (requestCode != 0) {
            if (requestCode != 1) {
                return;
            }
            try {
                videoUri = intent.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 0 && resultCode == RESULT_OK) {
            try {
                // Reads the full photo back through imageUri. Any failure in reading or saving
                // ends in the "Photo not saved" toast.
                capturedBitmap = Media.getBitmap(getContentResolver(), imageUri);
                saveBitmap(capturedBitmap);
            } catch (Exception e2) {
                e2.printStackTrace();
                Toast.makeText(getApplicationContext(), "Photo not saved", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 0 && imageUri != null) {
            // the capture was cancelled: drop the empty public entry made for it
            getContentResolver().delete(imageUri, null, null);
        }
    }

    /**
     * Builds the target file for a video inside AppLock/Video under external storage, creating the
     * folder if needed. It returns null if the folder cannot be made or if the type is not video.
     */
    public static File createMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/AppLock/Video/");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        File mediaFile = null;
        // The timestamp has one-second precision, so two recordings in the same second get the
        // same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".smp4");
        }
        return mediaFile;
    }


    /**
     * Writes the bitmap as a JPEG at quality 100 into AppLock/Image, named by the current
     * millisecond time with the ".sjpg" extension. Only after the write succeeds does it delete
     * the public MediaStore entry and open GalleryActivity. On an IO error it shows a toast, and
     * the entry is left in place.
     */
    public final void saveBitmap(Bitmap bitmap) {
        File file;
        try {
            File file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppLock/Image");
            file2.mkdirs();
            file = new File(file2, String.format("%d.sjpg", System.currentTimeMillis()));
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // the photo is hidden now: drop the public entry the camera wrote it to
            getContentResolver().delete(imageUri, null, null);
            startActivity(new Intent(getApplicationContext(), GalleryActivity.class));
            Log.e("Tag", "onPictureTaken - wrote to " + file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Photo not saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Photo not saved", Toast.LENGTH_SHORT).show();
        }
    }


    public class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        // true when this app's process is running in the foreground
        @Override
        public Boolean doInBackground(Context... contexts) {
            Context applicationContext = contexts[0].getApplicationContext();
            // getRunningAppProcesses can return null, which counts as not in the foreground. A
            // process matches only if its name equals the package name and its importance is
            // IMPORTANCE_FOREGROUND.
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (runningAppProcesses != null) {
                String packageName = applicationContext.getPackageName();
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                    if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && runningAppProcessInfo.processName.equals(packageName)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public ComponentName startForegroundService(Intent service) {
        return super.startForegroundService(service);
    }


}
