package com.valsafen.android.internal.strings;

/**
 * Appends parts to a builder and gives the text.
 */
public final class TextAppender {
    private TextAppender() {
    }

    public static String append(StringBuilder builder, Object... parts) {
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
