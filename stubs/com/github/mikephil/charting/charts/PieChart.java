// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (not served by a registry).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * A pie (ring) chart drawn on a Canvas: one slice per entry in its colour, the values written on
 * the slices, an optional centre text and a legend below.
 */
public class PieChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private CharSequence centerText = "";
    private float centerTextSizeDp = 12f;
    private float holeRadiusPercent = 50f;
    private boolean drawSliceText = true;

    /**
     * No touch handling is set up: the library's PieChart rotates when dragged and highlights a
     * tapped slice, and this one does neither.
     */
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Redraws with the current data. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** The library animates the slices in; here the chart is simply redrawn at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    public void setCenterTextSize(float sizeDp) {
        this.centerTextSizeDp = sizeDp;
    }

    /** Radius of the hole in the middle, in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        this.holeRadiusPercent = percent;
        invalidate();
    }

    public void setDrawSliceText(boolean enabled) {
        this.drawSliceText = enabled;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (data == null || data.getDataSet() == null || data.getDataSet().getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getPaddingLeft() + width / 2, getPaddingTop() + height / 2, paint);
            return;
        }
        PieDataSet set = data.getDataSet();
        float legendHeight = legend.isEnabled() ? dp(legend.getTextSize()) * 1.6f * legendRows(width, set) : 0f;
        float radius = Math.max(0f, Math.min(width, height - legendHeight) / 2f - dp(4));
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + (height - legendHeight) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        float sum = data.getYValueSum();
        float start = 270f;
        // The slice space is used as degrees of arc here, while the library's setSliceSpace takes
        // dp.
        float gap = set.getSliceSpace() > 0 && set.getEntryCount() > 1 ? set.getSliceSpace() : 0f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sum == 0 ? 0f : set.getEntryForIndex(i).getValue() / sum * 360f;
            paint.setColor(set.getColor(i));
            if (sweep > 0) {
                canvas.drawArc(oval, start + gap / 2f, Math.max(0f, sweep - gap), true, paint);
            }
            start += sweep;
        }

        float holeRadius = radius * holeRadiusPercent / 100f;
        if (holeRadius > 0) {
            // Only the hole is painted; by default the library also draws a translucent ring just
            // outside the hole, which this stub does not draw.
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, holeRadius, paint);
        }

        // Values (and labels) in the middle of each slice's ring.
        start = 270f;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = sum == 0 ? 0f : entry.getValue() / sum * 360f;
            double angle = Math.toRadians(start + sweep / 2f);
            float r = (radius + holeRadius) / 2f;
            float x = cx + (float) (Math.cos(angle) * r);
            float y = cy + (float) (Math.sin(angle) * r);
            paint.setTextSize(dp(set.getValueTextSize()));
            paint.setColor(set.getValueTextColor(i));
            if (sweep > 0 && set.isDrawValuesEnabled()) {
                canvas.drawText(set.getValueFormatter().getFormattedValue(entry.getValue()), x, y, paint);
            }
            if (sweep > 0 && drawSliceText && entry.getLabel() != null) {
                // Entry labels take the value text colour and sit one text line under the value,
                // while the library gives entry labels their own colour and size.
                canvas.drawText(entry.getLabel(), x, y + paint.getTextSize(), paint);
            }
            start += sweep;
        }

        if (centerText.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(centerTextSizeDp));
            // The centre text is drawn as a single line, so line breaks in it are not followed,
            // while the library lays it out over several lines inside the hole.
            canvas.drawText(centerText.toString(), cx, cy + paint.getTextSize() / 3f, paint);
        }

        if (legend.isEnabled()) {
            drawLegend(canvas, width, set, cy + radius + dp(8));
        }
    }

    private int legendRows(float width, PieDataSet set) {
        if (!legend.isWordWrapEnabled()) {
            return 1;
        }
        paint.setTextSize(dp(legend.getTextSize()));
        int rows = 1;
        float x = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float w = legendItemWidth(set.getEntryForIndex(i).getLabel());
            if (x > 0 && x + w > width) {
                rows++;
                x = 0;
            }
            x += w;
        }
        return rows;
    }

    private float legendItemWidth(String label) {
        return dp(legend.getTextSize()) * 1.5f + paint.measureText(label == null ? "" : label) + dp(12);
    }

    private void drawLegend(Canvas canvas, float width, PieDataSet set, float top) {
        float textSize = dp(legend.getTextSize());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        float x = getPaddingLeft();
        float y = top + textSize;
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            if (label == null) {
                continue;
            }
            float w = legendItemWidth(label);
            if (legend.isWordWrapEnabled() && x > getPaddingLeft() && x - getPaddingLeft() + w > width) {
                x = getPaddingLeft();
                y += textSize * 1.6f;
            }
            paint.setColor(set.getColor(i));
            float mark = textSize * 0.8f;
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + mark / 2f, y - mark / 2f, mark / 2f, paint);
            } else {
                // LegendForm.LINE also gives a filled square here, where the library draws a short
                // line.
                canvas.drawRect(x, y - mark, x + mark, y, paint);
            }
            paint.setColor(Color.BLACK);
            canvas.drawText(label, x + textSize * 1.5f, y, paint);
            x += w;
        }
    }
}
