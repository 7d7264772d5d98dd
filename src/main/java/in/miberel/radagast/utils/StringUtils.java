package in.miberel.radagast.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import in.miberel.radagast.RadagastApp;

public class StringUtils {

    /**
     * Null, blank and the text "null" (what a null turns into when concatenated) are invalid.
     */
    public static boolean isValidString(@Nullable String string) {
        return string != null && !string.trim().isEmpty() && !string.trim().equalsIgnoreCase("null");
    }

    /**
     * A valid string of digits only, e.g. an OTP.
     */
    public static boolean isValidNumberString(@Nullable String string) {
        return isValidString(string) && TextUtils.isDigitsOnly(string);
    }

    /**
     * A ten-digit mobile number, entered without the +91 prefix.
     */
    public static boolean isValidMobileString(@Nullable String string) {
        return isValidNumberString(string) && string.length() == 10;
    }

    public static String getTextFromStringResource(@StringRes int stringRes) {
        return RadagastApp.getInstance().getString(stringRes);
    }

    /**
     * Styles simple HTML such as "<b>Today</b> 01 Jan 18".
     */
    @SuppressWarnings("deprecation")
    public static Spanned applyHtmlToString(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    public static SpannableString underlineText(String text) {
        SpannableString underlined = new SpannableString(text);
        underlined.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        return underlined;
    }

    public static void boldTextView(TextView textView) {
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }

    /**
     * Whole rupees with the rupee sign and Indian digit grouping: the last three digits, then
     * groups of two. 1234567 gives "₹12,34,567" and -500 gives "-₹500".
     */
    public static String convertAmountIntoIndianCurrency(Integer amount) {
        String digits = String.valueOf(Math.abs((long) amount));
        StringBuilder grouped = new StringBuilder();
        int end = digits.length();
        int groupSize = 3;
        while (end > groupSize) {
            grouped.insert(0, "," + digits.substring(end - groupSize, end));
            end -= groupSize;
            groupSize = 2;
        }
        grouped.insert(0, digits.substring(0, end));
        return (amount < 0 ? "-" : "") + "\u20B9" + grouped;
    }
}
