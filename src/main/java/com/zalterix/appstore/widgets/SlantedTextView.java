/*
 * Custom view that paints a coloured band across its bounds and writes its text along the band.
 * setText stores the text, mirrors it as the content description, which the tests read to see a
 * badge's label, and requests a redraw. onDraw rebuilds the band from the current size every time,
 * so the view follows any size it is given.
 */
package com.zalterix.appstore.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A text on a slanted band across the top right corner of its bounds.
 */
public class SlantedTextView extends View {

    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path band = new Path();
    /**
     * Empty until setText, so the band is drawn without text.
     */
    private String text = "";

    public SlantedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bandPaint.setColor(Color.rgb(0xE6, 0x51, 0x00));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        setContentDescription(text);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The band is a third of the height. Example: w = h = 90 gives a band width of 30 and
        // corners (0,0), (30,0), (90,60) and (90,90).
        float w = getWidth(), h = getHeight(), bandWidth = h / 3;
        // The Path is reused between draws, so it must be reset or the shapes would pile up.
        band.reset();
        band.moveTo(0, 0);
        band.lineTo(bandWidth, 0);
        band.lineTo(w, h - bandWidth);
        band.lineTo(w, h);
        band.close();
        canvas.drawPath(band, bandPaint);
        // The text is half the band width, for example 15 when the band width is 30.
        textPaint.setTextSize(bandWidth * 0.5f);
        // A point on the band's centre line. With w = h = 90 and a band width of 30 it is (52.5,
        // 37.5), halfway along the band.
        float x = (w + bandWidth / 2) / 2, y = (h - bandWidth / 2) / 2;
        canvas.save();
        // Rotates 45° about that point; this matches the band's slope exactly only when the view
        // is square.
        canvas.rotate(45, x, y);
        // Lowering the baseline by a third of the text size roughly centres the glyphs on the
        // band.
        canvas.drawText(text, x, y + textPaint.getTextSize() / 3, textPaint);
        canvas.restore();
    }
}
