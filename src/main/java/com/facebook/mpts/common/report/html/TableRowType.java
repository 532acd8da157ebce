/*
 * Row kinds for TableRowItem; toString returns the plain constant name.
 */
package com.facebook.mpts.common.report.html;

public enum TableRowType {
    HEADER,
    DATA;

    @Override
    public String toString() {
        return name();
    }
}
