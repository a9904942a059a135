/*
 * Runs a full-screen drawing screen built entirely in code: drawLayout stacks a DrawView under
 * objectsRelative, which holds text items, and rootLayout adds a bottom banner ad and a
 * collapsible side menu on top. The side-menu buttons and the options-menu items trigger the same
 * actions: add text, pick a size, pick a font, choose a background image, save, share and clear.
 * The size travels as a string under "Size" in the default preferences; the size dialog writes it,
 * and the change listener reads it back into drawView.w and drawView.h, while the font code goes
 * to a separate preferences file. Save writes drawLayout's drawing cache to a JPEG and records it
 * in file, which share then sends, and runtime permission results come back through request codes
 * to those same two methods.
 */
package com.tortaza.drow_name;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    /**
     * rootLayout is the content view; drawLayout holds only the drawing and the text overlay, so
     * it is exactly what save() captures, leaving the ad and side menu out of the image.
     */
    RelativeLayout rootLayout, drawLayout, objectsRelative;
    ImageButton fontButton;

    Boolean draw = true;
    DrawView drawView;
    Random random = new Random();
    SeekBar seekBar;

    SharedPreferences prefs;
    SharedPreferences.Editor prefEditor;


    Button button;

    /**
     * Holds the current font dialog; show(View) dismisses through this field, so a font dialog
     * must have been opened and assigned here before a font button is handled.
     */
    Dialog dialog;
    private Dialog sizeDialog;
    final Context context = this;

    boolean buttonsVisible = true;

    Canvas canvas = new Canvas();
    /**
     * Set by save() to the JPEG just written and read by share(); it is null before the first save
     * and after a failed write.
     */
    File file;

    /**
     * Records the file Uri most recently handed to the share chooser.
     */
    Uri uriToDelete;

    private static final int FILE_SELECT_CODE = 0;
    /**
     * Physical screen size in pixels, measured once in onCreate.
     */
    int height, width;
    /**
     * Default shared preferences holding the size under "Size" as a string; sideMenu declares a
     * local ImageButton with the same name, which is why code inside it reaches this field as
     * MainActivity.this.size.
     */
    SharedPreferences size;

    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first because it is added to drawLayout below and the text dialog adds ImgObject
        // views to it.
        objectsRelative = new RelativeLayout(this);
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSize(AdSize.SMART_BANNER);

        // Pins the banner to the bottom edge of rootLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adView.setLayoutParams(lp);

        // One request is reused for both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();


        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }

        });


        adView.loadAd(adRequest);

        // The interstitial is loaded once here; clear, save and picking a background all call
        // show() on this same object.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
        });


        // Private preferences file that receives only the "font" code in this class; prefEditor is
        // kept so show(View) can commit through it.
        prefs = getSharedPreferences("MyGamePreferences", MODE_PRIVATE);
        prefEditor = prefs.edit();


        Display display = getWindowManager().getDefaultDisplay();
        Point realSize = new Point();

        // getRealSize includes the system bars; on platforms that lack the method, the
        // NoSuchMethodError falls back to the older size calls.
        try {
            display.getRealSize(realSize);
            width = realSize.x;
            height = realSize.y;
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            height = display.getHeight();
            width = display.getWidth();
        }

        // Registering here means every later commit of "Size" from the size dialog reaches
        // onSharedPreferenceChanged and updates drawView at once.
        size = PreferenceManager.getDefaultSharedPreferences(this);
        size.registerOnSharedPreferenceChangeListener(this);

        // The window flags and the no-title feature are set before setContentView, because a
        // window feature cannot be requested once content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Children of a RelativeLayout draw in the order they are added, so text objects lie over
        // the drawing, and the side menu, added last, lies over both and the banner.
        drawView = new DrawView(this);
        rootLayout = new RelativeLayout(this);
        drawLayout = new RelativeLayout(this);
        drawLayout.addView(drawView);
        drawLayout.addView(objectsRelative);
        rootLayout.addView(drawLayout);
        rootLayout.addView(adView);
        rootLayout.addView(sideMenu());
        setContentView(rootLayout);
        drawView.requestFocus();

        // Initial size: a missing key yields "20", and a value that is not a number also falls
        // back to 20.
        int sizeNum;
        try {
            sizeNum = Integer.parseInt(size.getString("Size", "20"));
            if (sizeNum == 0) {
                size.edit().putString("Size", "20");
            }

        } catch (NumberFormatException e) {
            sizeNum = 20;
            e.printStackTrace();
        }


        // Width and height get the same value, so the DrawView size setting is square.
        drawView.w = sizeNum;
        drawView.h = sizeNum;
        drawView.setBackgroundColor(Color.WHITE);

    }


    /**
     * Scales dp by densityDpi/160, the baseline density; at 480 dpi, 60 dp becomes 60 × 3 = 180
     * pixels. The result is a float, and callers cast it to int, dropping any fraction.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Builds the vertical side menu: menuMover on top, then seven action buttons stacked in the
     * order they are added, all sharing one click listener that dispatches on each button's tag.
     */
    public LinearLayout sideMenu() {
        LinearLayout menuLayout = new LinearLayout(this);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        // lp, 60 by 35 dp, is used only by menuMover; lp_btn, 60 by 60 dp, is the square size for
        // the seven action buttons.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) MainActivity.convertDpToPixel(60, this),
                (int) MainActivity.convertDpToPixel(35, this));
        LinearLayout.LayoutParams lp_btn = new LinearLayout.LayoutParams((int) MainActivity.convertDpToPixel(60, this),
                (int) MainActivity.convertDpToPixel(60, this));

        final ImageButton menuMover = new ImageButton(this);
        final ImageButton text = new ImageButton(this);
        final ImageButton size = new ImageButton(this);
        final ImageButton font = new ImageButton(this);
        final ImageButton background = new ImageButton(this);
        final ImageButton save = new ImageButton(this);
        final ImageButton share = new ImageButton(this);
        final ImageButton clear = new ImageButton(this);


        menuMover.setImageResource(R.drawable.menu_up);
        text.setImageResource(R.drawable.icon_1);
        size.setImageResource(R.drawable.icon_2);
        font.setImageResource(R.drawable.icon_3);
        background.setImageResource(R.drawable.icon_4);
        save.setImageResource(R.drawable.icon_6);
        share.setImageResource(R.drawable.icon_7);
        clear.setImageResource(R.drawable.icon_8);


        menuMover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        text.setScaleType(ImageView.ScaleType.CENTER_CROP);
        size.setScaleType(ImageView.ScaleType.CENTER_CROP);
        font.setScaleType(ImageView.ScaleType.CENTER_CROP);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        save.setScaleType(ImageView.ScaleType.CENTER_CROP);
        share.setScaleType(ImageView.ScaleType.CENTER_CROP);
        clear.setScaleType(ImageView.ScaleType.CENTER_CROP);

        menuMover.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        text.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        size.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        font.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        background.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        clear.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        save.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        share.setBackgroundColor(getResources().getColor(R.color.colorTransparent));


        menuLayout.addView(menuMover, lp);
        menuLayout.addView(text, lp_btn);
        menuLayout.addView(size, lp_btn);
        menuLayout.addView(font, lp_btn);
        menuLayout.addView(background, lp_btn);
        menuLayout.addView(save, lp_btn);
        menuLayout.addView(share, lp_btn);
        menuLayout.addView(clear, lp_btn);

        // These tags are the keys the shared listener switches on; a button whose tag has no case
        // does nothing when clicked.
        menuMover.setTag("menuMover");
        text.setTag("icon1");
        size.setTag("icon2");
        font.setTag("icon3");
        background.setTag("icon4");
        save.setTag("icon6");
        share.setTag("icon7");
        clear.setTag("icon8");

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                switch (v.getTag().toString()) {

                    case "menuMover":
                        // Collapsing hides every button except menuMover, so the menu can always
                        // be reopened. buttonsVisible starts true to match the initial all-visible
                        // state.
                        if (buttonsVisible) {
                            text.setVisibility(View.GONE);
                            size.setVisibility(View.GONE);
                            font.setVisibility(View.GONE);
                            background.setVisibility(View.GONE);
                            clear.setVisibility(View.GONE);
                            save.setVisibility(View.GONE);
                            share.setVisibility(View.GONE);
                            menuMover.setImageResource(R.drawable.menu_dawn);
                            buttonsVisible = false;
                        } else {
                            text.setVisibility(View.VISIBLE);
                            size.setVisibility(View.VISIBLE);
                            font.setVisibility(View.VISIBLE);
                            background.setVisibility(View.VISIBLE);
                            clear.setVisibility(View.VISIBLE);
                            save.setVisibility(View.VISIBLE);
                            share.setVisibility(View.VISIBLE);
                            menuMover.setImageResource(R.drawable.menu_up);
                            buttonsVisible = true;
                        }
                        break;

                    case "icon1":
                        // Text entry dialog; on submit the typed string becomes an ImgObject in
                        // objectsRelative, so it is drawn above the DrawView, captured by save()
                        // and removed by the side-menu clear.
                        final Dialog textToDrawDialog = new Dialog(context);
                        textToDrawDialog.setContentView(R.layout.dialog_text);
                        final EditText editText = textToDrawDialog.findViewById(R.id.editText);
                        Button submitBtn = textToDrawDialog.findViewById(R.id.button);
                        submitBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String str = editText.getText().toString();

                                ImgObject ob = new ImgObject(context, 0, str);
                                objectsRelative.addView(ob);

                                textToDrawDialog.dismiss();

                            }
                        });
                        textToDrawDialog.show();

                        break;

                    case "icon2":
                        // Size dialog. Seek bar progress p maps to a size of (p + 1) × 10, and a
                        // stored size s maps back with (s − 1) / 10 in integer division: a stored
                        // "20" gives 19 / 10 = 1, and progress 1 writes 20 again.
                        sizeDialog = new Dialog(context);
                        sizeDialog.setContentView(R.layout.dialog_size);
                        seekBar = sizeDialog.findViewById(R.id.seekBar);
                        // The progress is set before the listener is attached, so opening the
                        // dialog writes nothing; a stored 35 shows as progress 3 and turns into 40
                        // only if the bar later reports progress 3.
                        seekBar.setProgress((Integer.parseInt(MainActivity.this.size.getString("Size", "20")) - 1) / 10);
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                int siz = (progress + 1) * 10;
                                Log.d("size11", siz + "");
                                // commit() writes synchronously, and the listener registered in
                                // onCreate then updates drawView.w and drawView.h, so each step of
                                // a drag is stored and applied.
                                MainActivity.this.size.edit().putString("Size", siz + "").commit();
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });


                        sizeDialog.show();

                        break;

                    case "icon3":
                        // The font dialog is kept in the dialog field so show(View) can dismiss
                        // it; the freshly inflated content replaces the layout set just before.
                        dialog = new Dialog(context);
                        dialog.setContentView(R.layout.popup);
                        dialog.setTitle("Font ...");
                        View content = View.inflate(context, R.layout.popup, null);

                        fontButton = findViewById(R.id.imageButton1);

                        dialog.setContentView(content);


                        dialog.setCancelable(true);
                        dialog.show();
                        break;

                    case "icon4":
                        // Opens the image picker; the chosen picture arrives in onActivityResult
                        // under request code 1.
                        showFileChooser();
                        break;

                    case "icon6":
                        // Without write permission the request uses code 1, and
                        // onRequestPermissionsResult calls save() once it is granted; with
                        // permission already held, save() runs at once.
                        int permissionCheck = ContextCompat.checkSelfPermission(context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            }, 1);
                        } else {
                            save();
                        }
                        break;

                    // save() is attempted before share() so that `file` points at the image just
                    // written. Request codes 1, 2 and 3 send the permission results to save(),
                    // share() and both in onRequestPermissionsResult.
                    case "icon7":
                        permissionCheck = ContextCompat.checkSelfPermission(context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                            }, 3);
                            // Leaves the switch so nothing is shared yet; the code 3 result later
                            // runs save() and share() together.
                            break;
                        } else {
                            save();
                        }

                        // Reached only after save() has run; read permission is then checked on
                        // its own, and code 2 leads to share() alone once it is granted.
                        permissionCheck = ContextCompat.checkSelfPermission(context,
                                Manifest.permission.READ_EXTERNAL_STORAGE);

                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                            }, 2);
                        } else {
                            share();
                        }

                        break;

                    case "icon8": {
                        // This local dialog hides the dialog field, so confirming a clear leaves
                        // the font dialog reference untouched.
                        final AlertDialog dialog = new AlertDialog.Builder(context).create();
                        dialog.setTitle("Clear Drawboard");
                        dialog.setMessage("Are you sure?");

                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming empties drawView.points, redraws, resets the
                                // background to white and removes every text object, then shows
                                // the interstitial.
                                drawView.points.clear();
                                drawView.invalidate();
                                drawView.setBackgroundColor(Color.WHITE);
                                objectsRelative.removeAllViews();

                                mInterstitialAd.show();

                            }
                        });

                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                        dialog.show();

                        break;
                    }

                }
            }
        };

        // All eight buttons share the single listener built above.
        menuMover.setOnClickListener(onClickListener);
        text.setOnClickListener(onClickListener);
        size.setOnClickListener(onClickListener);
        font.setOnClickListener(onClickListener);
        background.setOnClickListener(onClickListener);
        clear.setOnClickListener(onClickListener);
        save.setOnClickListener(onClickListener);
        share.setOnClickListener(onClickListener);

        return menuLayout;

    }


    /**
     * Shows the interstitial only once it has finished loading.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Created and loaded in onCreate; clear, save and the background pick call show() on it
     * directly.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Inflates R.menu.menu, whose items are handled in onOptionsItemSelected; returning true lets
     * the menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.menu, menu);
        return true;

    }

    /**
     * Handler for the font buttons: each known button id stores its short font code under "font"
     * in MyGamePreferences with a synchronous commit. An unmatched id stores nothing, but the
     * dialog is dismissed either way.
     */
    public void show(View v) {
        if (v.getId() == R.id.imageButton1) {
            prefEditor.putString("font", "f");
            prefEditor.commit();

        } else if (v.getId() == R.id.imageButton2) {
            prefEditor.putString("font", "b");
            prefEditor.commit();
        } else if (v.getId() == R.id.imageButton3) {
            prefEditor.putString("font", "h");
            prefEditor.commit();
        } else if (v.getId() == R.id.imageButton4) {
            prefEditor.putString("font", "c");
            prefEditor.commit();
        } else if (v.getId() == R.id.imageButton5) {
            prefEditor.putString("font", "i");
            prefEditor.commit();
        } else if (v.getId() == R.id.imageButton6) {
            prefEditor.putString("font", "fa");
            prefEditor.commit();
        } else if (v.getId() == R.id.imageButton7) {
            prefEditor.putString("font", "k");
            prefEditor.commit();
        } else if (v.getId() == R.id.imageButton8) {
            prefEditor.putString("font", "m");
            prefEditor.commit();
        } else if (v.getId() == R.id.imageButton9) {
            prefEditor.putString("font", "e");
            prefEditor.commit();
        }


        // Relies on the dialog field that was set when the font dialog was opened.
        dialog.dismiss();


    }

    /**
     * Options-menu counterpart of the side menu: item1 to item6 open the font dialog, size dialog
     * and image picker, then save, share and clear, using the same request codes as the side-menu
     * buttons. Every item, unknown ones included, is reported as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.item1:
                dialog = new Dialog(this);
                dialog.setContentView(R.layout.popup);
                dialog.setTitle("Font ...");

                View content = View.inflate(this, R.layout.popup, null);

                fontButton = findViewById(R.id.imageButton1);

                dialog.setContentView(content);


                dialog.setCancelable(true);
                dialog.show();


                break;

            case R.id.item2:
                sizeDialog = new Dialog(this);
                sizeDialog.setContentView(R.layout.dialog_size);
                seekBar = sizeDialog.findViewById(R.id.seekBar);
                seekBar.setProgress((Integer.parseInt(MainActivity.this.size.getString("Size", "20")) - 1) / 10);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        int siz = (progress + 1) * 10;
                        Log.d("size11", siz + "");
                        MainActivity.this.size.edit().putString("Size", siz + "").commit();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });


                sizeDialog.show();

                break;

            case R.id.item3:
                showFileChooser();
                break;


            case R.id.item4:
                int permissionCheck = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    }, 1);
                } else {
                    save();
                }
                break;

            case R.id.item5:
                permissionCheck = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                    }, 3);
                    break;
                } else {
                    save();
                }

                permissionCheck = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE);

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                    }, 2);
                } else {
                    share();
                }

                break;

            case R.id.item6:
                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle("Clear Drawboard");
                dialog.setMessage("Are you sure?");
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the side-menu clear, this confirmation leaves objectsRelative as
                        // it is, so text objects stay on screen.
                        drawView.points.clear();
                        drawView.invalidate();
                        drawView.setBackgroundColor(Color.WHITE);

                        mInterstitialAd.show();


                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                dialog.show();
                break;

            default:


        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Request code 1 comes from the write-permission requests, code 2 from the read-permission
        // requests and code 3 from a share that asks for both. Each action runs only if its
        // results are grants and the permission is still held.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                int permissionCheck = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    save();

                }


            }
        }

        if (requestCode == 2) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                int permissionCheck = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    share();
                }
            }
        }

        // grantResults follows the order of the requested array, so index 0 is write and index 1
        // is read; the length check covers the empty arrays of a cancelled request, and save()
        // runs first so that share() sends the new file.
        if (requestCode == 3 && grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            save();
            share();
        }

    }

    /**
     * Sends the last saved image through the system chooser as an ACTION_SEND, with the file Uri
     * as the stream.
     */
    public void share() {
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());


            // The extension is everything after the last dot: "x.jpg" gives "jpg", which
            // MimeTypeMap maps to "image/jpeg". A name with no dot yields the whole name, since
            // lastIndexOf returns −1 and adding 1 makes the start 0.
            String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(type);
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            share.putExtra(Intent.EXTRA_SUBJECT, "Body of the message, woot!");


            uriToDelete = Uri.fromFile(file);
            startActivity(Intent.createChooser(share, "Share using"));
        } catch (Exception e) {
            // Failures in building or starting the share are caught, and their message is logged
            // and shown as a toast.
            Log.d("shareerror", e.getMessage());
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs for a change to any key in the default preferences, but always re-reads "Size" from the
     * size field rather than from the passed prefs; a non-numeric value resets both dimensions to
     * 20.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        try {
            drawView.w = Integer.parseInt(size.getString("Size", "20"));
            drawView.h = drawView.w;

        } catch (NumberFormatException e) {
            drawView.w = 20;
            drawView.h = 20;
            e.printStackTrace();
        }



    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the first back press, so the activity finishes only when Yes is
        // chosen; repeats of a held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {


            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle("Close");
            dialog.setMessage("Are you sure?");

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.finish();
                }
            });

            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }


                    });


            dialog.show();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes the current drawLayout as a JPEG named from the current time into a "Draw Name"
     * folder on external storage, keeps the file in file for share(), then shows the interstitial.
     */
    public void save() {
        Time now = new Time();
        now.setToNow();

        // The fields after the year are padded to two digits and joined with no separators, so
        // saves in different seconds get different names. Time.month counts from 0.
        String time = String.format(Locale.US, "%d%02d%02d%02d%02d%02d",
                now.year, now.month, now.monthDay, now.hour, now.minute, now.second);
        File root = Environment.getExternalStorageDirectory();

        File dir = new File(root + "/Draw Name");
        // mkdirs also creates any missing parent folders.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        file = new File(root, "/Draw Name/" + time + ".jpg");
        Log.d("file", file.getPath());

        try {
            // A failure to create the file here is only logged; the FileOutputStream below still
            // tries to open the same path.
            file.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Enabling the drawing cache makes getDrawingCache return a bitmap of drawLayout, so the
        // drawing and the text overlays are captured while the banner and side menu are not; the
        // cache is disabled afterwards to release that bitmap.
        drawLayout.setDrawingCacheEnabled(true);
        Bitmap save = drawLayout.getDrawingCache();


        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 95 on JPEG's 0 to 100 scale.
            save.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            Toast.makeText(this, "Image Saved", Toast.LENGTH_LONG).show();
            Log.d("s", "Image Saved");


        } catch (IOException e) {
            e.printStackTrace();
            Log.d("aa", e.toString());
            // Nothing was saved, so a share that follows has no file to send.
            file = null;
        }
        drawLayout.setDrawingCacheEnabled(false);


        mInterstitialAd.show();

    }

    /**
     * Activity-level click handler from View.OnClickListener; it reacts only to a view with the id
     * imageButton1.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageButton1) {
            Toast.makeText(this, "seef", Toast.LENGTH_SHORT).show();

        }

    }


    /**
     * Shows the file chooser.
     */
    private void showFileChooser() {
        // Asks for any image type through a chooser; request code 1 is the code onActivityResult
        // checks.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(
                Intent.createChooser(intent, "Select Picture"),
                1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for code 1 changes the background; cancelled picks pass
        // straight to the superclass.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Get the Uri of the selected file
                Uri uri = data.getData();
                Log.d("TAG", "File Uri: " + uri.toString());
                Drawable d = null;

                try {
                    // The Uri's content is decoded into a Drawable; an IOException, a missing file
                    // included, substitutes R.drawable.all instead.
                    InputStream inputStream = getContentResolver().openInputStream(uri);

                    d = Drawable.createFromStream(inputStream, uri.toString());
                    inputStream.close();

                } catch (IOException e) {
                    d = getResources().getDrawable(R.drawable.all);
                }


                // set_back receives the decoded image or the fallback, and the interstitial is
                // shown after it.
                drawView.set_back(d);

                mInterstitialAd.show();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves a Uri to a file-system path: content Uris are looked up through the MediaStore DATA
     * column and return the first row's value, file Uris return their path, and any other scheme
     * yields null.
     */
    public static String getPath(final Context context, final Uri uri) throws URISyntaxException {

        // MediaStore (and general)
        if ("content".equalsIgnoreCase(uri.getScheme())) {

            String res = null;
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            // Any query failure, such as a null cursor or a missing column, is swallowed and ends
            // in null; the finally block closes the cursor on every path.
            try {
                cursor = context.getContentResolver().query(uri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    res = cursor.getString(column_index);
                }

                return res;

            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }


}
