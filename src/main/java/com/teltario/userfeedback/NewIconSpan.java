/*
 * Keeps an ImageSpan's bitmap scaled to the current text size: before the span is measured and
 * before it is drawn, the drawable's bounds are reset from the paint, so the reported width and
 * the drawn image agree.
 */
package com.teltario.userfeedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * The "new" mark after a menu title, drawn as high as the title's text.
 */
class NewIconSpan extends ImageSpan {

    NewIconSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        scaleTo(paint);
        return super.getSize(paint, text, start, end, fm);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        scaleTo(paint);
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }

    private void scaleTo(Paint paint) {
        Drawable drawable = getDrawable();
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Height is the text size rounded up, and width keeps the bitmap's aspect: a text size of
        // 42.5 with a 60×30 bitmap gives 43 high and 86 wide.
        int height = (int) Math.ceil(paint.getTextSize());
        int width = height * bitmap.getWidth() / bitmap.getHeight();
        drawable.setBounds(0, 0, width, height);
    }
}
