/*
 * Cell text made of ordered lines, each with its own mark, style and span; only code in this
 * package, such as TableTextBuilder, can construct it.
 */
package com.facebook.mpts.common.report.html.text;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TableText {

    @SerializedName("lines")
    private final List<TableTextLine> lines;

    /* package */ TableText(List<TableTextLine> lines) {
        this.lines = lines;
    }

    public List<TableTextLine> getLines() {
        return this.lines;
    }
}
