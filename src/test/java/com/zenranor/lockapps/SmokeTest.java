package com.zenranor.lockapps;

import static org.junit.Assert.*;

import com.zenranor.lockapps.activity.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertNotNull(Robolectric.buildActivity(GalleryActivity.class).setup().get());
        assertNotNull(Robolectric.buildActivity(GestureUnlockActivity.class).setup().get());
        assertNotNull(Robolectric.buildActivity(LockScreenActivity.class).setup().get());
    }
}
