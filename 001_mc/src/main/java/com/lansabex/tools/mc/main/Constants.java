/*
 * Holds shared constant values: supply net name sets, a tie-cell name pattern, file extensions,
 * unit and scale numbers, template variable names and the line separator. Everything is static and
 * final, and the private constructor blocks instantiation.
 */
package com.lansabex.tools.mc.main;

import com.lansabex.tools.mc.util.CollectionUtils;

import java.math.BigDecimal;
import java.util.Set;

public final class Constants {
  private Constants() {}

  public static final String YES = "yes";
  public static final String NO = "no";



  /**
   * Only all-lowercase and all-uppercase spellings are listed, so an exact-string lookup does not
   * match mixed case such as "Gnd".
   */
  public static final Set<String> GROUND_SET = CollectionUtils.asUnmodifiableSet(new String[] {
      "vss",
      "VSS",
      "gnd",
      "GND"});

  public static final Set<String> POWER_SET = CollectionUtils.asUnmodifiableSet(new String[] {
      "vdd",
      "VDD",
      "vddp",
      "VDDP",
      "vddm",
      "VDDM"});

  /**
   * Repeats every entry of GROUND_SET and POWER_SET in one set so a caller needs a single lookup;
   * a new supply name has to be added here as well.
   */
  public static final Set<String> POWER_GROUND_SET = CollectionUtils.asUnmodifiableSet(new String[] {
      "vdd",
      "VDD",
      "vddp",
      "VDDP",
      "vddm",
      "VDDM",
      "vss",
      "VSS",
      "gnd",
      "GND"});

   /**
    * Case-insensitive pattern for names starting with "tie" and then one character of the class
    * [l|h]; with String.matches the trailing .* accepts any rest, so "TIEH_X1" matches.
    */
   public static final String TIE_EXPR = "(?i)tie[l|h].*";

  public static final Set<String> SUPPLY0_SET = CollectionUtils.asUnmodifiableSet(new String[] {
      "vss",
      "VSS",
      "gnd",
      "GND"});

  public static final Set<String> SUPPLY1_SET = CollectionUtils.asUnmodifiableSet(new String[] {
      "vdd",
      "VDD"});

  public static final String GDS_FILE_EXTENSION = "gds";

  public static final String ANTENNA_FILE_EXTENSION = "ant.xml";

  public static final String CKT_FILE_EXTENSION = "ckt";

  public static final String TCL_FILE_EXTENSION = "tcl";

  public static final String TCL_SCHEMATIC_EXTENSION = "tcl.sch";

  public static final String TCL_CRITICAL_PATH_EXTENSION = "tcl.crp";

  /**
   * A space, a backslash and a newline, which is the Tcl line-continuation sequence for splitting
   * one command over several lines.
   */
  public static final String CONCAT_TCL_NEW_LINE = " \\\n";

  public static final String VERILOG_FILE_EXTENSION = "v";

  public static final String COMPOSITE_VERILOG_FILE_EXTENSION = "composite.v";

  public static final String NETLIST_FILE_EXTENSION = "nets";

  public static final String XML_FILE_EXTENSION = "xml";

  public static final String SYMBOL_FILE_EXTENSION = "xml";

  public static final String TMP_FILE_EXTENSION = "tmp";

  public static final BigDecimal USER_UNIT = new BigDecimal("1e-3");
  public static final BigDecimal DATABASE_UNIT = new BigDecimal("1e-9");
  public static final BigDecimal GDS_SCALE_FACTOR = new BigDecimal(1000);
  public static final int PIN_SPACING = 62500;

  public static final int SCALE_FACTOR = 1000000;

  public static final String MEMORY_NAME_VAR = "MEMORY_NAME";

  public static final String OUTPUT_DIR_VAR = "OUTPUT_DIR";

  public static final String TIMING_POWER_TABLE = "TIMING_POWER_TABLE";

  public static final String MEMORY_WIDTH_VAR = "MEMORY_WIDTH";

  public static final String MEMORY_HEIGHT_VAR = "MEMORY_HEIGHT";

  /**
   * Read once when the class is initialized, so a later change to line.separator, such as the one
   * Main.execute makes, does not alter this value after loading.
   */
  public static final String EOL = System.getProperty("line.separator", "\n");
}
