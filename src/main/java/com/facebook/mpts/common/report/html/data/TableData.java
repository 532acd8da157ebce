/*
 * Data row of a report table, made of one title and its detail cells and serialized with row type
 * DATA. TableDataBuilder creates it and passes an immutable copy of the details.
 */
package com.facebook.mpts.common.report.html.data;

import com.facebook.mpts.common.report.html.TableRowItem;
import com.facebook.mpts.common.report.html.TableRowType;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TableData extends TableRowItem {

    @SerializedName("title")
    private final TableDataTitle title;

    @SerializedName("details")
    private final List<TableDataDetail> details;

    /* package */ TableData(TableDataTitle title, List<TableDataDetail> details) {
        // Fixes the row type, so serialized rows carry DATA.
        super(TableRowType.DATA);
        this.title = title;
        this.details = details;
    }

    public List<TableDataDetail> getDetails() {
        return this.details;
    }

    public TableDataTitle getTitle() {
        return this.title;
    }
}
