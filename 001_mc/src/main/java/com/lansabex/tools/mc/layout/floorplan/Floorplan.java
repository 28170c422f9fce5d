/*
 * Holds a loaded floorplan: the top cell, every parsed cell keyed by name, and the names that
 * instances reference but that were never defined as cells. FloorplanLoader builds it after
 * linking parents and children, and both checks rely on that linking. checkCycles asks the top
 * cell for cycle paths and throws if there are any. checkUnused only logs a warning for each
 * non-top cell that has no parent.
 */
package com.lansabex.tools.mc.layout.floorplan;

import com.lansabex.tools.mc.layout.Cell;
import com.lansabex.tools.mc.layout.exception.UnusedCellException;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.util.concurrent.exception.RecursivePlacementException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/** Floorplan模型类.
 *   
 */
public class Floorplan {
    
    private Cell topCell;       // 顶层Cell
    private Map<String, Cell> cells; //所有cells结点以及他们之间的关系
    private Set<String> leafcells; //叶结点名集合 

    /**
     * @param rootCell
     *            root Cell
     * @param cells 
     *            map
     * @param leafcells
     *            元胞名
     */
    public Floorplan(Cell rootCell, Map<String, Cell> cells, Set<String> leafcells) {
        this.topCell = rootCell;
        this.cells = cells;
        this.leafcells = leafcells;
    }

    /**
     * 得到topCell.
     * 
     * @return topCell
     */
    public Cell getTopCell() {
        return topCell;
    }

    /**
     * 检测是否存在递归.
     * 
     * @throws RecursivePlacementException
     *             递归异常
     */
    public void checkCycles() throws RecursivePlacementException {
        // A non-empty list means some cell is placed inside itself. The paths' toString output
        // goes into the message so the loop can be located.
        List<List<Cell>> paths = topCell.cycles();

        if (paths.size() > 0) {
            throw new RecursivePlacementException(
                    "Recursive placement of cell not allowed."
                            + paths.toString());
        }
    }
    
    /**
     * Check whether or not there are cells has unused.
     */
    public void checkUnused() {
        Iterator<Entry<String, Cell>> iter = cells.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, Cell> e = iter.next();
            String cellName = e.getKey();
            Cell cell = e.getValue();
            // Only cells other than the top one whose hasParent is false are reported. They are
            // logged, not thrown, so loading continues.
            if (!cellName.equals(topCell.getName()) && !cell.hasParent()) {
                Exception ex = new UnusedCellException(cell.getName());
                Logger.logger.warn(ex.getMessage());
            }
        }
    }
}
