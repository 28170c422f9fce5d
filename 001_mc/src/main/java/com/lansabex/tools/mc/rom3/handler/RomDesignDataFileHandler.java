/*
 * Reads a ROM design data XML file through SAX into a PatternMap, a GapSection and a
 * FlipCellSection, which callers fetch through the getters once parsing ends. startElement and
 * endElement dispatch on the element name. A cluster element sets the cluster and cell sizes. Each
 * center element opens a 0/1 center pattern whose around children add a cell and up to four side
 * patterns; when the center closes, those patterns are merged into the center's pattern tree or
 * default cache, and overlaps are rejected. xgap and ygap elements collect Gap objects that are
 * sorted into the gap rule when gap closes, and flip elements add Flip entries. The cur* fields
 * carry state between start and end tags, so pattern_map must come before cluster, and cluster
 * before any center.
 */
package com.lansabex.tools.mc.rom3.handler;

import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.rom3.Axis;
import com.lansabex.tools.mc.rom3.Flip;
import com.lansabex.tools.mc.rom3.FlipCellSection;
import com.lansabex.tools.mc.rom3.Gap;
import com.lansabex.tools.mc.rom3.GapSection;
import com.lansabex.tools.mc.rom3.PatternMap;
import com.lansabex.tools.mc.rom3.PatternMapCell;
import com.lansabex.tools.mc.rom3.PhysicalBitMapProcessor;
import com.lansabex.tools.mc.rom3.exception.ConflictPatternMapException;
import com.lansabex.tools.mc.rom3.exception.InvalidAroundPatternException;
import com.lansabex.tools.mc.rom3.exception.InvalidAttributeValueException;
import com.lansabex.tools.mc.rom3.exception.InvalidNumberException;
import com.lansabex.tools.mc.rom3.exception.NotBeNonNegativeIntegerException;
import com.lansabex.tools.mc.rom3.exception.NotBePositiveIntegerException;
import com.lansabex.tools.mc.rom3.exception.NullAttributeValueException;
import com.lansabex.tools.mc.rom3.exception.UndefinedCenterPatternException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RomDesignDataFileHandler extends DefaultHandler {
  
  /**
   * Characters with a special meaning inside around side patterns: '*' is written by users and
   * rewritten to '.', which stands for any bit value, and square brackets with an optional
   * circumflex give a set, or an excluded set, of bit values for one position.
   */
  public enum SpecialCharacter {
    ASTERISK("*"), OPEN_SQUARE_BRACKET("["), CIRCUMFLEX("^"), CLOSE_SQUARE_BRACKET("]"), DOT(".");
    
    /**
     * Regex-escaped body of a character class holding * . [ backslash ^ ]; isRegex wraps it in
     * square brackets to test whether a pattern contains any of them.
     */
    public static final String ALL_SPECIAL_CHARACTER = "*\\.\\[\\\\^\\]";
    
    private String character;
    private SpecialCharacter(String character) {
      this.character = character;
    }
    
    public String getCharacter() { return character;}
  }
  
  /**
   * Result of parsing; replaced by a new instance at every pattern_map start, which discards any
   * cluster sizes set before it.
   */
  private PatternMap patternMap = new PatternMap();
  
  /**
   * Receives xGaps and yGaps, priority-sorted by GapSection, each time a gap element closes.
   */
  private GapSection gapRule = new GapSection();
  /**
   * Gaps read from xgap and ygap elements, in document order.
   */
  private List<Gap> xGaps = new ArrayList<>();
  private List<Gap> yGaps = new ArrayList<>();
  /**
   * Gap built by readGap for the element being read; startElement appends it to the x or y list
   * right after.
   */
  private Gap curGap = new Gap();
  
  /**
   * Center pattern of the center element currently open; keys every table written while its around
   * children are merged.
   */
  private String curCenPat;
  /**
   * Side patterns of each around element under the current center, as {top, bottom, left, right};
   * index i pairs with index i of curPatMapCells.
   */
  private List<String[]> curArdPats = new ArrayList<>();
  private List<PatternMapCell> curPatMapCells = new ArrayList<>();
  /**
   * Which sides (top, bottom, left, right) any around of the current center has given; shared by
   * all its around patterns so each concatenates the same sides in the same order.
   */
  private boolean[] curArdFlags = new boolean[4];
  /**
   * Total bit positions of a concatenated around pattern for the current center, read from
   * patternMap once the side flags are registered.
   */
  private int curBitNumber;
  
  /**
   * clusterX dots and clusterY dots, set in readClusters; they fill an omitted top/bottom or
   * left/right side with any-bit positions.
   */
  private String dotStrX;
  private String dotStrY;
  
  /**
   * Set by the parser before parsing starts; supplies line numbers for error messages.
   */
  private Locator locator;
  
  /**
   * Every around cell by cell name; a later around with the same cell name replaces the earlier
   * entry.
   */
  private Map<String, PatternMapCell> patternMapCells = new HashMap<>();
  
  /**
   * Collects one Flip per flip element, in document order.
   */
  private FlipCellSection flipSection = new FlipCellSection();
  
  public FlipCellSection getFlipSection() { return flipSection;}
  
  public Map<String, PatternMapCell> getPatternMapCells() { return patternMapCells;}
  
  /**
   * Element and attribute names matched against the design data XML.
   */
  public static final String CLUSTER_KEY = "cluster";
  
  public static final String CLUSTER_X_ATTRIBUTE = "x";
  
  public static final String CLUSTER_Y_ATTRIBUTE = "y";
  
  public static final String CLUSTER_WIDTH_ATTRIBUTE = "width";
  
  public static final String CLUSTER_HEIGHT_ATTRIBUTE = "height";
  
  public static final String PATTERN_MAP_KEY = "pattern_map";
  
  public static final String PATTERN_MAP_CENTER_KEY = "center";
  
  public static final String PATTERN_VALUE_ATTRIBUTE = "value";
  
  public static final String AROUND_KEY = "around";
  
  public static final String AROUND_TOP_ATTRIBUTE = "top";
  
  public static final String AROUND_BOTTOM_ATTRIBUTE = "bottom";
  
  public static final String AROUND_LEFT_ATTRIBUTE = "left";
  
  public static final String AROUND_RIGHT_ATTRIBUTE = "right";
  
  /**
   * Side attributes in the order used by curArdFlags and every side array: top, bottom, left,
   * right.
   */
  public static final String[] AROUND_SIDE_ATTRIBUTES = {AROUND_TOP_ATTRIBUTE, AROUND_BOTTOM_ATTRIBUTE, AROUND_LEFT_ATTRIBUTE, AROUND_RIGHT_ATTRIBUTE};
  
  public static final String AROUND_CELL_ATTRIBUTE = "cell";
  
  public static final String AROUND_ROTATION_ATTRIBUTE = "rotation";
  
  public static final String GAP_KEY = "gap";
  
  public static final String XGAP_KEY = "xgap";
  
  public static final String YGAP_KEY = "ygap";
  
  public static final String GAP_SPACE_ATTRIBUTE = "space";
  
  public static final String GAP_START_ATTRIBUTE = "start";
  
  public static final String GAP_LAST_ATTRIBUTE = "last";
  
  public static final String GAP_CYCLE_ATTRIBUTE = "cycle";
  
  public static final String GAP_PRIORITY_ATTRIBUTE = "priority";
  
  public static final String FLIPCELL_KEY = "flipcell";

  public static final String FLIP_KEY = "flip";

  public static final String FLIP_START_ATTRIBUTE = "start";
  
  public static final String FLIP_CYCLE_ATTRIBUTE = "cycle";
  
  public static final String FLIP_ROTATION_ATTRIBUTE = "rotation";
  
  public static final String FLIP_AXIS_ATTRIBUTE = "axis";
  
  public RomDesignDataFileHandler() {
    super();
  }
  
  @Override
  public void setDocumentLocator(Locator documentLocator){
    locator = documentLocator;
  }
  
  /**
   * Stores the current center's side flags in patternMap and reads back the resulting bit count,
   * which addPattern2Tree checks every pattern against; it must run after all around elements of
   * the center are read, since any of them may set a flag.
   */
  private void addCheckedAroundLocations()
      throws UndefinedCenterPatternException {
    patternMap.getAroundLocations().put(curCenPat, curArdFlags);
    curBitNumber = patternMap.getAroundPatternBitNumberOf(curCenPat);
  }
  
  /**
   * Starts fresh around state for a center. New list and array objects are allocated rather than
   * cleared, because the previous flags array was handed to patternMap by
   * addCheckedAroundLocations and must keep its values.
   */
  private void resetCurrentVariables(){
    // reset current variables of around patterns
    curArdPats = new ArrayList<>();
    curPatMapCells = new ArrayList<>();
    curArdFlags = new boolean[4];
    for(int i = 0; i < curArdFlags.length; i++){
      curArdFlags[i] = false;
    }
  }
  
  /**
   * Validates and records the value attribute of a center element: it must be a non-empty string
   * of 0 and 1 whose length is clusterX times clusterY, e.g. 6 characters for a 2 by 3 cluster.
   * The pattern becomes the root PatternMapCell of its tree in patternMap, and the around state is
   * cleared.
   */
  private void readCenterPattern(Attributes attrs)
      throws UndefinedCenterPatternException, InvalidAttributeValueException, NullAttributeValueException {
    // store the center pattern
    curCenPat = attrs.getValue(PATTERN_VALUE_ATTRIBUTE);
    if(curCenPat==null||curCenPat.equals("")){
      throw new NullAttributeValueException(PATTERN_VALUE_ATTRIBUTE, locator);}
    // Any character other than 0 or 1 makes find succeed.
    Matcher mat = Pattern.compile("[^01]").matcher(curCenPat);
    if(mat.find()){
      throw new InvalidAttributeValueException("The center pattern must be string of just 0 and 1 at line: "+locator.getLineNumber());}
    PatternMapCell pmCell = new PatternMapCell(curCenPat);
    // add the center pattern into pattern processor
    patternMap.getPatternTrees().put(curCenPat, pmCell);
    // The cluster element must precede the center for this check to use the intended sizes.
    if(curCenPat.length() != patternMap.getClusterX() * patternMap.getClusterY()){
      throw new InvalidAttributeValueException("The length of center pattern must equal (cluster_x * cluster_y) at line: "+locator.getLineNumber());}
    
    // reset current variables of around patterns
    resetCurrentVariables();
  }
  
  /**
   * Reads one around element: the optional rotation (missing or empty means R0, otherwise the
   * upper-cased name must be a Rotation constant), the required cell name, and the four side
   * patterns. Each non-empty side must split into clusterX tokens for top and bottom or clusterY
   * tokens for left and right; e.g. with clusterX 3 the top "1[01]*" becomes "1[01]." with tokens
   * 1, [01], . and passes.
   */
  private void readAroudPattern(Attributes attr)
      throws SAXException {
    // get the rotation attribute
    String strRotation = attr.getValue(AROUND_ROTATION_ATTRIBUTE);
    Rotation rotation = Rotation.R0;
    try {
      if(strRotation!=null&&!strRotation.equals("")){
        strRotation = strRotation.toUpperCase();
        rotation = Rotation.valueOf(strRotation);
      }
    }catch (java.lang.IllegalArgumentException e) {
      throw new InvalidAttributeValueException(AROUND_ROTATION_ATTRIBUTE, locator, strRotation);
    }
    // store the around pattern cell
    String cellName = attr.getValue(AROUND_CELL_ATTRIBUTE);
    if(cellName==null||cellName.equals("")){
      throw new NullAttributeValueException(AROUND_CELL_ATTRIBUTE, locator);}
    PatternMapCell cell = new PatternMapCell(attr.getValue(AROUND_CELL_ATTRIBUTE),rotation);
    patternMapCells.put(cell.getCellName(), cell);
    // The cell and its side array are appended together so the two lists stay index-aligned.
    curPatMapCells.add(cell);
    // get around pattern
    String[] aroundPattern = {attr.getValue(AROUND_TOP_ATTRIBUTE),
                              attr.getValue(AROUND_BOTTOM_ATTRIBUTE),
                              attr.getValue(AROUND_LEFT_ATTRIBUTE),
                              attr.getValue(AROUND_RIGHT_ATTRIBUTE)};
    // eliminate the '*' characters
    for(int i = 0; i < aroundPattern.length; i++){
      if(!isNullString(aroundPattern[i])){
        // replace all special string "*" by a "."
        aroundPattern[i] = aroundPattern[i].replaceAll("\\"+SpecialCharacter.ASTERISK.character, SpecialCharacter.DOT.character);
        // Indexes 0 and 1 are top and bottom, which span the cluster width; 2 and 3 are left and
        // right, which span its height.
        int cluster = (i > 1) ? patternMap.getClusterY() : patternMap.getClusterX();
        List<String> bits = new ArrayList<>();
        // Any failure while splitting, such as a stray ] or ^ or a letter outside 01xs, is
        // reported with the side name and offending text.
        try {
           bits = splitBits(aroundPattern[i]);
        }catch (Exception e) {
          throw new InvalidAttributeValueException("The "+AROUND_SIDE_ATTRIBUTES[i]+"\" pattern is incorrect at line "+
                                                   locator.getLineNumber()+": \""+aroundPattern[i]+"\"");
        }
        if(bits.size() != cluster){
          throw new InvalidAttributeValueException("The bit length of \""+AROUND_SIDE_ATTRIBUTES[i]+"\" pattern must equal "+cluster+" at line "+locator.getLineNumber());}
        
        // set the boolean array indicator of around patterns exist
        curArdFlags[i] = true;
      }
    }
    // add the new around pattern to array for checking conflicting later
    curArdPats.add(aroundPattern);
  }
  
  /**
   * True when the pattern contains any of * . [ backslash ^ ], found through a character class
   * built from ALL_SPECIAL_CHARACTER.
   */
  private boolean isRegex(String aroundPattern){
    Pattern pattern = Pattern.compile(SpecialCharacter.OPEN_SQUARE_BRACKET.character+SpecialCharacter.ALL_SPECIAL_CHARACTER+SpecialCharacter.CLOSE_SQUARE_BRACKET.character);
    Matcher matcher = pattern.matcher(aroundPattern);
    if(matcher.find()){
      return true;
    }else{
      return false;
    }
  }
  
  /**
   * Joins the flagged sides of one around pattern into one string in top, bottom, left, right
   * order, putting dotStrX or dotStrY in place of a flagged side this around left out. If every
   * flagged side is left out, or no side is flagged, the result is "default". Example: clusterX 2,
   * clusterY 3, top and left flagged, top "1." and left absent gives "1....".
   */
  private String getAroundPatternFromArray(String[] arrAroundPattern){
    String pat = "";
    // this flag indicates whether the all patterns is default
    boolean flagElse = true;
    for(int i = 0; i < arrAroundPattern.length; i++){
      if(curArdFlags[i]){
        if(arrAroundPattern[i]==null||arrAroundPattern[i].equals("")){
          if(i==0||i==1){
            pat = pat.concat(dotStrX);
          }else{
            pat = pat.concat(dotStrY);}
        }else{
          flagElse = false;
          pat = pat.concat(arrAroundPattern[i]);
        }
      }
    }
    if(flagElse){
      return "default";
    }else{
      return pat;
    }
  }
  
  /**
   * Merges all around patterns of the current center when the center closes. Sides are registered
   * first so the bit count is known. Each pattern then goes to the default cache if it names no
   * side, or into the center's pattern tree otherwise. The first overlap found stops parsing with
   * a ConflictPatternMapException.
   */
  private void addPatterns2PatternMap()
      throws SAXException {
    // register the sides used by the current center pattern
    addCheckedAroundLocations();
    // initiate array for merging every around pattern(the length always equals 4)
    String pat[] = {"", "", "", ""};
    List<String> addedPats = new ArrayList<>();
    for(int i = 0; i < curArdPats.size(); i++){
      pat = curArdPats.get(i);
      String arPat = getAroundPatternFromArray(pat);
      addedPats.add(arPat);
      // Attention: if the pattern equals "default", then only one "default" pattern should be exists
      if(arPat.equals("default")){
        try {
          // A second default for the same center finds the first in the cache and is reported with
          // the center pattern.
          addPattern2Cache(arPat, curPatMapCells.get(i));
        }catch (ConflictPatternMapException e) {
          throw new ConflictPatternMapException("Error at the \""+curCenPat+"\" center pattern, " +
                                                "the default decleration must be only one");
        }
      }else{
        // add the pattern to the pattern tree below the center pattern
        String cftPat = addPattern2Tree(arPat, curPatMapCells.get(i));
        if(cftPat!=null){
          throwAllConflitedAroundPattern(cftPat, curArdPats);
        }
      }
    }
  }
  
  /**
   * Returns at once on null; otherwise always throws. It lists every around pattern of the current
   * center that matches the conflicting bit string as a whole-string regex, splits each back into
   * its sides for printing by patternMap, and raises a ConflictPatternMapException carrying that
   * list.
   */
  private void throwAllConflitedAroundPattern(String cftPat, List<String[]> ardPats)
      throws UndefinedCenterPatternException, InvalidAroundPatternException, ConflictPatternMapException{
    if(cftPat==null){
      return;}
    List<String> pats = new ArrayList<String>();
    for(int i = 0; i < ardPats.size(); i++){
      pats.add(getAroundPatternFromArray(ardPats.get(i)));
    }
    List<String> cftPats = getAllConflictedAroundPattern(cftPat, pats);
    String cftPatsStr = "";
    for(int j = 0; j < cftPats.size(); j++){
      String[] sidePats = splitSidePatterns(splitBits(cftPats.get(j)), curCenPat);
      cftPatsStr = cftPatsStr + "\t" + patternMap.printAroundPattern(curCenPat, sidePats) + "\n";
    }
    throw new ConflictPatternMapException("Error at the \""+curCenPat+"\" center pattern, all follow around " +
                                          "patterns are conflicted together\n"+cftPatsStr);
  }
  
  /**
   * Keeps those patterns, used as regexes, that match the whole conflicting string; e.g. "01"
   * matches "[01]1" and "0." but not "1.".
   */
  private List<String> getAllConflictedAroundPattern(String conflictedArdPat, List<String> ardPatList){
    List<String> cftArdPats = new ArrayList<String>();
    for(int i = 0; i < ardPatList.size(); i++){
      if(conflictedArdPat.matches(ardPatList.get(i))){
        cftArdPats.add(ardPatList.get(i));}
    }
    return cftArdPats;
  }
  
  private boolean isNullString(String str){
    if(str==null||str.equals("")){
      return true;
    }else{
      return false;}
  }
  
  /**
   * Accepts true or false in any letter case and returns the parsed value; null or any other text
   * throws InvalidAttributeValueException naming the attribute and line.
   */
  private boolean getBooleanValue(String strBoolean, String attr, Locator errorLocator)
      throws InvalidAttributeValueException{
    if(strBoolean==null){
      throw new InvalidAttributeValueException("The value of attribute \""+attr+"\" must be boolean value at line "+errorLocator.getLineNumber());}
    if( strBoolean.toLowerCase().equals(Boolean.TRUE.toString()) ||
        strBoolean.toLowerCase().equals(Boolean.FALSE.toString()) ){
      return Boolean.valueOf(strBoolean);
    }else{
      throw new InvalidAttributeValueException("The value of attribute \""+attr+"\" must be boolean value at line "+errorLocator.getLineNumber());}
  }
  
  /**
   * Parses an int that must be above zero. A missing value, non-numeric text, an overflowing
   * value, zero or a negative number all end in NotBePositiveIntegerException, since the catch
   * also captures the exception thrown inside the try.
   */
  private int getPositiveInteger(String strInteger, String attr, Locator errorLocator)
      throws NotBePositiveIntegerException{
    int i = -1;
    try{
      i = Integer.valueOf(strInteger);
      if(i <= 0){
        throw new NotBePositiveIntegerException(attr, errorLocator);}
      else{
        return i;}
    }catch(Exception e){
      throw new NotBePositiveIntegerException(attr, errorLocator);
    }
  }
  
  /**
   * Parses an int of zero or more. Any failure inside the try, including the negative case, is
   * caught and rethrown as NotBeNonNegativeIntegerException, so that is the only exception callers
   * see; e.g. "0" returns 0, while "-2" and "abc" throw.
   */
  private int getNonNegativeInteger(String strInteger, String attr, Locator errorLocator)
      throws NotBeNonNegativeIntegerException{
    int i = -1;
    try{
      i = Integer.valueOf(strInteger);
      if(i < 0){
        throw new NotBePositiveIntegerException(attr, errorLocator);}
      else{
        return i;}
    }catch(Exception e){
      throw new NotBeNonNegativeIntegerException(attr, errorLocator);
    }
  }

  /**
   * Reads x, y, width and height of the cluster element, all required positive integers, into
   * patternMap, then builds the dot strings, e.g. x 3 gives "...".
   */
  private void readClusters(Attributes attr)
      throws NullAttributeValueException, InvalidNumberException, NotBePositiveIntegerException{
      patternMap.setClusterX(getPositiveInteger(attr.getValue(CLUSTER_X_ATTRIBUTE), CLUSTER_X_ATTRIBUTE, locator));
      patternMap.setClusterY(getPositiveInteger(attr.getValue(CLUSTER_Y_ATTRIBUTE), CLUSTER_Y_ATTRIBUTE, locator));
      patternMap.setMapCellWidth(getPositiveInteger(attr.getValue(CLUSTER_WIDTH_ATTRIBUTE), CLUSTER_WIDTH_ATTRIBUTE, locator));
      patternMap.setMapCellHeight(getPositiveInteger(attr.getValue(CLUSTER_HEIGHT_ATTRIBUTE), CLUSTER_HEIGHT_ATTRIBUTE, locator));
      dotStrX = "";
      for(int i = 0; i < patternMap.getClusterX(); i++){
        dotStrX = dotStrX.concat(SpecialCharacter.DOT.character);
      }
      dotStrY = "";
      for(int i = 0; i < patternMap.getClusterY(); i++){
        dotStrY = dotStrY.concat(SpecialCharacter.DOT.character);
      }
  }
  
  /**
   * Dispatches on localName, which SAX fills only when the parser does namespace processing.
   * Elements not listed are ignored, and an around is attached to whichever center was read last.
   */
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attrs)
    throws SAXException {
    // <pattern_map> element
    if(localName.equals(PATTERN_MAP_KEY)){
      // create the pattern processor
      patternMap = new PatternMap();
    // <cluster> element
    }else if(localName.equals(CLUSTER_KEY)){
      readClusters(attrs);
    // <center> element
    }else if(localName.equals(PATTERN_MAP_CENTER_KEY)){
      readCenterPattern(attrs);
    // <around> element
    }else if(localName.equals(AROUND_KEY)){
      readAroudPattern(attrs);
    // <xgap> element
    // <ygap> element
    }else if(localName.equals(XGAP_KEY)){
      readGap(attrs);
      // readGap replaces curGap each time, so the list receives a distinct Gap per element.
      xGaps.add(curGap);
    }else if(localName.equals(YGAP_KEY)){
      readGap(attrs);
      yGaps.add(curGap);
    }else if(localName.equals(FLIP_KEY)){
      // Each flip element adds one Flip, validated by readFlip.
      flipSection.addFlippings(readFlip(attrs));
    }
  }

  /**
   * Builds a new Gap from space, start and priority (integers of zero or more), last (true or
   * false) and cycle (positive); the first invalid attribute stops parsing with its exception.
   */
  private void readGap(Attributes attr)
      throws InvalidAttributeValueException, NotBeNonNegativeIntegerException, NotBePositiveIntegerException{
    curGap = new Gap();
    // set values for current gap
    String space = attr.getValue(GAP_SPACE_ATTRIBUTE);
    curGap.setSpace(getNonNegativeInteger(space, GAP_SPACE_ATTRIBUTE, locator));
    String start = attr.getValue(GAP_START_ATTRIBUTE);
    curGap.setStart(getNonNegativeInteger(start, GAP_START_ATTRIBUTE, locator));
    String last = attr.getValue(GAP_LAST_ATTRIBUTE);
    curGap.setLast(getBooleanValue(last, GAP_LAST_ATTRIBUTE, locator));
    String cycle = attr.getValue(GAP_CYCLE_ATTRIBUTE);
    curGap.setCycle(getPositiveInteger(cycle, GAP_CYCLE_ATTRIBUTE, locator));
    String priority = attr.getValue(GAP_PRIORITY_ATTRIBUTE);
    curGap.setPriority(getNonNegativeInteger(priority, GAP_PRIORITY_ATTRIBUTE, locator));
  }
    
  /**
   * Closing gap hands the collected gap lists to gapRule; closing center merges the around
   * patterns and clears the around state, so conflicts are reported at the center end tag.
   */
  @Override
  public void endElement(String uri, String localName, String qName)
    throws SAXException {
    // <gap> end
    if(localName.equals(GAP_KEY)){
      gapRule.setXGapsSortedPriority(xGaps);
      gapRule.setYGapsSortedPriority(yGaps);
    // <center> elements end
    }else if(localName.equals(PATTERN_MAP_CENTER_KEY)){
      // add all checked patterns to pattern map
      addPatterns2PatternMap();
      // reset current variables of around patterns
      resetCurrentVariables();
    }
  }
  
  /**
   * Stores the default pattern's cell in the per-center cache map, creating the center's map on
   * first use; an existing entry under the same key throws a bare ConflictPatternMapException that
   * addPatterns2PatternMap rewraps with the center pattern.
   */
  private void addPattern2Cache(String aroundPattern, PatternMapCell cell)
      throws ConflictPatternMapException{
    Map<String, PatternMapCell> aroundPatterns = patternMap.getPatternCache().get(curCenPat);
    if(aroundPatterns!=null){
      PatternMapCell existingCell = aroundPatterns.get(aroundPattern);
      if(existingCell!=null){
        throw new ConflictPatternMapException();
      }else{
        aroundPatterns.put(aroundPattern, cell);
      }
    }else{
      HashMap<String, PatternMapCell> patterns = new HashMap<>();
      patterns.put(aroundPattern, cell);
      patternMap.getPatternCache().put(curCenPat, patterns);
    }
  }
  
  /**
   * Inserts one around pattern into the center's tree, one level per bit token. At each level
   * flatten expands the token into its possible values. A parent reuses an existing child of that
   * value, and all parents lacking it share one new node, so paths merge. If any node reached at
   * the last level already has a child, a cell was placed for an overlapping pattern, and the path
   * to it is rebuilt and returned; otherwise the cell is attached under every last-level node and
   * null is returned.
   */
  private String addPattern2Tree(String aroundPattern, PatternMapCell cell)
      throws SAXException{
    List<String> bits = splitBits(aroundPattern);
    // A pattern whose token count differs from the registered side lengths is rejected.
    if(bits.size() != curBitNumber){
      throw new InvalidAroundPatternException(locator);}
    PatternMapCell patTree = patternMap.getPatternTrees().get(curCenPat);
    Set<PatternMapCell> parentNodes = new HashSet<PatternMapCell>();
    parentNodes.add(patTree);
    // loop the congruent bit of the pattern
    for(int i = 0; i < bits.size(); i++){
      List<Character> chs = flatten(bits.get(i));
      Set<PatternMapCell> curNodes = new HashSet<PatternMapCell>();
      for(int j = 0; j < chs.size(); j++){
        // parents without a child of this bit get one new node
        Set<PatternMapCell> lackNodes = new HashSet<PatternMapCell>();
        for(PatternMapCell parent : parentNodes){
          PatternMapCell n = findNode(chs.get(j).toString(), new HashSet<PatternMapCell>(parent.getChildren()));
          if(n==null){
            lackNodes.add(parent);
          }else{
            curNodes.add(n);
          }
        }
        if(lackNodes.size() > 0){
          // One new node per value is added to every lacking parent, so later levels follow a
          // single shared path.
          PatternMapCell node = new PatternMapCell(chs.get(j).toString());
          addOneChildInNodes(node, lackNodes);
          curNodes.add(node);
        }
      }
      parentNodes = curNodes;
    }
    // find the conflicted pattern
    Set<PatternMapCell> subNodes = getSubNodes(parentNodes);
    // Example with two bit positions: "[01]1" creates nodes 0 and 1 under the root and one shared
    // node 1 below both, then takes its cell; "01" later reaches that shared node, finds the cell
    // as a child, and is reported with a string such as "01".
    if(subNodes.size() > 0){
      // there is conflicted pattern
      PatternMapCell node = getOneElementFromSet(parentNodes);
      List<PatternMapCell> parents = node.getParents();
      String conflictedPat = node.getName();
      // backtrace to build the conflicted pattern
      while(parents.size() != 0){
        // should be only one parent if not synthesized
        // or be one of the parents that is conflicted with another
        if(parents.get(0).equals(patTree)){
          // Reaching the root ends the walk, so the center pattern's own name is left out.
          break;
        }else{
          // Prepending keeps the string in first-to-last bit order.
          conflictedPat = parents.get(0).getName().concat(conflictedPat);
        }
        parents = parents.get(0).getParents();
      }
      return conflictedPat;
    } else {
      addOneChildInNodes(cell, parentNodes);
    }
    return null;
  }
  
  /**
   * Linear search by node name; returns null when no node has that name.
   */
  private PatternMapCell findNode(String name, Set<PatternMapCell> nodes) {
    for(PatternMapCell node : nodes) {
      if (node.getName().equals(name)){
        return node;
      }
    }
    return null;
    
  }

  /**
   * Union of the children of all given nodes; at the last level of a tree these are cells placed
   * by earlier patterns.
   */
  private Set<PatternMapCell> getSubNodes(Set<PatternMapCell> nodes) {
    Set<PatternMapCell> subNodes = new HashSet<PatternMapCell>();
    for(PatternMapCell node : nodes) {
      subNodes.addAll(node.getChildren());
    }
    return subNodes;
  }

  /**
   * Adds the same child object to each node, so one node can have several parents.
   */
  private void addOneChildInNodes(PatternMapCell child, Set<PatternMapCell> nodes) {
    for(PatternMapCell node : nodes) {
      node.addChild(child);
    }
  }

  /**
   * Returns the first element in iteration order, or null for an empty set.
   */
  private PatternMapCell getOneElementFromSet(Set<PatternMapCell> set) {
    if(set.size()==0){
      return null;
    }else{
      return set.iterator().next();}
  }
  
  /**
   * Cuts a concatenated around bit list back into top, bottom, left and right strings using the
   * center's stored side flags. Each flagged side takes the next clusterX (top, bottom) or
   * clusterY (left, right) tokens; unflagged sides stay empty. Example: clusterX 2, clusterY 3,
   * top and right flagged, tokens 1 0 . 1 1 give top "10" and right ".11".
   */
  private String[] splitSidePatterns(List<String> bits, String centerPattern)
      throws UndefinedCenterPatternException{
    boolean[] arFlags = patternMap.getAroundLocations().get(curCenPat);
    String[] pats = {"","","",""};
    if(arFlags==null){
      throw new UndefinedCenterPatternException(centerPattern);}
    int beginIndex = 0;
    for(int i = 0; i < arFlags.length; i++){
      if(arFlags[i]){
        int num = (i > 1) ? patternMap.getClusterY() : patternMap.getClusterX();
        int endIndex = beginIndex + num;
        for(int j = beginIndex; j < endIndex; j++){
          pats[i] = pats[i].concat(bits.get(j));
        }
        beginIndex = endIndex;
      }
    }
    return pats;
  }
  
  /**
   * Validates and tokenizes a side or concatenated around pattern. Only 0, 1, x, s, *, ., [,
   * backslash, ^ and ] are allowed. Each plain character is one token, and a bracket group up to
   * the next ] is one token. Example: "1[01]." yields 1, [01], . as three bits. A ] or ^ outside a
   * bracket group throws InvalidAroundPatternException.
   */
  private List<String> splitBits(String aroundPattern)
      throws InvalidAroundPatternException{
    Matcher mat = Pattern.compile("[^01xs*\\.\\[\\\\^\\]]").matcher(aroundPattern);
    if(mat.find()){
      throw new InvalidAroundPatternException(locator);}
    List<String> bits = new ArrayList<>();
    for(int i = 0; i < aroundPattern.length(); i++){
      String b = aroundPattern.substring(i, i+1);
      if(b.equals(SpecialCharacter.OPEN_SQUARE_BRACKET.character)){
        int j = 0;
        for(j = i+1; j < aroundPattern.length(); j++){
          String subB = aroundPattern.substring(j, j+1);
          if(subB.equals(SpecialCharacter.CLOSE_SQUARE_BRACKET.character)){
            break;}
        }
        if(aroundPattern.substring(j, j+1).equals(SpecialCharacter.CLOSE_SQUARE_BRACKET.character)){
          bits.add(aroundPattern.substring(i, j+1));
        }else{
          throw new InvalidAroundPatternException(locator);}
        // Jumps to the closing bracket; the loop increment then moves past it.
        i = j;
      }else if(b.equals(SpecialCharacter.CLOSE_SQUARE_BRACKET.character)){
        throw new InvalidAroundPatternException(locator);
      }else if(b.equals(SpecialCharacter.CIRCUMFLEX.character)){
        throw new InvalidAroundPatternException(locator);
      }else{
        bits.add(aroundPattern.substring(i, i+1));
      }
    }
    return bits;
  }
  
  /**
   * Tests whether two one-position patterns share a value. A bracket set such as "[01]" becomes
   * "01". A negated set such as "[^0]" has ^ removed and its class stripped from "01xs", giving
   * "1xs". The result is searched with regex2, so "[01]" against "[1x]" is true.
   */
  private boolean isIntersectingBitPatterns(String regex1, String regex2){
    Pattern pat = Pattern.compile(regex2);
    if(!regex1.contains(SpecialCharacter.CIRCUMFLEX.character)){
      String reg = regex1.replaceAll("[\\[\\]]", "");
      return pat.matcher(reg).find();
    }else{
      String reg = regex1.replaceAll("\\^","");
      reg = "01xs".replaceAll(reg, "");
      return pat.matcher(reg).find();
    }
  }
  
  /**
   * Returns whichever of two one-position patterns covers all values of the other, first trying
   * regex1 as the covered one; null when neither covers the other. Example: "[01]" and "[01x]"
   * give "[01x]".
   */
  private String chooseLargerRegex(String regex1, String regex2){
    String reg = considerRegex(regex1, regex2);
    if(reg==null){
      return considerRegex(regex2, regex1);
    }else{
      return reg;}
  }
  
  /**
   * Returns extraRegex when it matches every value of mainRegex, the dot itself when mainRegex is
   * ".", extraRegex without a check when mainRegex is one character, and null otherwise. The
   * values of a set are found as in flatten: brackets stripped, or for a negated set the
   * complement within 01xs.
   */
  private String considerRegex(String mainRegex, String extraRegex){
    String reg = mainRegex;
    if(mainRegex.equals(SpecialCharacter.DOT.character)){
      return mainRegex;
    }else if(mainRegex.length()==1){
      return extraRegex;
    }else{
      if(mainRegex.contains(SpecialCharacter.CIRCUMFLEX.character)){
        reg = mainRegex.replaceAll("\\^", "");
        reg = "01xs".replaceAll(reg, "");
      }else{
        reg = mainRegex.replaceAll("[\\[\\]]", "");
      }
      int count = countMatchCharacters(extraRegex, reg);
      if(count==reg.length()){
        return extraRegex;
      }else{
        return null;
      }
    }
  }
  
  /**
   * Counts successive non-overlapping matches of regex in str; with a one-character class this is
   * the number of characters of str in the class, e.g. "[01]" over "01x" gives 2.
   */
  public int countMatchCharacters(String regex, String str){
    Pattern pat = Pattern.compile(regex);
    Matcher mat = pat.matcher(str);
    int count = 0;
    while(mat.find()){
      count++;
    }
    return count;
  }
  
  public PatternMap getPatternMap(){
    return patternMap;
  }
  
  public GapSection getGapRule(){
    return gapRule;
  }

  /**
   * Expands one bit token into the values it allows: "." gives
   * PhysicalBitMapProcessor.Bits.BIT_SET, a single character gives itself, "[01]" gives 0 and 1,
   * and "[^0x]" gives 1 and s, the characters of 01xs not in the class [0x]. addPattern2Tree uses
   * it to make one tree branch per value.
   */
  public static List<Character> flatten(String bitPattern) {
    List<Character> bs = new ArrayList<Character>();
    char[] chs;
    if(bitPattern.equals(SpecialCharacter.DOT.getCharacter())){
      chs = PhysicalBitMapProcessor.Bits.BIT_SET;
    } else if(bitPattern.length()==1){
      chs = bitPattern.toCharArray();
    }else{
      String bits;
      if(bitPattern.contains(SpecialCharacter.CIRCUMFLEX.getCharacter())){
        String pat = bitPattern.replaceFirst("\\^", "");
        bits = "01xs".replaceAll(pat, "");
      }else{
        bits = bitPattern.replaceAll("[\\[\\]]", "");
      }
      chs = bits.toCharArray();
    }
    for(int i = 0; i < chs.length; i++){
      bs.add(new Character(chs[i]));
    }
    return bs;
  }
  
  /**
   * Builds a Flip from start (zero or more), cycle (positive), and rotation and axis, whose
   * upper-cased text must name a Rotation and an Axis constant; an unknown name throws
   * InvalidAttributeValueException carrying that text.
   */
  private Flip readFlip(Attributes attrs) throws NotBeNonNegativeIntegerException, NotBePositiveIntegerException, InvalidAttributeValueException {
    Flip flip = new Flip();
    flip.setStart(getNonNegativeInteger(attrs.getValue(FLIP_START_ATTRIBUTE), FLIP_START_ATTRIBUTE, locator));
    flip.setCycle(getPositiveInteger(attrs.getValue(FLIP_CYCLE_ATTRIBUTE), FLIP_CYCLE_ATTRIBUTE, locator));
    String rotationStr = attrs.getValue(FLIP_ROTATION_ATTRIBUTE);
    String axisStr = attrs.getValue(FLIP_AXIS_ATTRIBUTE);
    try {
      flip.setRotation(Rotation.valueOf(rotationStr.toUpperCase()));
    } catch (java.lang.IllegalArgumentException e) {
      throw new InvalidAttributeValueException(FLIP_ROTATION_ATTRIBUTE, locator, rotationStr);
    }
    try {
      flip.setAxis(Axis.valueOf(axisStr.toUpperCase()));
    } catch (java.lang.IllegalArgumentException e) {
      throw new InvalidAttributeValueException(FLIP_AXIS_ATTRIBUTE, locator, axisStr);
    }
    return flip;
  }
  
}
