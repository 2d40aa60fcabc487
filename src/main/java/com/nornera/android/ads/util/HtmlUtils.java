/*
 * Offers string checks and wrapping for ad HTML: detecting a full document, finding script tags
 * for specific bundled scripts, and wrapping fragments in a minimal transparent page. Every search
 * is case-insensitive and compiles its pattern on each call.
 */
package com.nornera.android.ads.util;

import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class HtmlUtils
{
    /**
     * Matches a script tag with whitespace after "<script" whose src is exactly mraid.js in
     * matching single or double quotes (the \1 backreference), then an empty body, the closing tag
     * and any trailing newlines. Pattern.quote makes the dot literal, and a src with a path before
     * the name does not match.
     */
    private static final String MRAID_SCRIPT_REGEX = "<script\\s+[^>]*\\bsrc\\s*=\\s*([\"'])" + Pattern.quote("mraid.js") + "\\1[^>]*>\\s*</script>\\n*";
    /**
     * Same shape as the pattern above, for resourcesValidator.js.
     */
    private static final String RESOURCES_VALIDATOR_SCRIPT_REGEX = "<script\\s+[^>]*\\bsrc\\s*=\\s*([\"'])" + Pattern.quote("resourcesValidator.js") + "\\1[^>]*>\\s*</script>\\n*";

    public static boolean isHtmlDocument(String html)
    {
        // Finds an opening html tag with or without attributes anywhere in the string, not only at
        // the start.
        return (Pattern.compile("<html[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html).find());
    }

    public static boolean containsMraidScript(String html)
    {
        if (html == null)
        {
            return false;
        }
        else
        {
            return (Pattern.compile(MRAID_SCRIPT_REGEX, Pattern.CASE_INSENSITIVE).matcher(html).find());
        }
    }

    public static boolean containsResourcesValidatorScript(String html)
    {
        if (html == null)
        {
            return false;
        }
        else
        {
            return (Pattern.compile(RESOURCES_VALIDATOR_SCRIPT_REGEX, Pattern.CASE_INSENSITIVE).matcher(html).find());
        }
    }

    public static String wrapInHtmlDocument(String html)
    {
        // Full documents pass through untouched, so this can be applied to markup of either kind.
        if (isHtmlDocument(html))
        {
            return html;
        }

        // Wrap the fragment in a minimal transparent document.
        return "<!DOCTYPE html>" +
                "<html style=\"background-color:transparent;margin:0;padding:0;border:0;overflow:hidden;\">" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width,height=device-height,user-scalable=no,initial-scale=1\">" +
                "</head>" +
                "<body frameborder=\"0\" marginheight=\"0\" marginwidth=\"0\" scrolling=\"no\" style=\"background-color:transparent;margin:0;padding:0;border:0;overflow:hidden;\">" +
                html +
                "</body></html>";
    }
}
