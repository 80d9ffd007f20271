package com.valsafen.android.internal.text;

/**
 * Builds a text from parts; `of` starts it with the given ones.
 */
public final class ConcatBuilder {
    private final StringBuilder builder = new StringBuilder();

    private ConcatBuilder() {
    }

    public static ConcatBuilder of(Object... parts) {
        ConcatBuilder concat = new ConcatBuilder();
        for (Object part : parts) {
            concat.append(part);
        }
        return concat;
    }

    public ConcatBuilder append(Object part) {
        builder.append(part);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
