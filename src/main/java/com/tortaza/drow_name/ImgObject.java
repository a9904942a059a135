/*
 * Renders a string as a bitmap, rebuilds it as a mosaic of randomly chosen flower images, and
 * shows it as a view that the user can drag, pinch-zoom and twist. The constructor builds the
 * bitmaps once, then onTouch drives everything: each gesture samples the pixel under the finger
 * through getRGBA, and ignores the touch when all four channels read zero. The transform is
 * rebuilt on each move from savedMatrix, start, mid, oldDist and the saved finger positions, which
 * the down events record and the pointer-up event carries forward.
 */
package com.tortaza.drow_name;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Random;

public class ImgObject extends AppCompatImageView implements View.OnTouchListener {
    private static final Random rgenerator = new Random();
    Bitmap textBitmap;
    Bitmap shownBitmap;
    Bitmap flowerBitmap;
    int resource;
    /**
     * Holds the transform currently shown, while savedMatrix holds it as it was when the gesture
     * started, so moves are applied to a fixed base and do not compound.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    // Remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    /**
     * Zoom factor of the latest two-finger move; it divides the drag offset and returns to 1 at
     * each new touch.
     */
    float scale = 1f;
    int pixel;
    // Touch modes
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int ROTATE = 3;
    static final int DRAG_ZOOM_ROTATE = 4;
    /**
     * Only NONE and DRAG_ZOOM_ROTATE are ever assigned; DRAG_ZOOM_ROTATE is set by the first
     * accepted touch and is not cleared on release.
     */
    int mode = NONE;
    int redValue = 0;
    int greenValue = 0;
    int blueValue = 0;
    /**
     * Channels of the last sampled pixel, all zero when the touch fell outside the bitmap.
     */
    int alphaValue = 0;

    private static final int INVALID_POINTER_ID = -1;
    private int ptrID1;
    private int ptrID2;

    /**
     * Positions of the first (sX, sY) and second (fX, fY) fingers when the second finger went
     * down, used as the reference line for rotation.
     */
    private float sX;
    private float sY;
    private float fX;
    private float fY;
    private float mAngle;
    /**
     * mAngle is the total turn including this gesture, while oldAngle is the total committed by
     * earlier two-finger gestures.
     */
    private float oldAngle;

    public ImgObject(Context context, int position, String val) {
        super(context);
        textBitmap = textAsBitmap(val, 200, getResources().getColor(R.color.colorBlack));
        flowerBitmap = textToFlower(context, textBitmap);

        // Scaling to the same width and height gives a separate bitmap with identical size, so
        // later pixel sampling reads shownBitmap.
        shownBitmap = Bitmap.createScaledBitmap(flowerBitmap, flowerBitmap.getWidth(), flowerBitmap.getHeight(), true);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.setImageBitmap(shownBitmap);
        this.setScaleType(ScaleType.MATRIX);
        ptrID1 = INVALID_POINTER_ID;
        ptrID2 = INVALID_POINTER_ID;
        oldAngle = 0;
        mAngle = 0;

        this.setOnTouchListener(this);
    }

