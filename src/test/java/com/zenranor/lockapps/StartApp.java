/*
 * Builds the lock activity through its full start-up, takes the intent it fires, and builds that
 * target activity with the same intent so its extras reach it. It then walks the visible view tree
 * depth first for ids and texts and renders the laid-out window into a bitmap.
 */
package com.zenranor.lockapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenranor.lockapps.lock.LockSelfScreenActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher icon would, on a fresh install, and prints the screen it lands on
 * (visible texts and ids); a picture of it goes to target/screen.png. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(LockSelfScreenActivity.class).setup().get();
        // Robolectric only records this intent; the launcher must start something during setup, or
        // next is null and the lookup below fails.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // visible() attaches the window, so the decor view gets a real size before drawing.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().visible().get();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(root);
        // createBitmap rejects a zero width or height, so this relies on the layout from
        // visible().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, else the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    private static void print(View view) {
        // A hidden or gone view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids from the app's own package (top byte 0x7f) are named: 0x7f0a0012 >>> 24 is
        // 0x7f, while a framework id gives 0x01 and stays unnamed.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // Views with neither id nor text print nothing, but their children are still visited.
        if (id != null || !text.isEmpty()) {
            System.out.println("  " + view.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
