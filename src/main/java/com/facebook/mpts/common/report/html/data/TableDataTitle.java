/*
 * Title cell of a data row, pairing a style with its text; only code in this package, such as
 * TableDataBuilder, can construct it.
 */
package com.facebook.mpts.common.report.html.data;

import com.facebook.mpts.common.report.html.text.TableText;
import com.google.gson.annotations.SerializedName;

public class TableDataTitle {

    @SerializedName("style")
    private final TableDataTitleStyle style;

    @SerializedName("text")
    private final TableText text;

    /* package */ TableDataTitle(TableDataTitleStyle style, TableText text) {
        this.style = style;
        this.text = text;
    }

    public TableDataTitleStyle getStyle() {
        return style;
    }

    public TableText getText() {
        return text;
    }
}
