package html;

import android.os.Build;
import android.text.Html;

/**
 * Converts the HTML-styled title and body of a push message into styled text.
 */
public final class HtmlTextConverter {
    private HtmlTextConverter() {
    }

    public static CharSequence convert(String html) {
        // The flag form exists from API 24. FROM_HTML_MODE_LEGACY gives the same result as the
        // older single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
