/*
 * Marks a text line can carry, with NONE as the builder default; toString returns the constant
 * name.
 */
package com.facebook.mpts.common.report.html.text;

public enum TableTextLineMark {
    NONE,
    GREEN_MARK,
    RED_CROSS,
    BELL_SLASH,
    INFO_MARK,
    WARNING_MARK;

    @Override
    public String toString() {
        return name();
    }
}
