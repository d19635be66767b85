/*
 * Finds emoji in a text by code point and sets an AbsoluteSizeSpan over each one. replaceEmoji
 * walks the text once, starts a run at any code point isEmoji accepts, extends it over the joiners
 * and modifiers that isEmojiModifier accepts, then spans the whole run. The two-argument form asks
 * for no size, so it only wraps the text.
 */
package com.mitevan.utilities.EmojiComponents;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

/**
 * Emoji in names and message texts. The platform font draws the emoji themselves; replaceEmoji
 * marks each emoji sequence of a text so that it is drawn at the size the caller asks for.
 */
public class Emoji {

    /**
     * Returns cs as a Spannable in which every emoji sequence is drawn size pixels high. A size of
     * 0 or less, or no emoji, leaves the text as it is. fontMetrics is not needed by the platform
     * font and may be null.
     */
    public static CharSequence replaceEmoji(CharSequence cs, Paint.FontMetricsInt fontMetrics, int size) {
        if (cs == null || cs.length() == 0) {
            return cs;
        }
        // A Spannable argument gets the spans on that very object, so the caller's text changes;
        // anything else is copied into a new SpannableString, and that copy is made even when size
        // is 0 or less.
        Spannable s = cs instanceof Spannable ? (Spannable) cs : new SpannableString(cs);
        if (size <= 0) {
            return s;
        }
        int i = 0;
        int length = cs.length();
        // The index moves by whole code points, so a surrogate pair such as U+1F600 is read as one
        // value and never split.
        while (i < length) {
            int codePoint = Character.codePointAt(cs, i);
            if (!isEmoji(codePoint)) {
                i += Character.charCount(codePoint);
                continue;
            }
            int start = i;
            i += Character.charCount(codePoint);
            // A sequence goes on through variation selectors, skin tones, keycaps, tags and
            // zero-width joiners with the emoji that follows each joiner.
            while (i < length) {
                int next = Character.codePointAt(cs, i);
                // A joiner with something after it pulls that next code point into the run,
                // whatever it is; man, joiner, woman gives one span over five chars. A joiner at
                // the very end fails the length test, is not a modifier, and so ends the run
                // outside the span.
                if (next == 0x200D && i + 1 < length) {
                    i += 1;
                    i += Character.charCount(Character.codePointAt(cs, i));
                } else if (isEmojiModifier(next)) {
                    // For example, thumbs up U+1F44D at index 3 followed by skin tone U+1F3FD
                    // gives one span from 3 to 7.
                    i += Character.charCount(next);
                } else {
                    break;
                }
            }
            // Exclusive at both ends, so text typed right before or after the run does not make
            // the span grow.
            s.setSpan(new AbsoluteSizeSpan(size), start, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /** replaceEmoji without a size: the emoji keep the size of the text around them. */
    public static CharSequence replaceEmoji(CharSequence cs, Paint.FontMetricsInt fontMetrics) {
        return replaceEmoji(cs, fontMetrics, 0);
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)   // pictographs, emoticons, flags
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)  // symbols and dingbats
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)  // technical (watch, hourglass)
                || (codePoint >= 0x2B05 && codePoint <= 0x2B55)  // arrows, star, circle
                || codePoint == 0x00A9 || codePoint == 0x00AE || codePoint == 0x203C
                || codePoint == 0x2049 || codePoint == 0x2122 || codePoint == 0x2139
                || codePoint == 0x3030 || codePoint == 0x303D || codePoint == 0x3297 || codePoint == 0x3299;
    }

    private static boolean isEmojiModifier(int codePoint) {
        // 0xFE0F and 0x20E3 only extend a run; a skin tone also falls in isEmoji's first range, so
        // one standing alone starts a span of its own.
        return codePoint == 0xFE0F || codePoint == 0x20E3
                || (codePoint >= 0x1F3FB && codePoint <= 0x1F3FF)   // skin tones
                || (codePoint >= 0xE0020 && codePoint <= 0xE007F);  // tag sequences
    }
}
