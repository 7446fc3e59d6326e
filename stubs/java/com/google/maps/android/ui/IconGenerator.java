// Stand-in for the maps utility library's IconGenerator: draws a label in white on a bubble of
// the chosen style's colour.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class IconGenerator {
    public static final int STYLE_RED = 3;
    public static final int STYLE_BLUE = 4;
    private int color = Color.WHITE;

    public IconGenerator(Context context) {
    }

    public void setStyle(int style) {
        color = style == STYLE_RED ? Color.rgb(204, 0, 0) : style == STYLE_BLUE ? Color.rgb(0, 85, 204) : Color.WHITE;
    }

    public Bitmap makeIcon(CharSequence text) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(28);
        int width = (int) textPaint.measureText(text.toString()) + 24;
        // A flat 44-pixel-high rectangle, unlike the library's speech bubble with a pointer.
        Bitmap bitmap = Bitmap.createBitmap(width, 44, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        new Canvas(bitmap).drawText(text.toString(), 12, 32, textPaint);
        return bitmap;
    }
}
