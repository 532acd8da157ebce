/*
 * Collects a title and detail cells for one data row, then freezes them into a TableData. Details
 * keep the order in which they were added. Each call to build copies the current list, so adding
 * details later does not change rows that were already built.
 */
package com.facebook.mpts.common.report.html.data;

import com.facebook.mpts.common.report.html.text.TableText;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class TableDataBuilder {

    public static TableDataBuilder of(TableText title) {
        return of(TableDataTitleStyle.DEFAULT, title);
    }

    public static TableDataBuilder of(TableDataTitleStyle style, TableText title) {
        return new TableDataBuilder(new TableDataTitle(style, title));
    }

    private final TableDataTitle title;
    private final List<TableDataDetail> details = new ArrayList<>();

    private TableDataBuilder(TableDataTitle title) {
        this.title = title;
    }

    public TableDataBuilder addDetail(TableText text) {
        // Shorthand that uses the DEFAULT detail style.
        return addDetail(TableDataDetailStyle.DEFAULT, text);
    }

    public TableDataBuilder addDetail(TableDataDetailStyle style, TableText text) {
        details.add(new TableDataDetail(style, text));
        return this;
    }

    public int detailCount() {
        return details.size();
    }

    public TableData build() {
        return new TableData(title, ImmutableList.copyOf(details));
    }
}
