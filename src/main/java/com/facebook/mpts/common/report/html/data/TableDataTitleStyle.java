/*
 * Display styles for a data row title; toString returns the constant name.
 */
package com.facebook.mpts.common.report.html.data;

public enum TableDataTitleStyle {
    DEFAULT,
    NA;

    @Override
    public String toString() {
        return name();
    }
}
