// Stands in for the social networks' web sites that the no-access sign-in screens (BaseLoginScrapeActivity) open in
// a WebView, which shows no real page here. It ends a page load as the site would and answers the screen's page
// dump (the console message starting "MAGIC") with its own pages: a TikTok user signed in and the accounts they follow,
// in the markup the app's parsers read.
package social.standin;

import android.webkit.ConsoleMessage;
import android.webkit.WebView;

public final class SocialSiteStandIn {
    /** The signed-in TikTok user: id and nickname. */
    public static String tiktokId = "dana.stand", tiktokName = "Dana Stand";
    /** The accounts the user follows: id, nickname, id, nickname, ... */
    public static String[] tiktokFollowing = {"ron.levi", "Ron Levi", "maya.cohen", "Maya Cohen"};

    private static String page = "";

    private SocialSiteStandIn() {
    }

    /** The WebView finishes loading url; the site then shows the page for it. */
    public static void load(WebView view, String url) {
        page = url;
        view.getWebViewClient().onPageFinished(view, url);
        dump(view);
    }

    /** Answers one page dump of the page last loaded. */
    public static void dump(WebView view) {
        view.getWebChromeClient().onConsoleMessage(new ConsoleMessage("MAGIC" + html(page), page, 1, ConsoleMessage.MessageLevel.LOG));
    }

    private static String html(String url) {
        if (!url.contains("tiktok.com") || url.endsWith("/login")) return "<html><body><form id=\"login\"></form></body></html>";
        StringBuilder b = new StringBuilder("<html><body><script>{\"ftcUser\":{\"nickName\":\"").append(tiktokName)
                .append("\",\"uniqueId\":\"").append(tiktokId).append("\",\"avatarUri\":[\"\"]}}</script>");
        if (url.contains("/@"))
            for (int i = 0; i + 1 < tiktokFollowing.length; i += 2)
                b.append("<div class=\"DivUserItem\"><img src=\"\"><span class=\"SpanNickname\">").append(tiktokFollowing[i + 1])
                        .append("</span><p class=\"PUniqueId\">").append(tiktokFollowing[i]).append("</p></div>");
        return b.append("</body></html>").toString();
    }
}
