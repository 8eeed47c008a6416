// Stands in for the social networks' web sites that the sign-in screens (BaseLoginScrapeActivity: TikTok, Facebook,
// LinkedIn, Twitter, Instagram), the manual-match screens (BaseManualMatchScrapeActivity) and VK's OAuth screen open in
// a WebView, which shows no real page here. It ends a page load as the site would (a screen may take the address over
// first, as VK's takes its callback) and answers the screen's page dump (the console message starting "MAGIC") with its
// own pages: a sign-in form on a login address, else a user signed in (people[0]), on a network's friends page the
// people they are connected to (people[1..]) and on a person's profile page that person, in the markup the app's
// parsers (TikTokParser, FBHtmlParser, LNHtmlParser, TWHtmlParser, InstagramUserParser) read.
package social.standin;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public final class SocialSiteStandIn {
    /** The signed-in user, then the people they are connected to. */
    public static String[] people = {"Dana Stand", "Ron Levi", "Maya Cohen"};

    /** Photos the sites show: none (an empty data address, which no loader fetches). */
    private static final String PHOTO = "data:,";
    private static final String FORM = "<html><body><form id=\"login\"></form></body></html>";

    private static String page = "";

    private SocialSiteStandIn() {
    }

    /** The WebView goes to url: the screen may take it over; else the site's page for it finishes loading. */
    public static void load(WebView view, String url) {
        if (view.getWebViewClient().shouldOverrideUrlLoading(view, request(url))) return;
        page = url;
        view.getWebViewClient().onPageFinished(view, url);
        dump(view);
    }

    /** Answers one page dump of the page last loaded. */
    public static void dump(WebView view) {
        view.loadUrl(page); // Robolectric's WebView loads nothing; this gives its getUrl() the shown page back from the dump script
        view.getWebChromeClient().onConsoleMessage(new ConsoleMessage("MAGIC" + html(page), page, 1, ConsoleMessage.MessageLevel.LOG));
    }

    /** id for person i: a handle (their name in lower case, words joined by sep) or, with sep null, a number. */
    public static String id(int i, String sep) {
        return sep == null ? String.valueOf(100100 + i) : people[i].toLowerCase(Locale.ROOT).replace(" ", sep);
    }

    /** The person whose profile url shows (its path ends in their id), or 0 for none. */
    private static int profile(String url, String sep) {
        String path = url.replaceAll("[?#].*$", "").replaceAll("/$", "");
        for (int i = 1; i < people.length; i++)
            if (path.endsWith("/" + id(i, sep))) return i;
        return 0;
    }

    private static String html(String url) {
        if (url.contains("login")) return FORM;
        StringBuilder b = new StringBuilder("<html><body>");
        if (url.contains("tiktok.com")) {
            b.append("<script>{\"ftcUser\":{\"nickName\":\"").append(people[0]).append("\",\"uniqueId\":\"").append(id(0, "."))
                    .append("\",\"avatarUri\":[\"\"]}}</script>");
            if (url.contains("/@"))
                for (int i = 1; i < people.length; i++)
                    b.append("<div class=\"DivUserItem\"><img src=\"\"><span class=\"SpanNickname\">").append(people[i])
                            .append("</span><p class=\"PUniqueId\">").append(id(i, ".")).append("</p></div>");
        } else if (url.contains("facebook.com")) {
            b.append("<script>[\"CurrentUserInitialData\",[],{\"USER_ID\":\"").append(id(0, null)).append("\",\"NAME\":\"")
                    .append(people[0]).append("\"},1]</script>");
            if (url.contains("friends"))
                for (int i = 1; i < people.length; i++)
                    b.append("<div><img src=\"").append(PHOTO).append("\"><a href=\"https://www.facebook.com/").append(id(i, null))
                            .append("\"><span dir=\"auto\">").append(people[i]).append("</span></a></div>");
            else if (profile(url, null) > 0)
                b.append("<title>").append(people[profile(url, null)]).append("</title><input type=\"hidden\" name=\"target\" value=\"")
                        .append(id(profile(url, null), null)).append("\">");
        } else if (url.contains("linkedin.com")) {
            b.append("<a class=\"profileUrl\" href=\"https://www.linkedin.com/in/").append(id(0, "-"))
                    .append("/\"><div class=\"member-description\"><span>").append(people[0]).append("</span></div></a>");
            if (url.contains("connections"))
                for (int i = 1; i < people.length; i++)
                    b.append("<li data-vanity=\"").append(id(i, "-")).append("\"><img src=\"").append(PHOTO).append("\"><span>")
                            .append(people[i]).append("</span><span></span></li>");
            else if (profile(url, "-") > 0)
                b.append("<h3 class=\"self-center heading-medium\">").append(people[profile(url, "-")])
                        .append("</h3><div class=\"inline-flex\"><figure><img alt=\"Profile picture\" src=\"").append(PHOTO).append("\"></figure></div>");
        } else if (url.contains("twitter.com")) {
            b.append("<script>{\"users\":{\"entities\":{\"").append(id(0, null)).append("\":{\"id_str\":\"").append(id(0, null))
                    .append("\",\"name\":\"").append(people[0]).append("\",\"screen_name\":\"").append(id(0, ""))
                    .append("\",\"profile_image_url_https\":\"").append(PHOTO).append("\",\"statuses_count\":0}},\"status\":{\"")
                    .append(id(0, null)).append("\":\"ok\"}}}</script>");
            if (url.contains("following"))
                for (int i = 1; i < people.length; i++)
                    b.append("<div><div style=\"background-image: url(&quot;").append(PHOTO).append("&quot;);\"></div><span>")
                            .append(people[i]).append("</span><span>@").append(id(i, "")).append("</span><div data-testid=\"")
                            .append(id(i, null)).append("-follow\"></div></div>");
            else if (profile(url, "") > 0)
                b.append("<script data-testid=\"UserProfileSchema-test\">{\"author\":{\"identifier\":\"").append(id(profile(url, ""), null))
                        .append("\",\"givenName\":\"").append(people[profile(url, "")]).append("\",\"additionalName\":\"").append(id(profile(url, ""), ""))
                        .append("\",\"image\":{\"thumbnailUrl\":\"").append(PHOTO).append("\",\"contentUrl\":\"").append(PHOTO).append("\"}}}</script>");
        } else if (url.contains("instagram.com")) {
            CookieManager.getInstance().setCookie("https://www.instagram.com/", "sessionid=" + id(0, null)); // the signed-in session
            b.append("<script>{\"config\":{\"viewer\":{\"full_name\":\"").append(people[0]).append("\",\"id\":\"").append(id(0, null))
                    .append("\",\"profile_pic_url\":\"").append(PHOTO).append("\",\"profile_pic_url_hd\":\"").append(PHOTO)
                    .append("\",\"username\":\"").append(id(0, ".")).append("\"}}}</script>");
        } else {
            return FORM;
        }
        return b.append("</body></html>").toString();
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
