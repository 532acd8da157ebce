/*
 * Base class for report table rows; each subclass fixes its row kind through this constructor, and
 * Gson writes it as "type".
 */
package com.facebook.mpts.common.report.html;

import com.google.gson.annotations.SerializedName;

public abstract class TableRowItem {

    @SerializedName("type")
    TableRowType type;

    public TableRowItem(TableRowType type) {
        this.type = type;
    }

    public TableRowType getType() {
        return this.type;
    }
}
