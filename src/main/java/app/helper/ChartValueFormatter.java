package app.helper;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Writes chart values as plain numbers: whole counts without decimals, other values with at most
 * two.
 */
public class ChartValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return FarmUtils.formatFloat(value);
    }
}
