package helper;

import com.github.mikephil.charting.formatter.ValueFormatter;

import app.helper.FarmUtils;

/**
 * Writes chart values as amounts in the default currency chosen in the settings.
 */
public class CurrencyValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return FarmUtils.formatCurrency((double) value);
    }
}
