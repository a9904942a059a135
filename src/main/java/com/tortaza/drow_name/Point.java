/*
 * Holds a float x, y position and a bitmap, printed as "x, y".
 */
package com.tortaza.drow_name;

import android.graphics.Bitmap;

class Point {
    float x, y;
    Bitmap bt;
    @Override
    public String toString() {
        return x + ", " + y;
    }
}
