/*
 * Gathers text lines in order and freezes them into a TableText. Every public adder and every
 * singleLine shortcut ends in the private add, which fills in NONE when no mark is given and
 * DEFAULT when no span is given. addLine and singleLine produce LINE style, and addList produces
 * LIST. build copies the list each time, so a builder can keep growing after earlier builds.
 */
package com.facebook.mpts.common.report.html.text;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class TableTextBuilder {

    public static TableTextBuilder of() {
        return new TableTextBuilder();
    }

    public static TableText singleLine(String text) {
        return singleLine(TableTextLineMark.NONE, TableTextLineSpan.DEFAULT, text);
    }

    public static TableText singleLine(TableTextLineMark mark, String text) {
        return singleLine(mark, TableTextLineSpan.DEFAULT, text);
    }

    public static TableText singleLine(TableTextLineSpan span, String text) {
        return singleLine(TableTextLineMark.NONE, span, text);
    }

    /**
     * Builds a one-line text in a single call; for example, singleLine("x") gives one LINE entry
     * with mark NONE and span DEFAULT.
     */
    public static TableText singleLine(TableTextLineMark mark, TableTextLineSpan span, String text) {
        return TableTextBuilder.of().add(mark, TableTextLineStyle.LINE, span, text).build();
    }

    private final List<TableTextLine> lines = new ArrayList<>();

    private TableTextBuilder() {}

    /**
     * Number of lines added so far; zero before any add.
     */
    public int lines() {
        return this.lines.size();
    }

    public TableTextBuilder addLine(String text) {
        return addLine(TableTextLineMark.NONE, TableTextLineSpan.DEFAULT, text);
    }

    public TableTextBuilder addLine(TableTextLineMark mark, String text) {
        return addLine(mark, TableTextLineSpan.DEFAULT, text);
    }

    public TableTextBuilder addLine(TableTextLineSpan span, String text) {
        return addLine(TableTextLineMark.NONE, span, text);
    }

    public TableTextBuilder addLine(TableTextLineMark mark, TableTextLineSpan span, String text) {
        return add(mark, TableTextLineStyle.LINE, span, text);
    }

    public TableTextBuilder addList(String text) {
        return addList(TableTextLineMark.NONE, TableTextLineSpan.DEFAULT, text);
    }

    public TableTextBuilder addList(TableTextLineMark mark, String text) {
        return addList(mark, TableTextLineSpan.DEFAULT, text);
    }

    public TableTextBuilder addList(TableTextLineSpan span, String text) {
        return addList(TableTextLineMark.NONE, span, text);
    }

    public TableTextBuilder addList(TableTextLineMark mark, TableTextLineSpan span, String text) {
        return add(mark, TableTextLineStyle.LIST, span, text);
    }

    /**
     * Appends lines in call order and returns this, so calls can be chained.
     */
    private TableTextBuilder add(
            TableTextLineMark mark, TableTextLineStyle style, TableTextLineSpan span, String text) {
        this.lines.add(new TableTextLine(mark, style, span, text));
        return this;
    }

    public TableText build() {
        return new TableText(ImmutableList.copyOf(lines));
    }
}