    public Bitmap textToFlower(Context context, Bitmap variable){
        Integer[] flower = DrawView.flower(context);

        int width = variable.getWidth();
        int height = variable.getHeight();
        Bitmap combinedImages = Bitmap.createBitmap(width, height, variable.getConfig());
        Canvas canvas = new Canvas(combinedImages);
        canvas.drawColor(getResources().getColor(R.color.colorSimiTransparent));
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // Samples the text on a 10-pixel grid; for example, a 305-pixel-wide text gives 30 columns
        // at x = 0 to 290.
        int height1 = variable.getHeight()/10;
        int width1 = variable.getWidth()/10;
        for (int i=0;i<width1;i++){
            for (int j=0;j<height1;j++){
                // Only fully opaque text pixels get a flower, and each 20x20 stamp on a 10-pixel
                // grid overlaps its neighbours.
                if(Color.alpha(variable.getPixel(i*10, j*10))==255){
                    Resources res = getResources();
                    resource = flower[rgenerator.nextInt(flower.length)];
                    canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, resource), 20, 20, false), i*10, j*10, paint);
                }
            }
        }

        return combinedImages;
    }

    public Bitmap textAsBitmap(String text, float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        // Drawing at the baseline puts the top of the tallest glyph at y = 0, and baseline plus
        // descent gives the full line height.
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(getResources().getColor(R.color.colorSimiTransparent));
        canvas.drawText(text, 0, baseline, paint);

        return image;
    }

    public void moves(MotionEvent event) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ptrID1 = event.getPointerId(event.getActionIndex());
            getRGBA(event);
            scale = 1f;
            // Ignore touches on fully transparent pixels
            if (redValue == 0 && greenValue == 0 && blueValue == 0 && alphaValue == 0) {
                return false;
            }

            // Snapshots the transform and finger position so every move measures its offset from
            // this touch down.
            savedMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            mode = DRAG_ZOOM_ROTATE;
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) { // a pointer was moved
            if(mode==DRAG_ZOOM_ROTATE) {
                matrix.set(savedMatrix);
                // Offset is divided by the scale of the previous move, so the drag is applied in
                // the zoomed frame.
                matrix.postTranslate((event.getX() - start.x) / scale, (event.getY() - start.y) / scale);
                if(ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID) {
                    // For example, fingers that started 200 pixels apart and are now 300 apart
                    // give a scale of 1.5 around their starting midpoint.
                    scale = spacing(event) / oldDist;
                    matrix.postScale(scale, scale, mid.x, mid.y);
                    float nfX, nfY, nsX, nsY;
                    nsX = event.getX(event.findPointerIndex(ptrID1));
                    nsY = event.getY(event.findPointerIndex(ptrID1));
                    nfX = event.getX(event.findPointerIndex(ptrID2));
                    nfY = event.getY(event.findPointerIndex(ptrID2));
                    // Compares the line between the fingers now with the line recorded at pointer
                    // down, then adds the earlier turns.
                    mAngle = angleBetweenLines(fX, fY, sX, sY, nfX, nfY, nsX, nsY) + oldAngle;
                    // savedMatrix already holds the earlier turns (oldAngle), so only this
                    // gesture's turn is added on top of the drag and zoom set above.
                    matrix.postRotate(oldAngle - mAngle, mid.x, mid.y);
                    Log.d("ang",mAngle+"");
                }
                ImageView view = (ImageView) v;
                view.setImageMatrix(matrix);
            } else {
                return false;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Only the first pointer is cleared; mode stays set, so moves are handled until a
            // later touch down is declined.
            ptrID1 = INVALID_POINTER_ID;
        }else if(event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) { // a non-primary pointer goes down
            // With two pointers down, getRGBA samples the new finger, so a second finger off the
            // picture does not start a pinch.
            getRGBA(event);
            if (redValue == 0 && greenValue == 0 && blueValue == 0 && alphaValue == 0) {
                return false;
            }
            ptrID2 = event.getPointerId(event.getActionIndex());
            // Drag and zoom start again from here, so a finger added during a pinch keeps the
            // picture as it is.
            savedMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            sX = event.getX(event.findPointerIndex(ptrID1));
            sY = event.getY(event.findPointerIndex(ptrID1));
            fX = event.getX(event.findPointerIndex(ptrID2));
            fY = event.getY(event.findPointerIndex(ptrID2));
            oldDist = spacing(event);
            // Fingers closer than 10 pixels keep the previous midpoint.
            if (oldDist > 10f) {
                midPoint(mid, event);
            }
            Log.d("down event", event.getActionIndex() + "");
            Log.d("down x,y", event.getX() + " " + event.getY());
            Log.d("down event", event.getActionIndex() + "");
        } else if(event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) { // a non-primary pointer goes up
            ptrID2 = INVALID_POINTER_ID;
            // Commits this gesture's turn, so the next two-finger gesture measures from the new
            // base.
            oldAngle = mAngle;
            // Moves the drag origin to the finger that stays down, so dragging continues without a
            // jump.
            if (event.getActionIndex() == 0){ start.set(event.getX(1), event.getY(1)); }
            else if (event.getActionIndex() == 1){ start.set(event.getX(0), event.getY(0)); }
            ImageView view = (ImageView) v;
            view.setImageMatrix(matrix);
            // Makes the zoomed and rotated result the base for the remaining one-finger drag.
            savedMatrix.set(matrix);
            scale = 1f;
            Log.d("up x,y", event.getX() + " " + event.getY());
            Log.d("up event", event.getActionIndex() + "");
        }
        return true;
    }

    private void midPoint(PointF point, MotionEvent event) {
        // Uses pointer indices 0 and 1, so it needs at least two pointers in the event.
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        point.set(x, y);
    }

    /**
     * Returns the distance between the first two pointers, or 0 with a single pointer.
     */
    private float spacing(MotionEvent event) {
        float x = 0;
        float y = 0;
        if(event.getPointerCount()>=2){
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        }
        return (float)Math.sqrt(x * x + y * y);
    }

    private float angleBetweenLines(float fX, float fY, float sX, float sY, float nfX, float nfY, float nsX, float nsY)
    {
        // Angles of the line from the first finger to the second, taken before and after the move.
        float angle1 = (float) Math.atan2( (fY - sY), (fX - sX) );
        float angle2 = (float) Math.atan2( (nfY - nsY), (nfX - nsX) );

        // The difference is folded into -180 to 180 degrees; for example, a line turning from 0 to
        // 90 degrees gives -90, and the turn passed to postRotate becomes +90.
        float angle = ((float)Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;
        return angle;
    }

    public void getRGBA(MotionEvent event){
        redValue = 0;
        greenValue = 0;
        blueValue = 0;
        alphaValue = 0;
        Matrix inverse = new Matrix();
        // Inverting the image matrix maps a screen touch back into bitmap pixel coordinates,
        // whatever the current drag, zoom or turn.
        getImageMatrix().invert(inverse);
        float[] touchPoint = new float[] {0, 0};
        if(event.getPointerCount()==1) touchPoint = new float[] {event.getX(), event.getY()};
        else if(event.getPointerCount()==2) touchPoint = new float[] {event.getX(1), event.getY(1)};
        inverse.mapPoints(touchPoint);
        float x = touchPoint[0];
        float y = touchPoint[1];
        // Touches outside the bitmap leave all channels at zero, so onTouch treats them like
        // transparent pixels; the strict checks also skip row and column zero.
        if(x > 0 && x < shownBitmap.getWidth() && y > 0 && y < shownBitmap.getHeight()){
            pixel = shownBitmap.getPixel((int) x, (int) y);
            redValue = Color.red(pixel);
            greenValue = Color.green(pixel);
            blueValue = Color.blue(pixel);
            alphaValue = Color.alpha(pixel);
        }
    }
}
