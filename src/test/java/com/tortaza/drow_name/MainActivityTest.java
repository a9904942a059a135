/*
 * Robolectric tests drive a freshly built MainActivity through its real views, menu, dialogs and
 * activity results. The helpers click buttons by tag, pick menu items, answer alert dialogs and
 * build multi-finger touches, then idle the main looper so posted work runs before any assertion.
 * The tests cover board stamps and brush size, the image set chosen for names (checked by pixel
 * colour), dragging and pinching a name, picking a background, saving, sharing, clearing, hiding
 * the menu, closing on back, the options menu and getPath.
 */
package com.tortaza.drow_name;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // The colours of the placeholder images of set f and set b.
    private static final int F = 0xFFE53935;
    /**
     * Finding this colour in a bitmap shows that the b set was used; F marks the f set the same
     * way.
     */
    private static final int B = 0xFF1E88E5;

    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() creates, starts and resumes the activity, so the views are laid out before each
        // test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs all tasks posted to the main looper, so click handlers and dialog dismissals finish
        // before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(String tag) {
        // Menu buttons are found by their tag, not by an id.
        activity.rootLayout.findViewWithTag(tag).performClick();
        idle();
    }

    private void menu(int id) {
        // Sends the item to the activity as if it were chosen from the options menu.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private void answer(int button) {
        // button is AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE, pressed on the most recent
        // alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** A touch on the activity's root view; xy holds one x, y pair for each finger. */
    private void touch(int action, float... xy) {
        // Pointer count is half the values; {150, 130, 250, 130} gives two fingers, and an odd
        // trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indexes, so the index shifted into a POINTER_DOWN or
            // POINTER_UP action names that same finger.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both times are 0, meta and button state 0, precision 1 and 1, and device, edge flags,
        // source and flags 0; sending the event to the root lets the hierarchy choose which child
        // takes it.
        activity.rootLayout.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private ImgObject writeName(String name) {
        // icon1 opens the name dialog; after the text is set and the button pressed, the dialog
        // must be closed and the new name is the last child of objectsRelative.
        click("icon1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        dialog.findViewById(R.id.button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        return (ImgObject) activity.objectsRelative.getChildAt(activity.objectsRelative.getChildCount() - 1);
    }

    /**
     * Scans every pixel and stops at the first exact match, so only pixels of exactly this colour
     * count.
     */
    private static boolean has(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Bitmap bitmap(Drawable drawable) {
        // Throws ClassCastException if the drawable holds no bitmap, which fails the calling test.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    @Test
    public void startShowsBoardBannerAndMenu() {
        // Masking with the flag ignores every other window flag.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The board sits below objectsRelative, so written names are drawn over the stamps.
        assertSame(activity.drawView, activity.drawLayout.getChildAt(0));
        assertSame(activity.objectsRelative, activity.drawLayout.getChildAt(1));
        ViewGroup root = activity.rootLayout;
        assertSame(activity.drawLayout, root.getChildAt(0));
        assertEquals(AdView.class, root.getChildAt(1).getClass());
        assertEquals(8, ((LinearLayout) root.getChildAt(2)).getChildCount());
    }

    @Test
    public void fingerStampsImagesOfTheSetAlongItsPath() {
        touch(MotionEvent.ACTION_DOWN, 200, 300);
        touch(MotionEvent.ACTION_MOVE, 250, 320);
        touch(MotionEvent.ACTION_UP, 250, 320);

        // Down and move add one stamp each; up adds none.
        assertEquals(2, activity.drawView.points.size());
        Point point = activity.drawView.points.get(1);
        assertEquals(250f, point.x, 0f);
        // The default brush is 20 pixels, which the next test shows is seek bar progress 1.
        assertEquals(20, point.bt.getWidth());
        assertEquals(20, point.bt.getHeight());
        // Draws the board into an offscreen bitmap; each touch point lies inside a 20-pixel stamp
        // of the default f set, so its pixel has colour F.
        Bitmap board = Bitmap.createBitmap(activity.drawView.getWidth(), activity.drawView.getHeight(),
                Bitmap.Config.ARGB_8888);
        activity.drawView.draw(new Canvas(board));
        assertEquals(F, board.getPixel(200, 300));
        assertEquals(F, board.getPixel(250, 320));
    }

    @Test
    public void seekBarSetsTheBrushSize() {
        click("icon2");
        SeekBar seekBar = ShadowDialog.getLatestDialog().findViewById(R.id.seekBar);
        // Progress 1, 4 and 0 give sizes 20, 50 and 10, which fits size = 10 × (progress + 1).
        assertEquals(1, seekBar.getProgress());
        seekBar.setProgress(4);
        assertEquals(50, activity.drawView.w);
        assertEquals(50, activity.drawView.h);
        touch(MotionEvent.ACTION_DOWN, 200, 300);
        assertEquals(50, activity.drawView.points.get(0).bt.getWidth());

        menu(R.id.item2);
        seekBar = ShadowDialog.getLatestDialog().findViewById(R.id.seekBar);
        // Reopening from the options menu shows the progress kept from before.
        assertEquals(4, seekBar.getProgress());
        seekBar.setProgress(0);
        assertEquals(10, activity.drawView.h);
    }

    @Test
    public void popupChoosesTheSetOfNextNames() {
        click("icon3");
        Dialog popup = ShadowDialog.getLatestDialog();
        // The second button stores "b" and closes the popup; only names written after this use the
        // b set.
        popup.findViewById(R.id.imageButton2).performClick();
        assertFalse(popup.isShowing());
        assertEquals("b", activity.prefs.getString("font", null));
        Bitmap name = writeName("Name").shownBitmap;
        assertTrue(has(name, B));
        assertFalse(has(name, F));

        menu(R.id.item1);
        popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.imageButton9).performClick();
        assertFalse(popup.isShowing());
        // The ninth button stores "e", which flower maps to the f set, so this name shows F.
        assertEquals("e", activity.prefs.getString("font", null));
        assertTrue(has(writeName("Name").shownBitmap, F));
    }

    @Test
    public void writtenNameIsAddedOverTheBoard() {
        ImgObject name = writeName("Name");
        assertEquals(1, activity.objectsRelative.getChildCount());
        assertTrue(has(name.shownBitmap, F));
        assertFalse(has(name.shownBitmap, B));
    }

    @Test
    public void fingersDragZoomAndTurnAName() {
        ImgObject name = writeName("Name");
        // Below the picture (200, 400) the name does not take the touch, so it reaches the board
        // and adds one stamp.
        idle();
        // Below the picture: refused by the name, stamped on the board.
        touch(MotionEvent.ACTION_DOWN, 200, 400);
        touch(MotionEvent.ACTION_UP, 200, 400);
        assertEquals(1, activity.drawView.points.size());

        // Dragging from (100, 100) to (150, 130) moves the picture by (50, 30), so its origin maps
        // to (50, 30); the board gets no stamp because the name takes the drag.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 130);
        touch(MotionEvent.ACTION_UP, 150, 130);
        float[] origin = {0, 0};
        name.getImageMatrix().mapPoints(origin);
        assertEquals(50f, origin[0], 0.01f);
        assertEquals(30f, origin[1], 0.01f);
        assertEquals(1, activity.drawView.points.size());

        // The second finger goes twice as far away and a quarter turn round.
        touch(MotionEvent.ACTION_DOWN, 150, 130);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 130, 250, 130);
        touch(MotionEvent.ACTION_MOVE, 150, 130, 150, 330);
        float[] unit = {1, 0};
        name.getImageMatrix().mapVectors(unit);
        assertEquals(0f, unit[0], 0.01f);
        assertEquals(2f, unit[1], 0.01f);

        // A third finger that does not move leaves the pinch as it is.
        touch(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                150, 130, 150, 330, 160, 200);
        touch(MotionEvent.ACTION_MOVE, 150, 130, 150, 330, 160, 200);
        unit = new float[]{1, 0};
        name.getImageMatrix().mapVectors(unit);
        assertEquals(0f, unit[0], 0.01f);
        assertEquals(2f, unit[1], 0.01f);
        touch(MotionEvent.ACTION_POINTER_UP | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                150, 130, 150, 330, 160, 200);

        // A new second finger that does not turn keeps the earlier turn, once.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 130, 150, 330);
        // A point given in picture coordinates and mapped to the screen, so the new second finger
        // lands on the name.
        float[] onPicture = {100, 50};
        name.getImageMatrix().mapPoints(onPicture);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                150, 130, onPicture[0], onPicture[1]);
        // The new pair does not move, so (1, 0) still maps to (0, 2); the quarter turn is kept,
        // not added a second time.
        touch(MotionEvent.ACTION_MOVE, 150, 130, onPicture[0], onPicture[1]);
        unit = new float[]{1, 0};
        name.getImageMatrix().mapVectors(unit);
        assertEquals(0f, unit[0], 0.01f);
        assertEquals(2f, unit[1], 0.01f);
    }

    @Test
    public void pickedImageBecomesTheBackground() throws Exception {
        click("icon4");
        // icon4 starts a chooser for a result; a cancelled result leaves the white background.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(Color.WHITE, ((ColorDrawable) activity.drawView.getBackground()).getColor());

        // Writes an 8 by 6 PNG of colour B to the cache, and its file Uri becomes the background
        // bitmap unchanged.
        File picked = new File(activity.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        image.eraseColor(B);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(bitmap(activity.drawView.getBackground()).sameAs(image));

        menu(R.id.item3);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A Uri to a file that does not exist leaves the background as the "all" drawable.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "gone.png"))));
        assertTrue(bitmap(activity.drawView.getBackground())
                .sameAs(bitmap(activity.getResources().getDrawable(R.drawable.all))));
    }

    @Test
    public void saveWritesTheBoardAsJpegOnceAllowed() throws Exception {
        // Without the permission, saving asks with request code 1 and writes nothing, so file
        // stays null.
        click("icon6");
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(activity.file);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calling the result method directly stands for the user granting the request, after which
        // the save goes ahead.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Draw Name"), activity.file.getParentFile());
        assertTrue(activity.file.getName().endsWith(".jpg"));
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        try (FileInputStream in = new FileInputStream(activity.file)) {
            // The saved JPEG is as wide as drawLayout, so the whole drawing area is captured.
            assertEquals(activity.drawLayout.getWidth(), BitmapFactory.decodeStream(in).getWidth());
        }

        assertTrue(activity.file.delete());
        // With the permission already granted, the menu item saves at once and no request is made.
        menu(R.id.item4);
        assertTrue(activity.file.exists());
    }

    @Test
    public void shareSendsTheSavedImage() {
        // Both permissions are granted first, so sharing saves without asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        for (Runnable share : new Runnable[]{() -> click("icon7"), () -> menu(R.id.item5)}) {
            // Clearing file before each run shows that sharing itself saves the image, from both
            // the icon and the menu item.
            activity.file = null;
            share.run();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(Uri.fromFile(activity.file), send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertTrue(activity.file.exists());
        }
    }

    @Test
    public void clearAsksThenEmptiesTheBoard() {
        // One stamp, one name and a blue background, so each clear shows what it removes.
        touch(MotionEvent.ACTION_DOWN, 200, 400);
        writeName("Name");
        activity.drawView.set_back(new ColorDrawable(Color.BLUE));

        click("icon8");
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, activity.drawView.points.size());
        assertEquals(1, activity.objectsRelative.getChildCount());

        // Clearing from the menu removes the stamps and resets the background to white, but leaves
        // the name.
        menu(R.id.item6);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, activity.drawView.points.size());
        assertEquals(Color.WHITE, ((ColorDrawable) activity.drawView.getBackground()).getColor());
        assertEquals(1, activity.objectsRelative.getChildCount());

        click("icon8");
        // Confirming the icon8 dialog removes the written name as well.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, activity.objectsRelative.getChildCount());
    }

    @Test
    public void menuMoverHidesAndShowsTheMenu() {
        ImageButton mover = (ImageButton) activity.rootLayout.findViewWithTag("menuMover");
        Bitmap up = BitmapFactory.decodeResource(activity.getResources(), R.drawable.menu_up);
        Bitmap down = BitmapFactory.decodeResource(activity.getResources(), R.drawable.menu_dawn);
        // The first click hides the icons and shows the menu_dawn image; the second click shows
        // them again with menu_up.
        click("menuMover");
        assertEquals(View.GONE, activity.rootLayout.findViewWithTag("icon8").getVisibility());
        assertTrue(bitmap(mover.getDrawable()).sameAs(down));
        click("menuMover");
        assertEquals(View.VISIBLE, activity.rootLayout.findViewWithTag("icon8").getVisibility());
        assertTrue(bitmap(mover.getDrawable()).sameAs(up));
    }

    @Test
    public void backAsksBeforeClosing() {
        // A back key down opens the "Close" dialog; answering no keeps the activity, answering yes
        // finishes it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Close", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuHasTheSixItems() {
        // A new RoboMenu shows exactly what onCreateOptionsMenu adds, with titles in this order.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        String[] titles = {"Font", "Size", "Background", "Save", "Share", "Clear"};
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
    }

    /**
     * Answers every query with one row whose first column is "/sdcard/DCIM" plus the Uri path; it
     * is registered under the authority "images" below.
     */
    public static class Images extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM" + uri.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void getPathReadsFileAndContentUris() throws Exception {
        // File Uris give their path, and content Uris give the provider's column value; an unknown
        // authority or another scheme gives null.
        assertEquals("/sdcard/a.jpg", MainActivity.getPath(activity, Uri.parse("file:///sdcard/a.jpg")));
        Robolectric.buildContentProvider(Images.class).create("images");
        assertEquals("/sdcard/DCIM/b.jpg", MainActivity.getPath(activity, Uri.parse("content://images/b.jpg")));
        assertNull(MainActivity.getPath(activity, Uri.parse("content://unknown/b.jpg")));
        assertNull(MainActivity.getPath(activity, Uri.parse("http://example.org/a.jpg")));
    }
}
