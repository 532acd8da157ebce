/*
 * One line of cell text: the words plus a mark, a LINE or LIST style and a span, serialized under
 * those four names. Only code in this package, such as TableTextBuilder, can create one, and its
 * final fields never change after construction.
 */
package com.facebook.mpts.common.report.html.text;

import com.google.gson.annotations.SerializedName;

public class TableTextLine {

    @SerializedName("mark")
    private final TableTextLineMark mark;

    @SerializedName("style")
    private final TableTextLineStyle style;

    @SerializedName("span")
    private final TableTextLineSpan span;

    @SerializedName("text")
    private final String text;

    /* package */ TableTextLine(
            TableTextLineMark mark,
            TableTextLineStyle style,
            TableTextLineSpan span,
            String text) {
        this.mark = mark;
        this.style = style;
        this.span = span;
        this.text = text;
    }

    public TableTextLineMark getMark() {
        return mark;
    }

    public TableTextLineStyle getStyle() {
        return style;
    }

    public TableTextLineSpan getSpan() {
        return span;
    }

    public String getText() {
        return text;
    }
}
