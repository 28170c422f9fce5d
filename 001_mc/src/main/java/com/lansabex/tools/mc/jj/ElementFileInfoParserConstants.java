package com.lansabex.tools.mc.jj;

/** Token literal values and constants. */
public interface ElementFileInfoParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int BYTE = 1;
  /** RegularExpression Id. */
  int U0000 = 2;
  /** RegularExpression Id. */
  int U0001 = 3;
  /** RegularExpression Id. */
  int U0002 = 4;
  /** RegularExpression Id. */
  int U0003 = 5;
  /** RegularExpression Id. */
  int U0004 = 6;
  /** RegularExpression Id. */
  int U0005 = 7;
  /** RegularExpression Id. */
  int U0006 = 8;
  /** RegularExpression Id. */
  int LENGTH_04 = 9;
  /** RegularExpression Id. */
  int LENGTH_06 = 10;
  /** RegularExpression Id. */
  int LENGTH_08 = 11;
  /** RegularExpression Id. */
  int LENGTH_0C = 12;
  /** RegularExpression Id. */
  int LENGTH_14 = 13;
  /** RegularExpression Id. */
  int LENGTH_1C = 14;
  /** RegularExpression Id. */
  int LENGTH_XX = 15;
  /** RegularExpression Id. */
  int NO_DATA_TYPE = 16;
  /** RegularExpression Id. */
  int BIT_ARRAY_TYPE = 17;
  /** RegularExpression Id. */
  int INT_2_TYPE = 18;
  /** RegularExpression Id. */
  int INT_4_TYPE = 19;
  /** RegularExpression Id. */
  int REAL_4_TYPE = 20;
  /** RegularExpression Id. */
  int REAL_8_TYPE = 21;
  /** RegularExpression Id. */
  int ASCII_STRING_TYPE = 22;
  /** RegularExpression Id. */
  int HEADER_REC = 23;
  /** RegularExpression Id. */
  int BGNLIB_REC = 24;
  /** RegularExpression Id. */
  int LIBNAME_REC = 25;
  /** RegularExpression Id. */
  int UNITS_REC = 26;
  /** RegularExpression Id. */
  int ENDLIB_REC = 27;
  /** RegularExpression Id. */
  int BGNSTR_REC = 28;
  /** RegularExpression Id. */
  int STRNAME_REC = 29;
  /** RegularExpression Id. */
  int ENDSTR_REC = 30;
  /** RegularExpression Id. */
  int BOUNDARY_REC = 31;
  /** RegularExpression Id. */
  int PATH_REC = 32;
  /** RegularExpression Id. */
  int SREF_REC = 33;
  /** RegularExpression Id. */
  int AREF_REC = 34;
  /** RegularExpression Id. */
  int TEXT_REC = 35;
  /** RegularExpression Id. */
  int LAYER_REC = 36;
  /** RegularExpression Id. */
  int DATATYPE_REC = 37;
  /** RegularExpression Id. */
  int WIDTH_REC = 38;
  /** RegularExpression Id. */
  int XY_REC = 39;
  /** RegularExpression Id. */
  int ENDEL_REC = 40;
  /** RegularExpression Id. */
  int SNAME_REC = 41;
  /** RegularExpression Id. */
  int COLROW_REC = 42;
  /** RegularExpression Id. */
  int TEXTNODE_REC = 43;
  /** RegularExpression Id. */
  int NODE_REC = 44;
  /** RegularExpression Id. */
  int TEXTTYPE_REC = 45;
  /** RegularExpression Id. */
  int PRESENTATION_REC = 46;
  /** RegularExpression Id. */
  int SPACING_REC = 47;
  /** RegularExpression Id. */
  int STRING_REC = 48;
  /** RegularExpression Id. */
  int STRANS_REC = 49;
  /** RegularExpression Id. */
  int MAG_REC = 50;
  /** RegularExpression Id. */
  int ANGLE_REC = 51;
  /** RegularExpression Id. */
  int UINTEGER_REC = 52;
  /** RegularExpression Id. */
  int USTRING_REC = 53;
  /** RegularExpression Id. */
  int REFLIBS_REC = 54;
  /** RegularExpression Id. */
  int FONTS_REC = 55;
  /** RegularExpression Id. */
  int PATHTYPE_REC = 56;
  /** RegularExpression Id. */
  int GENERATIONS_REC = 57;
  /** RegularExpression Id. */
  int ATTRTABLE_REC = 58;
  /** RegularExpression Id. */
  int STYPTABLE_REC = 59;
  /** RegularExpression Id. */
  int STRTYPE_REC = 60;
  /** RegularExpression Id. */
  int ELFLAGS_REC = 61;
  /** RegularExpression Id. */
  int ELKEY_REC = 62;
  /** RegularExpression Id. */
  int LINKTYPE_REC = 63;
  /** RegularExpression Id. */
  int LINKKEYS_REC = 64;
  /** RegularExpression Id. */
  int NODETYPE_REC = 65;
  /** RegularExpression Id. */
  int PROPATTR_REC = 66;
  /** RegularExpression Id. */
  int PROPVALUE_REC = 67;
  /** RegularExpression Id. */
  int BOX_REC = 68;
  /** RegularExpression Id. */
  int BOXTYPE_REC = 69;
  /** RegularExpression Id. */
  int PLEX_REC = 70;
  /** RegularExpression Id. */
  int BGNEXTN_REC = 71;
  /** RegularExpression Id. */
  int ENDEXTN_REC = 72;
  /** RegularExpression Id. */
  int TAPENUM_REC = 73;
  /** RegularExpression Id. */
  int TAPECODE_REC = 74;
  /** RegularExpression Id. */
  int STRCLASS_REC = 75;
  /** RegularExpression Id. */
  int RESERVED_REC = 76;
  /** RegularExpression Id. */
  int FORMAT_REC = 77;
  /** RegularExpression Id. */
  int MASK_REC = 78;
  /** RegularExpression Id. */
  int ENDMASKS_REC = 79;
  /** RegularExpression Id. */
  int LIBDIRSIZE_REC = 80;
  /** RegularExpression Id. */
  int SRFNAME_REC = 81;
  /** RegularExpression Id. */
  int LIBSECUR_REC = 82;
  /** RegularExpression Id. */
  int BORDER_REC = 83;
  /** RegularExpression Id. */
  int SOFTFENCE_REC = 84;
  /** RegularExpression Id. */
  int HARDFENCE_REC = 85;
  /** RegularExpression Id. */
  int SOFTWIRE_REC = 86;
  /** RegularExpression Id. */
  int HARDWIRE_REC = 87;
  /** RegularExpression Id. */
  int PATHPORT_REC = 88;
  /** RegularExpression Id. */
  int NODEPORT_REC = 89;
  /** RegularExpression Id. */
  int USERCONSTRAINT_REC = 90;
  /** RegularExpression Id. */
  int SPACER_ERROR_REC = 91;
  /** RegularExpression Id. */
  int CONTACT_REC = 92;
  /** RegularExpression Id. */
  int HEADER = 93;
  /** RegularExpression Id. */
  int BGNLIB = 94;
  /** RegularExpression Id. */
  int LIBNAME = 95;
  /** RegularExpression Id. */
  int UNITS = 96;
  /** RegularExpression Id. */
  int ENDLIB = 97;
  /** RegularExpression Id. */
  int BGNSTR = 98;
  /** RegularExpression Id. */
  int STRNAME = 99;
  /** RegularExpression Id. */
  int ENDSTR = 100;
  /** RegularExpression Id. */
  int BOUNDARY = 101;
  /** RegularExpression Id. */
  int PATH = 102;
  /** RegularExpression Id. */
  int SREF = 103;
  /** RegularExpression Id. */
  int SNAME = 104;
  /** RegularExpression Id. */
  int AREF = 105;
  /** RegularExpression Id. */
  int TEXT = 106;
  /** RegularExpression Id. */
  int NODE = 107;
  /** RegularExpression Id. */
  int BOX = 108;
  /** RegularExpression Id. */
  int ENDEL = 109;
  /** RegularExpression Id. */
  int XY = 110;
  /** RegularExpression Id. */
  int ELFLAGS = 111;
  /** RegularExpression Id. */
  int PLEX = 112;
  /** RegularExpression Id. */
  int LAYER = 113;
  /** RegularExpression Id. */
  int DATATYPE = 114;
  /** RegularExpression Id. */
  int TEXTTYPE = 115;
  /** RegularExpression Id. */
  int PRESENTATION = 116;
  /** RegularExpression Id. */
  int PATHTYPE = 117;
  /** RegularExpression Id. */
  int NODETYPE = 118;
  /** RegularExpression Id. */
  int BOXTYPE = 119;
  /** RegularExpression Id. */
  int WIDTH = 120;
  /** RegularExpression Id. */
  int BGNEXTN = 121;
  /** RegularExpression Id. */
  int ENDEXTN = 122;
  /** RegularExpression Id. */
  int STRING = 123;
  /** RegularExpression Id. */
  int STRANS = 124;
  /** RegularExpression Id. */
  int MAG = 125;
  /** RegularExpression Id. */
  int ANGLE = 126;
  /** RegularExpression Id. */
  int COLROW = 127;
  /** RegularExpression Id. */
  int BIT_ARRAY = 128;
  /** RegularExpression Id. */
  int INT_2 = 129;
  /** RegularExpression Id. */
  int INT_4 = 130;
  /** RegularExpression Id. */
  int REAL_8 = 131;
  /** RegularExpression Id. */
  int ASCII_STRING = 132;

  /** Lexical state. */
  int DEFAULT = 0;
  /** Lexical state. */
  int READ_RECORD = 1;
  /** Lexical state. */
  int READ_BIT_ARRAY = 2;
  /** Lexical state. */
  int READ_INT_2 = 3;
  /** Lexical state. */
  int READ_INT_4 = 4;
  /** Lexical state. */
  int READ_REAL_8 = 5;
  /** Lexical state. */
  int READ_ASCII_STRING = 6;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "<BYTE>",
    "\"\\u0000\"",
    "\"\\u0001\"",
    "\"\\u0002\"",
    "\"\\u0003\"",
    "\"\\u0004\"",
    "\"\\u0005\"",
    "\"\\u0006\"",
    "\"\\u0000\\u0004\"",
    "\"\\u0000\\u0006\"",
    "\"\\u0000\\b\"",
    "\"\\u0000\\f\"",
    "\"\\u0000\\u0014\"",
    "\"\\u0000\\u001c\"",
    "<LENGTH_XX>",
    "<NO_DATA_TYPE>",
    "<BIT_ARRAY_TYPE>",
    "<INT_2_TYPE>",
    "<INT_4_TYPE>",
    "<REAL_4_TYPE>",
    "<REAL_8_TYPE>",
    "<ASCII_STRING_TYPE>",
    "<HEADER_REC>",
    "<BGNLIB_REC>",
    "<LIBNAME_REC>",
    "<UNITS_REC>",
    "<ENDLIB_REC>",
    "<BGNSTR_REC>",
    "<STRNAME_REC>",
    "\"\\u0007\"",
    "\"\\b\"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\u000b\"",
    "\"\\f\"",
    "\"\\r\"",
    "\"\\u000e\"",
    "\"\\u000f\"",
    "\"\\u0010\"",
    "\"\\u0011\"",
    "\"\\u0012\"",
    "\"\\u0013\"",
    "\"U0014\"",
    "\"\\u0015\"",
    "\"\\u0016\"",
    "\"\\u0017\"",
    "\"\\u0018\"",
    "\"\\u0019\"",
    "\"\\u001a\"",
    "\"\\u001b\"",
    "\"\\u001c\"",
    "\"\\u001d\"",
    "\"\\u001e\"",
    "\"\\u001f\"",
    "\" \"",
    "\"!\"",
    "\"\\\"\"",
    "\"#\"",
    "\"$\"",
    "\"%\"",
    "\"&\"",
    "\"\\'\"",
    "\"(\"",
    "\")\"",
    "\"*\"",
    "\"+\"",
    "\",\"",
    "\"-\"",
    "\".\"",
    "\"/\"",
    "\"0\"",
    "\"1\"",
    "\"2\"",
    "\"3\"",
    "\"4\"",
    "\"5\"",
    "\"6\"",
    "\"7\"",
    "\"8\"",
    "\"9\"",
    "\":\"",
    "\";\"",
    "\"<\"",
    "\"=\"",
    "\">\"",
    "\"?\"",
    "\"@\"",
    "\"A\"",
    "\"B\"",
    "\"C\"",
    "\"D\"",
    "\"E\"",
    "<HEADER>",
    "<BGNLIB>",
    "<LIBNAME>",
    "<UNITS>",
    "<ENDLIB>",
    "<BGNSTR>",
    "<STRNAME>",
    "<ENDSTR>",
    "<BOUNDARY>",
    "<PATH>",
    "<SREF>",
    "<SNAME>",
    "<AREF>",
    "<TEXT>",
    "<NODE>",
    "<BOX>",
    "<ENDEL>",
    "<XY>",
    "<ELFLAGS>",
    "<PLEX>",
    "<LAYER>",
    "<DATATYPE>",
    "<TEXTTYPE>",
    "<PRESENTATION>",
    "<PATHTYPE>",
    "<NODETYPE>",
    "<BOXTYPE>",
    "<WIDTH>",
    "<BGNEXTN>",
    "<ENDEXTN>",
    "<STRING>",
    "<STRANS>",
    "<MAG>",
    "<ANGLE>",
    "<COLROW>",
    "<BIT_ARRAY>",
    "<INT_2>",
    "<INT_4>",
    "<REAL_8>",
    "<ASCII_STRING>",
  };

}
