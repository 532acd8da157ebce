/*
 * Header row styles, chosen through TableHeaderBuilder; toString returns the constant name.
 */
package com.facebook.mpts.common.report.html.header;

public enum TableHeaderStyle {
    DEFAULT,
    TYPE,
    TARGET;

    @Override
    public String toString() {
        return name();
    }
}
