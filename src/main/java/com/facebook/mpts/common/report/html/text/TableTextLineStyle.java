/*
 * Line styles: addLine uses LINE and addList uses LIST; toString returns the name.
 */
package com.facebook.mpts.common.report.html.text;

public enum TableTextLineStyle {
    LINE,
    LIST;

    @Override
    public String toString() {
        return name();
    }
}
