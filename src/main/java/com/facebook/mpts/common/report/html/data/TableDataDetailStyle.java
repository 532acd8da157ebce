/*
 * Display styles for a detail cell; toString returns the constant name.
 */
package com.facebook.mpts.common.report.html.data;

public enum TableDataDetailStyle {
    DEFAULT,
    NA;

    @Override
    public String toString() {
        return name();
    }
}
