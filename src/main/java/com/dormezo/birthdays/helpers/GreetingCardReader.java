/*
 * Converts one GreetingCardObject's string-typed fields into the values needed to draw it. These
 * are the card image url, the image and text placeholders with rects, rotations, sizes, colors and
 * alignments, and an optional watermark. Every number comes from its string through numbers and
 * the NUMBER pattern, so parseRect, parseFloat and parseColor share its rules. Relative paths
 * become urls through toUrl against the card's base url. Each getter builds new objects on every
 * call.
 */
package com.dormezo.birthdays.helpers;

import android.graphics.Color;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.birthdays.objects.GreetingCardObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a greeting card's raw data (values kept as strings, geometry as "{{x, y}, {width, height}}"
 * in card units) into typed values and full urls.
 */
public class GreetingCardReader {

    public enum TextAlign {
        LEFT, CENTER, RIGHT,
        /** Missing or unrecognised alignment. */
        NONE
    }

    public static class PlaceHolder {
        @NonNull
        public final Rect rect;
        /** Degrees. */
        public final float rotation;

        PlaceHolder(@NonNull Rect rect, float rotation) {
            this.rect = rect;
            this.rotation = rotation;
        }
    }

    /**
     * From getTextPlaceHolders: fontSize is 0 and maxLines 1 when unreadable, textColor black,
     * textAlign NONE, and title empty when missing.
     */
    public static class TextPlaceHolder extends PlaceHolder {
        public final float fontSize;
        public final int textColor;
        public final int maxLines;
        @NonNull
        public final TextAlign textAlign;
        /** The text template; "[key][fallback]" tags stand for names. */
        @NonNull
        public final String title;

        TextPlaceHolder(@NonNull Rect rect, float rotation, float fontSize, int textColor, int maxLines,
                        @NonNull TextAlign textAlign, @NonNull String title) {
            super(rect, rotation);
            this.fontSize = fontSize;
            this.textColor = textColor;
            this.maxLines = maxLines;
            this.textAlign = textAlign;
            this.title = title;
        }
    }

    public static class Watermark {
        @NonNull
        public final Rect rect;
        @Nullable
        public final String url;

        Watermark(@NonNull Rect rect, @Nullable String url) {
            this.rect = rect;
            this.url = url;
        }
    }

    /**
     * Each match is one number, so braces, commas and units are skipped; ".5" is read as 5 and
     * "1e3" as the two numbers 1 and 3.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    @NonNull
    private final GreetingCardObject mCard;

    public GreetingCardReader(@NonNull GreetingCardObject card) {
        mCard = card;
    }

    /** The full-size card image, or null when the card has none. */
    @Nullable
    public String getGreetingCardUrl() {
        List<GreetingCardObject.Image> images = mCard.getImages();
        // Only the first image counts; a missing or empty list, or a null url there, gives null.
        if (images == null || images.isEmpty() || images.get(0).greetingCardUrl == null) {
            return null;
        }
        return toUrl(images.get(0).greetingCardUrl);
    }

    @NonNull
    public List<PlaceHolder> getImagePlaceHolders() {
        List<PlaceHolder> result = new ArrayList<>();
        if (mCard.getImagePlaceholders() != null) {
            for (GreetingCardObject.Placeholder placeholder : mCard.getImagePlaceholders()) {
                result.add(new PlaceHolder(parseRect(placeholder.rect), parseFloat(placeholder.rotation, 0f)));
            }
        }
        return result;
    }

    @NonNull
    public List<TextPlaceHolder> getTextPlaceHolders() {
        List<TextPlaceHolder> result = new ArrayList<>();
        if (mCard.getTextPlaceholders() != null) {
            for (GreetingCardObject.TextPlaceHolder placeholder : mCard.getTextPlaceholders()) {
                String title = placeholder.title == null || placeholder.title.englishTitle == null ? "" : placeholder.title.englishTitle;
                // maxLines is parsed as a float and truncated, so "2.9" gives 2, and a value with
                // no number gives 1.
                result.add(new TextPlaceHolder(parseRect(placeholder.rect), parseFloat(placeholder.rotation, 0f),
                        parseFloat(placeholder.fontSize, 0f), parseColor(placeholder.textColor),
                        (int) parseFloat(placeholder.maxLines, 1f), parseTextAlign(placeholder.textAlign), title));
            }
        }
        return result;
    }

