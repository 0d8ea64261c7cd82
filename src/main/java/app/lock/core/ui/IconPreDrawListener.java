/*
 * Registered on a view tree observer, it runs just before a frame is drawn, when the layout has a
 * measured size.
 */
package app.lock.core.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zenranor.lockapps.R;

/**
 * Once the lock layout is measured, sets the locked app's icon, dimmed and sized to the layout, as
 * its background, so the keypad stays readable over it.
 */
public class IconPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final Activity activity;
    private final Drawable icon;

    public IconPreDrawListener(Activity activity, Drawable icon) {
        this.activity = activity;
        this.icon = icon;
    }

    @Override
    public boolean onPreDraw() {
        View layout = activity.findViewById(R.id.mlayout);
        // Removing itself first makes this a one-shot, so later frames do not rebuild the bitmap.
        layout.getViewTreeObserver().removeOnPreDrawListener(this);
        // A view not yet laid out reports 0, and createBitmap rejects a zero width or height, so
        // each side is at least 1 pixel.
        int width = Math.max(1, layout.getWidth());
        int height = Math.max(1, layout.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        // The tint is painted after the icon so it covers it; swapping these steps would leave the
        // icon undimmed.
        canvas.drawColor(0xB0000000);
        layout.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
        return true;
    }
}
