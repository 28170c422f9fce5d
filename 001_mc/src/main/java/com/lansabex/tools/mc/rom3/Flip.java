/*
 * A Flip matches periodic indices, start plus any multiple of cycle, and carries a rotation to add
 * at those indices. Its axis decides whether FlipCellSection tests it against a column index (X)
 * or a row index (Y).
 */
package com.lansabex.tools.mc.rom3;

import com.lansabex.tools.mc.geom.Rotation;

public class Flip {

    /**
     * With the defaults, start 0 and cycle 1, every index matches.
     */
    private int start = 0;

    private int cycle = 1;

    private Rotation rotation = Rotation.R0;

    /**
     * Null by default, so both isXFlip and isYFlip return false and FlipCellSection never applies
     * the flip.
     */
    private Axis axis;

    public Flip() {
    }

    public Flip(int start, int cycle, Rotation rotation, Axis axis) {
        super();
        this.start = start;
        this.cycle = cycle;
        this.rotation = rotation;
        this.axis = axis;
    }

    /**
     * Java's % keeps the sign of its left operand. With start 2 and cycle 4, index 6 gives 4 % 4 =
     * 0 and matches, while index 0 gives -2 and does not. With start 6 and cycle 4, index 2 gives
     * -4 % 4 = 0 and matches. A cycle of 0 throws ArithmeticException.
     */
    public boolean isFlipped(int index) {
        return ((index - start) % cycle == 0);
    }

    public boolean isXFlip() {
        if (axis == Axis.X) {
            return true;
        }
        return false;
    }

    public boolean isYFlip() {
        if (axis == Axis.Y) {
            return true;
        }
        return false;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    public Axis getAxis() {
        return axis;
    }

    public void setAxis(Axis axis) {
        this.axis = axis;
    }
}
