/*
 * Turns HTML into styled text, calling fromHtml with legacy mode on API 24 and later and the
 * deprecated one-argument form on older devices.
 */
package com.alvivex.leads.utility;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlCompat {
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html){
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
}
