/*
 * Describes one placed instance in a floorplan table: the instance name, held in the name field
 * from TableCell, plus the referenced cell name, row and column counts and rotation. A single
 * shared empty instance stands for an unused table cell and is recognised by identity.
 */
package com.lansabex.tools.mc.layout;

import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.layout.floorplan.TableCell;

public class Instance extends TableCell {
    /**
     * Built by the private no-argument constructor, so its rows and columns stay 0 and its cell
     * name stays null.
     */
    private static final Instance EMPTY_INSTANCE = new Instance();
    private String cellName;
    private int rows;
    private int columns;
    private Rotation rotation;

    private Instance() {
        super();
    }

    public Instance(String instanceName, String cellName, int rows, int columns, Rotation rotation) {
        super();
        this.name = instanceName;
        this.cellName = cellName;
        this.rows = rows;
        this.columns = columns;
        this.rotation = rotation;
    }

    @Override
    public final boolean isEmpty() {
        // Only the shared singleton counts as empty; a separately built instance with zero rows
        // and columns does not, even though toString prints it as empty.
        if (this == EMPTY_INSTANCE) {
            return true;
        }
        return false;
    }

    public static Instance emptyInstance() {
        return EMPTY_INSTANCE;
    }

    public final String instName() {
        return this.name;
    }

    public final void setInstanceName(String instanceName) {
        this.name = instanceName;
    }

    public final String getCellName() {
        return cellName;
    }

    public final void setCellName(String cellName) {
        this.cellName = cellName;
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

    @Override
    public String toString() {
        // Example: rows 2, columns 3, name u1 and cell inv give u1(inv)<2:3>; a 1 by 1 instance
        // drops the suffix and gives u1(inv).
        if (rows == 0 && columns == 0) {
            return "empty";
        }
        if (rows == 1 && columns == 1) {
            return String.format("%s(%s)", name, cellName);
        }
        return String.format("%s(%s)<%d:%d>", name, cellName, rows, columns);
    }

}
