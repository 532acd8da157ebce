/*
 * Span kinds for a text line, with DEFAULT as the builder default; toString returns the name.
 */
package com.facebook.mpts.common.report.html.text;

public enum TableTextLineSpan {
    DEFAULT,
    HIGHLIGHT,
    FILE;

    @Override
    public String toString() {
        return name();
    }
}
