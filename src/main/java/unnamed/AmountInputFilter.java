/*
 * Input filter that rebuilds the full text an edit would produce and accepts the edit only if that
 * text matches AMOUNT.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Money input: digits with at most one '.' and at most two digits after it. An edit whose result would
 * break that is rejected as a whole ("" returned); deletions are always accepted.
 */
public class AmountInputFilter implements InputFilter {
    private static final Pattern AMOUNT = Pattern.compile("\\d*(\\.\\d{0,2})?");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // start == end means nothing is inserted, so the edit is a pure deletion and null keeps
        // it.
        if (start == end) {
            return null;
        }
        // Example: dest "12.3" with the cursor at the end and "4" typed gives "12.34", which
        // matches; typing "5" next gives "12.345", which is rejected.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // null keeps the edit as typed, while "" replaces the inserted text with nothing.
        return AMOUNT.matcher(result).matches() ? null : "";
    }
}
