/*
 * Works out a cell's rotation at a grid position. It starts from the cell's own rotation and folds
 * in every registered Flip that matches the position.
 */
package com.lansabex.tools.mc.rom3;

import com.lansabex.tools.mc.geom.Rotation;

import java.util.ArrayList;
import java.util.List;

public class FlipCellSection {

    private List<Flip> flippings = new ArrayList<Flip>();

    public void addFlippings(Flip flip) {
        flippings.add(flip);
    }

    public Rotation calculateRotation(PatternMapCell cell, int xIndex, int yIndex) {
        Rotation r = cell.getRotation();
        // Flips are applied in the order they were added. A matching flip's rotation is combined
        // through plus with the running result.
        for (int i = 0; i < flippings.size(); i++) {
            Flip flip = flippings.get(i);
            if ((flip.isXFlip() && flip.isFlipped(xIndex))
                    || (flip.isYFlip() && flip.isFlipped(yIndex))) {
                r = r.plus(flip.getRotation());
            }
        }
        return r;
    }

}
