// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (not served by a registry).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * A line chart drawn on a Canvas: a zero-based value axis, one polyline per data set in its
 * colour, the x labels from the x axis' formatter, and a legend of the data set labels.
 */
public class LineChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    /**
     * No touch handling is set up, so this chart cannot be dragged, pinch-zoomed or tapped to
     * highlight a value, as the library's LineChart can by default.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + dp(40);
        float right = getWidth() - getPaddingRight() - dp(8);
        float top = getPaddingTop() + dp(8);
        float bottom = getHeight() - getPaddingBottom() - dp(legend.isEnabled() ? 48 : 24);
        paint.setTextSize(dp(10));
        if (data == null || data.getDataSetCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float maxX = 0f, maxY = 0f;
        for (LineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                maxX = Math.max(maxX, set.getEntryForIndex(i).getX());
                maxY = Math.max(maxY, set.getEntryForIndex(i).getY());
            }
        }
        // Both axes run from zero to the largest value, whereas the library fits its axes to the
        // data's own minimum and maximum; a negative value therefore lands below the x axis line.
        if (maxY <= 0f) {
            maxY = 1f;
        }
        float spanX = maxX <= 0f ? 1f : maxX;

        // axes and the top value
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp(1));
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("0", left - dp(4), bottom, paint);
        // Only 0 and the top value are labelled and no grid is drawn, unlike the library's default
        // gridded left and right value axes.
        canvas.drawText(String.valueOf(Math.round(maxY)), left - dp(4), top + dp(10), paint);

        // x labels, thinned out to fit
        if (xAxis.isEnabled() && xAxis.getValueFormatter() != null) {
            paint.setTextAlign(Paint.Align.CENTER);
            int count = Math.round(maxX) + 1;
            int step = Math.max(1, (int) Math.ceil(count * dp(48) / Math.max(1f, right - left)));
            for (int i = 0; i < count; i += step) {
                float x = left + (right - left) * i / spanX;
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(i), x, bottom + dp(14), paint);
            }
        }

        // lines
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(dp(set.getLineWidth()));
            Entry previous = null;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = left + (right - left) * e.getX() / spanX;
                float y = bottom - (bottom - top) * e.getY() / maxY;
                canvas.drawCircle(x, y, dp(2), paint);
                if (previous != null) {
                    canvas.drawLine(left + (right - left) * previous.getX() / spanX,
                            bottom - (bottom - top) * previous.getY() / maxY, x, y, paint);
                }
                previous = e;
            }
        }

        if (legend.isEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(dp(legend.getTextSize()));
            float x = left;
            float y = getHeight() - getPaddingBottom() - dp(8);
            for (LineDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor(0));
                canvas.drawRect(x, y - dp(8), x + dp(8), y, paint);
                paint.setColor(Color.BLACK);
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x + dp(12), y, paint);
                x += dp(24) + paint.measureText(label);
            }
        }
    }
}
