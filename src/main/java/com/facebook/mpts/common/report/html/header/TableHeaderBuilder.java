/*
 * Builds a TableHeader whose starting style depends on the factory: of gives DEFAULT, ofTarget
 * gives TARGET and ofType gives TYPE. The span starts at 2, and both span and style can still
 * change before build, which reads the current settings each time.
 */
package com.facebook.mpts.common.report.html.header;

import com.facebook.mpts.common.report.html.text.TableText;

public class TableHeaderBuilder {

    public static TableHeaderBuilder of(TableText text) {
        return new TableHeaderBuilder(text, TableHeaderStyle.DEFAULT);
    }

    public static TableHeaderBuilder ofTarget(TableText text) {
        return new TableHeaderBuilder(text, TableHeaderStyle.TARGET);
    }

    public static TableHeaderBuilder ofType(TableText text) {
        return new TableHeaderBuilder(text, TableHeaderStyle.TYPE);
    }

    private final TableText text;
    private TableHeaderStyle style;
    /**
     * Span used when colSpan is never called.
     */
    private int colSpan = 2;

    private TableHeaderBuilder(TableText text, TableHeaderStyle style) {
        this.text = text;
        this.style = style;
    }

    public TableHeaderBuilder colSpan(int colSpan) {
        this.colSpan = colSpan;
        return this;
    }

    public TableHeaderBuilder style(TableHeaderStyle style) {
        this.style = style;
        return this;
    }

    public TableHeader build() {
        return new TableHeader(style, colSpan, text);
    }
}
