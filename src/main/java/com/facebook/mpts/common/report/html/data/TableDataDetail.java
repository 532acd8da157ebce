/*
 * One detail cell of a data row: a style and its text, which Gson writes as "style" and "text".
 * Only code in this package, such as TableDataBuilder, can create one.
 */
package com.facebook.mpts.common.report.html.data;

import com.facebook.mpts.common.report.html.text.TableText;
import com.google.gson.annotations.SerializedName;

public class TableDataDetail {

    @SerializedName("style")
    private final TableDataDetailStyle style;

    @SerializedName("text")
    private final TableText text;

    /* package */ TableDataDetail(TableDataDetailStyle style, TableText text) {
        this.style = style;
        this.text = text;
    }

    public TableDataDetailStyle getStyle() {
        return style;
    }

    public TableText getText() {
        return text;
    }
}
