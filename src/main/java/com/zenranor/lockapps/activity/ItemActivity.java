/*
 * Lists the images of one gallery bucket in a three-column grid, lets the user select some, and
 * then moves each selected image into an AppLock/Image folder on external storage. loadImages
 * queries MediaStore and fills the static imagePaths and imageCheckedStates lists. onCreate then
 * copies these into the adapter's lists and marks every path already in the static selectedPaths.
 * The selection lists are static, so they outlive this Activity and are shared with whatever code
 * updates them from item taps. The import button saves each selected bitmap on a background task
 * and deletes the original only after its copy is written.
 */
package com.zenranor.lockapps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.lock.core.adapter.ImageAdapter;
import app.lock.core.base.ActivityHelper;
import app.lock.core.listener.ItemClickCallback;

import com.zenranor.lockapps.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class ItemActivity extends AppCompatActivity {
    /**
     * Passed to the adapter as its per-item checked state, in step with imageNames by index.
     */
    public static List<Boolean> checkedStates = new ArrayList();
    /**
     * Selected file paths; static, so a selection survives the Activity being recreated until back
     * clears it.
     */
    public static ArrayList<String> selectedPaths = new ArrayList();
    public static List<Boolean> imageCheckedStates = new ArrayList();
    public static List<String> imagePaths = new ArrayList();
    public ImageAdapter imageAdapter;
    public ImageView backButton;
    public String bucketName;
    public Bitmap currentBitmap;
    public TextView countText;
    public RelativeLayout importButton;
    public List<String> imageNames = new ArrayList();
    public RecyclerView recyclerView;
    public final String[] projection = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
    public ProgressDialog progressDialog;

    /**
     * Turns raw touches on the grid into item taps and long presses using a GestureDetector,
     * without consuming any touch.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        public GestureDetector gestureDetector;
        public ItemClickListener callback;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener clickListener) {
            this.callback = clickListener;
            // onSingleTapUp returns true, so the detector reports true only for the event that
            // ends a tap.
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onItemLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The callback fires only when a child is under the finger, a callback exists and the
            // detector has just seen a tap complete.
            if (!(child == null || this.callback == null || !this.gestureDetector.onTouchEvent(e))) {
                this.callback.onItemClick(child, rv.getChildPosition(child));
            }
            // Returning false never intercepts the touch, so the RecyclerView still scrolls and
            // children still get their own events.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean z) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActivityHelper(this);
        setContentView(R.layout.activity_item);
        this.recyclerView = findViewById(R.id.recycle_view);
        this.importButton = findViewById(R.id.import_img);
        this.countText = findViewById(R.id.num_coun);
        this.backButton = findViewById(R.id.back_btn);
        Intent intent = getIntent();
        this.bucketName = intent.getStringExtra("name");
        // Must run before the copies below, because it refills the static lists they copy from.
        loadImages(this.bucketName);
        this.imageNames.clear();
        this.checkedStates.clear();
        this.imageNames.addAll(imagePaths);
        this.checkedStates.addAll(imageCheckedStates);
        int i = 0;
        while (i < this.checkedStates.size()) {
            // Rebuilds the checked states from selectedPaths by path, for example a path selected
            // before the Activity was recreated shows as checked again.
            this.checkedStates.set(i, selectedPaths.contains(this.imageNames.get(i)));
            i++;
        }
        this.imageAdapter = new ImageAdapter(this.imageNames, this.checkedStates, getApplicationContext());
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        this.recyclerView.setLayoutManager(mLayoutManager);
        // A zero change duration redraws toggled items at once, without a fade.
        this.recyclerView.getItemAnimator().setChangeDuration(0L);
        this.recyclerView.setAdapter(this.imageAdapter);
        this.recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, this.recyclerView, new ItemClickCallback(this)));
        this.progressDialog = new ProgressDialog(this);
        this.importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each selected path gets its own background task, so two selections start two
                // saves that run separately.
                for (int i = 0; i < ItemActivity.selectedPaths.size(); i++) {
                    ItemActivity.this.currentBitmap = ItemActivity.this.decodeBitmap(ItemActivity.selectedPaths.get(i));
                    ItemActivity.this.saveImages(ItemActivity.this.currentBitmap, ItemActivity.selectedPaths.get(i));
                }
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemActivity.selectedPaths.clear();
                ItemActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the selection so it does not carry over to the next bucket, just as the back
        // button does.
        selectedPaths.clear();
    }

    /**
     * Fills imagePaths with the existing, distinct file paths in the given bucket, adding one
     * false entry to imageCheckedStates for each kept path.
     */
    public void loadImages(String bucketName) {
        imageCheckedStates.clear();
        // Results are sorted by date_added ascending, which is why the loop below walks from the
        // last row back to the first.
        Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this.projection, "bucket_display_name =?", new String[]{bucketName}, "date_added");
        ArrayList<String> tmpImagePaths = new ArrayList(imageCursor.getCount());
        Set<String> dedupSet = new HashSet();
        // Newest images first
        if (imageCursor.moveToLast()) {
            do {
                // If the thread is interrupted, the method returns at once and imagePaths keeps
                // its old contents.
                if (Thread.interrupted()) {
                    return;
                }
                String filePath = imageCursor.getString(imageCursor.getColumnIndex(this.projection[1]));
                // Rows whose file is gone or whose path was already seen are skipped, so both
                // lists stay the same length.
                if (new File(filePath).exists() && !dedupSet.contains(filePath)) {
                    tmpImagePaths.add(filePath);
                    dedupSet.add(filePath);
                    imageCheckedStates.add(false);
                }
            } while (imageCursor.moveToPrevious());
        }
        imageCursor.close();
        imagePaths.clear();
        imagePaths.addAll(tmpImagePaths);
    }

    /**
     * Decodes the file at full size as ARGB_8888; returns null if the file cannot be decoded or an
     * exception is caught.
     */
    public Bitmap decodeBitmap(String filePath) {
        Bitmap bitmap = null;
        try {
            File imgFile = new File(filePath);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(imgFile.getPath(), bounds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a new file and, only if the write succeeds, deletes the file at
     * originalPath.
     */
    public final void saveImages(final Bitmap bitmap, final String originalPath) {
        new AsyncTask<Void, Integer, Bitmap>() {
            @Override
            public void onPreExecute() {
                ItemActivity.this.progressDialog.setMessage("Please Wait....");
                ItemActivity.this.progressDialog.show();
            }

            @Override
            public Bitmap doInBackground(Void... voids) {
                FileOutputStream fout;
                String root = Environment.getExternalStorageDirectory().toString();
                File dir = new File(root + "/AppLock/Image");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file;
                // Tries random names "Image-0" to "Image-9999" with the ".sjpg" extension until it
                // finds one that does not exist yet.
                do {
                    file = new File(dir, "Image-" + new Random().nextInt(10000) + ".sjpg");
                } while (file.exists());
                try {
                    fout = new FileOutputStream(file);
                    // JPEG at quality 90. A null bitmap throws here, the catch below handles it,
                    // and the task returns null, which counts as a failed import.
                    boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                    fout.flush();
                    fout.close();
                    // A non-null result tells onPostExecute that the copy exists and the original
                    // may be removed.
                    return written ? bitmap : null;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return null;
            }

            @Override
            public void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                // Switches the dialog to a determinate bar from 0 to 100 and shows the reported
                // value.
                ItemActivity.this.progressDialog.setMax(100);
                ItemActivity.this.progressDialog.setIndeterminate(false);
                ItemActivity.this.progressDialog.setMax(100);
                ItemActivity.this.progressDialog.setProgress(progress[0]);
            }

            @Override
            public void onPostExecute(Bitmap result) {
                // Remove the original once its copy is written
                if (result != null) {
                    new File(originalPath).delete();
                }
                // Each task shows its own toast and dismisses the shared dialog, so the dialog
                // closes when the first task finishes.
                Toast.makeText(ItemActivity.this.getApplicationContext(), result != null ? "Task Complect" : "Import failed", Toast.LENGTH_SHORT).show();
                ItemActivity.this.progressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * Receives the adapter position of a tapped or long-pressed grid item from
     * RecyclerTouchListener.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
