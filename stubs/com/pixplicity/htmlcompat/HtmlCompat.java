// Stand-in for the HtmlCompat library (com.pixplicity.htmlcompat.HtmlCompat), which no registry
// serves.
package com.pixplicity.htmlcompat;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Stand-in for the HtmlCompat library (com.pixplicity.htmlcompat), which no registry serves.
 * Only the member the app's dialogs call: it turns an HTML string into styled text with
 * android.text.Html.
 */
public final class HtmlCompat {

    private HtmlCompat() {
    }

    /** Parses source as HTML; flags are Html's FROM_HTML_* flags (0 is the legacy mode). */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(Context context, String source, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, flags);
        }
        return Html.fromHtml(source);
    }
}
