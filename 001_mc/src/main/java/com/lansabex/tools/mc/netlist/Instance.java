/*
 * Describes one placed symbol instance, with its name, cell, view, rotation, row and column counts
 * and ignored pins; one shared empty sentinel stands for no instance.
 */
package com.lansabex.tools.mc.netlist;

import com.lansabex.tools.mc.geom.Rotation;

import java.util.ArrayList;
import java.util.List;

/**
 * 네트리스트의 인스턴스를 표현한다.
 */
public class Instance {

    /**
     * The sentinel comes from the private constructor, so every field keeps its default: rows and
     * columns are 0, and toString gives an empty string.
     */
    private static final Instance EMPTY_INSTANCE = new Instance();

    private String instName;
    private String symbolCellName;
    private String symbolViewName;
    private int rows;
    private int columns;
    private Rotation rotation;
    private List<String> ignoredPins = new ArrayList<String>();

    private Instance() {
    }

    /**
     * Leaves the view name null.
     */
    public Instance(String instanceName, String symbolName, int rows,
            int columns, Rotation rotation) {
        this.instName = instanceName;
        this.symbolCellName = symbolName;
        this.rows = rows;
        this.columns = columns;
        this.rotation = rotation;
    }

    /**
     * Makes a single instance, 1 row by 1 column, at rotation R0.
     */
    public Instance(String instName, String cellName, String viewName) {
        this.instName = instName;
        this.symbolCellName = cellName;
        this.symbolViewName = viewName;
        this.rows = 1;
        this.columns = 1;
        this.rotation = Rotation.R0;
    }

    public Instance(String instName, String cellName, String viewName,
            Rotation orient) {
        this.instName = instName;
        this.symbolCellName = cellName;
        this.symbolViewName = viewName;
        this.rows = 1;
        this.columns = 1;
        this.rotation = orient;
    }

    public final boolean isEmpty() {
        // This is an identity test against the sentinel, so another instance with the same field
        // values is not empty.
        if (this == EMPTY_INSTANCE)
            return true;
        else
            return false;
    }

    public static Instance emptyInstance() {
        return EMPTY_INSTANCE;
    }

    public final String instName() {
        return instName;
    }

    public final void setInstanceName(String instanceName) {
        this.instName = instanceName;
    }

    public final String getSymbolCellName() {
        return symbolCellName;
    }

    public final void setSymbolCellName(String symbolName) {
        this.symbolCellName = symbolName;
    }

    public void setSymbolViewName(String viewName) {
        this.symbolViewName = viewName;
    }

    public String getSymbolViewName() {
        return symbolViewName;
    }

    public final int getRows() {
        return rows;
    }

    public final void setRows(int rows) {
        this.rows = rows;
    }

    public final int getColumns() {
        return columns;
    }

    public final void setColumns(int columns) {
        this.columns = columns;
    }

    public final Rotation getRotation() {
        return rotation;
    }

    public void setIgnoredPins(List<String> pins) {
        // Stores the given list itself, so later changes to that list show through getIgnoredPins.
        this.ignoredPins = pins;
    }

    public List<String> getIgnoredPins() {
        return ignoredPins;
    }

    @Override
    public String toString() {
        // Both counts at 0 give an empty string, and 1 by 1 gives the bare name. Any other pair is
        // formatted as name<rows:columns>; for example, I5 with 2 rows and 4 columns gives
        // I5<2:4>.
        if (rows == 0 && columns == 0)
            return "";

        if ((rows == 1 && columns == 1))
            return instName;
        else
            return String.format("%s<%d:%d>", instName, rows, columns);
    }
}
