/*
 * Header row of a report table, holding a style, a column span and text, and serialized with row
 * type HEADER. TableHeaderBuilder creates it, setting the span to 2 by default and the style
 * according to the factory method used.
 */
package com.facebook.mpts.common.report.html.header;

import com.facebook.mpts.common.report.html.TableRowItem;
import com.facebook.mpts.common.report.html.TableRowType;
import com.facebook.mpts.common.report.html.text.TableText;
import com.google.gson.annotations.SerializedName;

public class TableHeader extends TableRowItem {

    @SerializedName("style")
    private final TableHeaderStyle style;

    @SerializedName("colSpan")
    private final int colSpan;

    @SerializedName("text")
    private final TableText text;

    /* package */ TableHeader(TableHeaderStyle style, int colSpan, TableText text) {
        // Fixes the row type, so serialized headers carry HEADER.
        super(TableRowType.HEADER);
        this.style = style;
        this.colSpan = colSpan;
        this.text = text;
    }

    public TableHeaderStyle getStyle() {
        return style;
    }

    public int getColSpan() {
        return colSpan;
    }

    public TableText getText() {
        return text;
    }
}
