/*
 * Turns touches into image stamps: each touch down or move reads the "font" preference through
 * flower, picks a random drawable id from the chosen set, decodes it and scales it to w by h, and
 * adds it to points at the finger's position. onDraw then paints every stamp centred on its point.
 * w and h must both be positive before the first touch, because createScaledBitmap rejects zero or
 * negative sizes.
 */
package com.tortaza.drow_name;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The drawing board: a finger stamps random images of the chosen set, each w by h pixels, along
 * its path.
 */
public class DrawView extends View {
    /**
     * A single generator shared by every DrawView; nextInt(flower.length) picks each id of a set
     * with equal chance.
     */
    private static final Random rgenerator = new Random();
    /**
     * Each set lists two drawable ids, so every stamp is one of two images; flower returns one of
     * these arrays as is.
     */
    static Integer[] fIds = {R.drawable.f1, R.drawable.f2};
    static Integer[] bIds = {R.drawable.b1, R.drawable.b2};
    static Integer[] hIds = {R.drawable.h1, R.drawable.h2};
    static Integer[] cIds = {R.drawable.c1, R.drawable.c2};
    static Integer[] iIds = {R.drawable.i1, R.drawable.i2};
    static Integer[] faIds = {R.drawable.fa1, R.drawable.fa2};
    static Integer[] kIds = {R.drawable.k1, R.drawable.k2};
    static Integer[] mIds = {R.drawable.m1, R.drawable.m2};

    /**
     * Stamps in touch order; onDraw paints them in this order, so a later stamp covers an earlier
     * one where they overlap.
     */
    List<Point> points = new ArrayList<Point>();
    /**
     * Stamp size in pixels, set from outside this class; every decoded image is scaled to exactly
     * this size.
     */
    int w, h;
    /**
     * Bitmap filtering smooths stamps drawn at the fractional offsets that onDraw computes.
     */
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public DrawView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Reads the "font" preference and picks one of the id arrays, defaulting to fIds.
     */
    static Integer[] flower(Context context) {
        Integer[] flower;
        // The key is read on every call, so a new choice applies from the next stamp on; a missing
        // key gives "f".
        String font_name = context.getSharedPreferences("MyGamePreferences", Context.MODE_PRIVATE).getString("font", "f");
        if("f".equals(font_name)){ flower = DrawView.fIds;
        }else if("b".equals(font_name)){ flower = DrawView.bIds;
        }else if("h".equals(font_name)){ flower = DrawView.hIds;
        }else if("c".equals(font_name)){ flower = DrawView.cIds;
        }else if("i".equals(font_name)){ flower = DrawView.iIds;
        }else if("fa".equals(font_name)){ flower = DrawView.faIds;
        }else if("k".equals(font_name)){ flower = DrawView.kIds;
        }else if("m".equals(font_name)){ flower = DrawView.mIds;
        }else if("e".equals(font_name)){ flower = DrawView.fIds;
        }else{ flower = DrawView.fIds;}
        return flower;
    }

    public void set_back(Drawable d) {
        setBackground(d);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and move add stamps; up and extra-finger actions add nothing, and getX/getY
        // with no index read the first pointer only.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            Integer[] flower = flower(getContext());
            Point point = new Point();
            point.x = event.getX();
            point.y = event.getY();
            // A new bitmap is decoded and scaled for each stamp; passing false skips filtering
            // while scaling.
            point.bt = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                    flower[rgenerator.nextInt(flower.length)]), w, h, false);
            points.add(point);
            invalidate();
        }
        // Returning true for every event keeps this view receiving the rest of the gesture after
        // the down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each stamp is centred on its touch: a 20 by 20 stamp at (200, 300) is drawn from (190,
        // 290).
        for (Point point : points) {
            canvas.drawBitmap(point.bt, point.x - point.bt.getWidth() / 2f,
                    point.y - point.bt.getHeight() / 2f, paint);
        }
    }
}
