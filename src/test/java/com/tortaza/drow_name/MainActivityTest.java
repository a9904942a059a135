package com.tortaza.drow_name;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsBoardBannerAndMenu() {
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertSame(activity.drawView, activity.drawLayout.getChildAt(0));
        assertSame(activity.objectsRelative, activity.drawLayout.getChildAt(1));
        ViewGroup root = activity.rootLayout;
        assertSame(activity.drawLayout, root.getChildAt(0));
        assertEquals(AdView.class, root.getChildAt(1).getClass());
        assertEquals(8, ((LinearLayout) root.getChildAt(2)).getChildCount());
    }
}
