/*
 * Resolves a PatternMapCell for a center pattern plus an around-pattern string. Each center
 * pattern has a tree in patternTrees, walked one character per level, and flags in aroundLocations
 * that mark which sides add characters: top and bottom each add clusterX, left and right each add
 * clusterY. get stores each successful walk in patternCache, keyed by center and around pattern,
 * and serves repeat requests from there. A failed walk falls back to a cached default entry, or
 * else throws with a per-side message.
 */
package com.lansabex.tools.mc.rom3;

import com.lansabex.tools.mc.rom3.exception.UndefinedAroundPatternException;
import com.lansabex.tools.mc.rom3.exception.UndefinedCenterPatternException;
import com.lansabex.tools.mc.rom3.handler.RomDesignDataFileHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatternMap {
    /**
     * Characters that each flagged top or bottom side adds to an around pattern; clusterY plays
     * the same role for left and right.
     */
    private int clusterX = 0;
    private int clusterY = 0;
    private int mapCellWidth = 0;
    private int mapCellHeight = 0;

    public int getMapCellWidth() {
        return mapCellWidth;
    }

    public void setMapCellWidth(int mapCellWidth) {
        this.mapCellWidth = mapCellWidth;
    }

    public int getMapCellHeight() {
        return mapCellHeight;
    }

    public void setMapCellHeight(int mapCellHeight) {
        this.mapCellHeight = mapCellHeight;
    }
    private Map<String, PatternMapCell> patternTrees = new HashMap<String, PatternMapCell>();
    /**
     * Filled lazily by get, from center pattern to around pattern (or DEFAULT) to the resolved
     * cell.
     */
    private Map<String, HashMap<String, PatternMapCell>> patternCache = new HashMap<String, HashMap<String, PatternMapCell>>();
    /**
     * One flag per side for each center pattern, indexed by the constants below; true means that
     * side's characters appear in the around string.
     */
    private HashMap<String, boolean[]> aroundLocations = new HashMap<String, boolean[]>();
    
    public static final int AROUND_LOCATION_NUMBER = 4;
    /**
     * splitSidePatternsFromString treats any index above 1 as left or right, so top and bottom
     * must keep indices 0 and 1. Around strings list the sides in this order.
     */
    public static final int TOP_INDEX = 0;
    public static final int BOTTOM_INDEX = 1;
    public static final int LEFT_INDEX = 2;
    public static final int RIGHT_INDEX = 3;
    /**
     * Key used when the around pattern is null or empty; get also falls back to the cache entry
     * under this key when a walk fails.
     */
    public final static String DEFAULT = "default";

    /**
     * Sums the character counts of the flagged sides. With clusterX 2, clusterY 3 and top plus
     * left flagged, it returns 5. An unknown center throws.
     */
    public int getAroundPatternBitNumberOf(String centerPattern) throws UndefinedCenterPatternException {
        int bitNum = 0;
        if (!this.aroundLocations.containsKey(centerPattern)) {
            throw new UndefinedCenterPatternException(centerPattern);
        }
        boolean[] arL = this.aroundLocations.get(centerPattern);
        for (int i = 0; i < PatternMap.AROUND_LOCATION_NUMBER; i++) {
            if (arL[i] == true) {
                if (i == TOP_INDEX || i == BOTTOM_INDEX) {
                    bitNum += this.clusterX;
                } else if (i == LEFT_INDEX || i == RIGHT_INDEX) {
                    bitNum += this.clusterY;
                }
            }
        }
        return bitNum;
    }

    /**
     * A cache hit returns before the tree is checked. A failed walk adds nothing to the cache, and
     * the DEFAULT fallback works only if an earlier request already cached a DEFAULT entry for
     * this center.
     */
    public PatternMapCell get(String cenPat, String ardPat) throws UndefinedAroundPatternException, UndefinedCenterPatternException {
        String arPat = ardPat;
        PatternMapCell cell = null;
        if (arPat == null || arPat.equals("")) {
            arPat = DEFAULT;
        }
        HashMap<String, PatternMapCell> cPat = this.patternCache.get(cenPat);
        if (cPat != null) {
            cell = cPat.get(arPat);
            if (cell != null) {
                return cell;
            }
        }

        PatternMapCell patTree = this.patternTrees.get(cenPat);
        if (patTree == null) {
            throw new UndefinedCenterPatternException(cenPat);
        }
        cell = this.reviewPatternTree(patTree, arPat, 0);
        if (cell != null) {
            Map<String, PatternMapCell> cl = this.patternCache.get(cenPat);
            if (cl != null) {
                this.patternCache.get(cenPat).put(arPat, cell);
            } else {
                HashMap<String, PatternMapCell> cells = new HashMap<String, PatternMapCell>();
                cells.put(arPat, cell);
                this.patternCache.put(cenPat, cells);
            }

        } else {
            if (cPat != null) {
                cell = cPat.get(DEFAULT);
                if (cell != null) {
                    return cell;
                }
            }
            String[] pats = splitSidePatternsFromString(arPat, cenPat);
            throw new UndefinedAroundPatternException("Error at center pattern \"" + cenPat + "\", " + printAroundPattern(cenPat, pats) + "is undefined");
        }
        return cell;
    }

    /**
     * Cuts ardPat into four strings in side order; unflagged sides stay empty. With clusterX 2,
     * clusterY 1 and top plus right flagged, "abc" gives {"ab", "", "", "c"}. A shorter ardPat
     * makes substring throw.
     */
    private String[] splitSidePatternsFromString(String ardPat, String cenPat) throws UndefinedCenterPatternException {
        String[] pats = new String[] { "", "", "", "" };
        boolean[] arFlags = this.aroundLocations.get(cenPat);
        if (arFlags == null) {
            throw new UndefinedCenterPatternException(cenPat);
        }
        int beginIndex = 0;
        for (int i = 0; i < arFlags.length; i++) {
            if (arFlags[i] == true) {
                int num = (i > 1) ? this.clusterY : this.clusterX;
                pats[i] = ardPat.substring(beginIndex, beginIndex + num);
                beginIndex += num;
            }
        }
        return pats;
    }

    /**
     * A childless node is the result. A node whose only child is a leaf returns that leaf without
     * reading a character. Otherwise, the character at bitIndex selects the child with that name
     * and the walk recurses one position on; if no child matches, the result is null.
     */
    private PatternMapCell reviewPatternTree(PatternMapCell patTree, String ardPattern, int bitIndex) {
        // Check whether pattern tree has been reviewed completely or not
        List<PatternMapCell> children = patTree.getChildren();
        if (children.size() == 1) {
            if (children.get(0).getChildren().size() == 0) {
                return children.get(0);
            }
        } else if (children.size() == 0) {
            return patTree;
        }

        for (PatternMapCell child : children) {
            if (ardPattern.substring(bitIndex, bitIndex + 1).equals(child.getName())) {
                return this.reviewPatternTree(child, ardPattern, bitIndex + 1);
            }
        }
        return null;
    }

    public int getClusterX() {
        return this.clusterX;
    }

    public void setClusterX(int clusterX) {
        this.clusterX = clusterX;
    }

    public int getClusterY() {
        return this.clusterY;
    }

    public void setClusterY(int clusterY) {
        this.clusterY = clusterY;
    }

    public Map<String, PatternMapCell> getPatternTrees() {
        return this.patternTrees;
    }

    public void setPatternTrees(Map<String, PatternMapCell> patternTrees) {
        this.patternTrees = patternTrees;
    }

    public boolean isTopFlag(String centerPattern) {
        return isFlag(centerPattern, TOP_INDEX);
    }

    public boolean isBottomFlag(String centerPattern) {
        return isFlag(centerPattern, BOTTOM_INDEX);
    }

    public boolean isLeftFlag(String centerPattern) {
        return isFlag(centerPattern, LEFT_INDEX);
    }

    public boolean isRightFlag(String centerPattern) {
        return isFlag(centerPattern, RIGHT_INDEX);
    }

    // a center pattern without a pattern tree has no around locations
    private boolean isFlag(String centerPattern, int index) {
        // An unknown center gives false here rather than an exception.
        boolean[] arL = this.aroundLocations.get(centerPattern);
        return arL != null && arL[index];
    }

    public Map<String, HashMap<String, PatternMapCell>> getPatternCache() {
        return this.patternCache;
    }

    public void setPatternCache(Map<String, HashMap<String, PatternMapCell>> patternCache) {
        this.patternCache = patternCache;
    }

    public HashMap<String, boolean[]> getAroundLocations() {
        return this.aroundLocations;
    }

    public void setAroundLocations(HashMap<String, boolean[]> aroundLocations) {
        this.aroundLocations = aroundLocations;
    }

    public static String getSideString(int sideIndex) {
        if (sideIndex == LEFT_INDEX) {
            return "left";
        } else if (sideIndex == RIGHT_INDEX) {
            return "right";
        } else if (sideIndex == BOTTOM_INDEX) {
            return "bottom";
        } else if (sideIndex == TOP_INDEX) {
            return "top";
        } else {
            return null;
        }
    }

    /**
     * Builds "side \"text\" " for all four sides in order. Flagged sides show their split text
     * with each dot replaced by '*'. Unflagged sides show the ASTERISK character repeated clusterX
     * times for top or bottom and clusterY times for left or right.
     */
    public String printAroundPattern(String cenPat, String[] ardPats) {
        String str = "";
        String asteriskStrX = "";
        for (int i = 0; i < this.clusterX; i++) {
            asteriskStrX = asteriskStrX.concat(RomDesignDataFileHandler.SpecialCharacter.ASTERISK.getCharacter());
        }
        String asteriskStrY = "";
        for (int i = 0; i < this.clusterY; i++) {
            asteriskStrY = asteriskStrY.concat(RomDesignDataFileHandler.SpecialCharacter.ASTERISK.getCharacter());
        }

        boolean[] aroundFlags = this.aroundLocations.get(cenPat);
        for (int i = 0; i < aroundFlags.length; i++) {
            if (aroundFlags[i] == true) {
                str += getSideString(i) + " " + "\"" + ardPats[i].replaceAll("\\.", "*") + "\" ";
            } else {
                if (i == TOP_INDEX || i == BOTTOM_INDEX) {
                    str += getSideString(i) + " " + "\"" + asteriskStrX + "\" ";
                } else {
                    str += getSideString(i) + " " + "\"" + asteriskStrY + "\" ";
                }
            }
        }
        return str;
    }
}
