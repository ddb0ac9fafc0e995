/*
 * Draws the usual text, then a horizontal line across the full width at the bottom; its color and
 * thickness can be set, and each setter redraws.
 */
package com.ixlalor.mobile.android.sharebox.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * A TextView with a line drawn under it.
 */
public class UnderlineTextView extends TextView {

    private final Paint linePaint = new Paint();

    public UnderlineTextView(Context context) {
        super(context);
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setLineTickness(int tickness) {
        linePaint.setStrokeWidth(tickness);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Puts the stroke's centre half a thickness above the bottom so the whole line stays
        // inside: height 40 and thickness 4 give y = 38, covering 36 to 40.
        final float y = getHeight() - linePaint.getStrokeWidth() / 2;
        canvas.drawLine(0, y, getWidth(), y, linePaint);
    }
}