    /** Null when the card has no watermark. */
    @Nullable
    public Watermark getWatermark() {
        GreetingCardObject.Watermark watermark = mCard.getWatermark();
        if (watermark == null) {
            return null;
        }
        String logoUrl = watermark.logoUrls == null ? null : watermark.logoUrls.dormezoLogoUrl;
        // The logo url, when present, is made absolute like the card image; the rect comes from
        // the watermark's points string.
        return new Watermark(parseRect(watermark.points), logoUrl == null ? null : toUrl(logoUrl));
    }

    /** Paths are relative to the card's base url unless already absolute. */
    @NonNull
    private String toUrl(@NonNull String path) {
        String base = mCard.getBaseUrl();
        if (base == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // Exactly one slash joins the two, e.g. "cards/" with "/x.png", or "cards" with "x.png",
        // both give "cards/x.png".
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        return base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path;
    }

    /** "{{x, y}, {width, height}}"; an unreadable value gives an empty rect. */
    @NonNull
    static Rect parseRect(@Nullable String value) {
        // E.g. "{{10, 20}, {300, 40.5}}" gives the numbers 10, 20, 300 and 40.5, so the result is
        // Rect(10, 20, 310, 61), with 40.5 rounded to 41. Fewer than four numbers give an all-zero
        // rect, and numbers past the fourth are ignored.
        float[] numbers = numbers(value);
        if (numbers.length < 4) {
            return new Rect();
        }
        int left = Math.round(numbers[0]);
        int top = Math.round(numbers[1]);
        return new Rect(left, top, left + Math.round(numbers[2]), top + Math.round(numbers[3]));
    }

    private static float parseFloat(@Nullable String value, float fallback) {
        float[] numbers = numbers(value);
        // Only the first number counts, so "12pt" gives 12 and "-3.5 deg" gives -3.5.
        return numbers.length > 0 ? numbers[0] : fallback;
    }

    /** "#RRGGBB", a color name, or "r, g, b[, a]" with components 0-255 or 0-1; black if unreadable. */
    private static int parseColor(@Nullable String value) {
        if (value == null) {
            return Color.BLACK;
        }
        // Color.parseColor takes "#RRGGBB", "#AARRGGBB" and the color names it knows. For anything
        // else it throws IllegalArgumentException, and the value falls through to the component
        // form below.
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException ignored) {
        }
        float[] numbers = numbers(value);
        if (numbers.length < 3) {
            return Color.BLACK;
        }
        // If no component exceeds 1, the values are scaled from 0-1 to 0-255. E.g. "0.5, 0.25, 1"
        // gives argb(255, 128, 64, 255), and "1, 0, 1" is also read in the 0-1 range, as full red
        // and blue.
        boolean unitRange = true;
        for (float number : numbers) {
            if (number > 1f) {
                unitRange = false;
                break;
            }
        }
        float factor = unitRange ? 255f : 1f;
        // Alpha uses the same scale and is opaque when only three components are given.
        int alpha = numbers.length > 3 ? Math.round(numbers[3] * (unitRange ? 255f : 1f)) : 255;
        return Color.argb(alpha, Math.round(numbers[0] * factor), Math.round(numbers[1] * factor), Math.round(numbers[2] * factor));
    }

    @NonNull
    private static TextAlign parseTextAlign(@Nullable String value) {
        if (value == null) {
            return TextAlign.NONE;
        }
        // Locale.US keeps the lower-casing independent of the device language, so matching ignores
        // only case and surrounding spaces.
        switch (value.trim().toLowerCase(Locale.US)) {
            case "left":
                return TextAlign.LEFT;
            case "center":
            case "centre":
                return TextAlign.CENTER;
            case "right":
                return TextAlign.RIGHT;
            default:
                return TextAlign.NONE;
        }
    }

    @NonNull
    private static float[] numbers(@Nullable String value) {
        if (value == null) {
            return new float[0];
        }
        List<Float> found = new ArrayList<>();
        Matcher matcher = NUMBER.matcher(value);
        while (matcher.find()) {
            found.add(Float.parseFloat(matcher.group()));
        }
        float[] result = new float[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = found.get(i);
        }
        return result;
    }
}
