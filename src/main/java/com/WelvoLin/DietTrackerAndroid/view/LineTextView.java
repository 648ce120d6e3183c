package com.WelvoLin.DietTrackerAndroid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text row with a line drawn along its bottom edge, as used in lists of links. */
public class LineTextView extends TextView {
    private final Paint linePaint = new Paint();

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFBDBDBD);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() - linePaint.getStrokeWidth() / 2;
        canvas.drawLine(0, y, getWidth(), y, linePaint);
    }
}
