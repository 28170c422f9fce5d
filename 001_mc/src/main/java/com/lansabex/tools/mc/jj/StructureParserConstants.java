package com.lansabex.tools.mc.jj;

public interface StructureParserConstants {

  int EOF = 0;
  int BYTE = 1;
  int U0000 = 2;
  int U0001 = 3;
  int U0002 = 4;
  int U0003 = 5;
  int U0004 = 6;
  int U0005 = 7;
  int U0006 = 8;
  int LENGTH_04 = 9;
  int LENGTH_06 = 10;
  int LENGTH_08 = 11;
  int LENGTH_0C = 12;
  int LENGTH_14 = 13;
  int LENGTH_1C = 14;
  int LENGTH_XX = 15;
  int NO_DATA_TYPE = 16;
  int BIT_ARRAY_TYPE = 17;
  int INT_2_TYPE = 18;
  int INT_4_TYPE = 19;
  int REAL_4_TYPE = 20;
  int REAL_8_TYPE = 21;
  int ASCII_STRING_TYPE = 22;
  int BGNSTR_REC = 23;
  int STRNAME_REC = 24;
  int ENDSTR_REC = 25;
  int BOUNDARY_REC = 26;
  int PATH_REC = 27;
  int SREF_REC = 28;
  int AREF_REC = 29;
  int TEXT_REC = 30;
  int LAYER_REC = 31;
  int DATATYPE_REC = 32;
  int WIDTH_REC = 33;
  int XY_REC = 34;
  int ENDEL_REC = 35;
  int SNAME_REC = 36;
  int COLROW_REC = 37;
  int TEXTNODE_REC = 38;
  int NODE_REC = 39;
  int TEXTTYPE_REC = 40;
  int PRESENTATION_REC = 41;
  int STRING_REC = 42;
  int STRANS_REC = 43;
  int MAG_REC = 44;
  int ANGLE_REC = 45;
  int PATHTYPE_REC = 46;
  int GENERATIONS_REC = 47;
  int ELFLAGS_REC = 48;
  int NODETYPE_REC = 49;
  int BOX_REC = 50;
  int BOXTYPE_REC = 51;
  int PLEX_REC = 52;
  int BGNEXTN_REC = 53;
  int ENDEXTN_REC = 54;
  int HEADER_REC = 55;
  int BGNLIB_REC = 56;
  int LIBNAME_REC = 57;
  int UNITS_REC = 58;
  int ENDLIB_REC = 59;
  int HEADER = 60;
  int BGNLIB = 61;
  int LIBNAME = 62;
  int UNITS = 63;
  int ENDLIB = 64;
  int BGNSTR = 65;
  int STRNAME = 66;
  int ENDSTR = 67;
  int BOUNDARY = 68;
  int PATH = 69;
  int SREF = 70;
  int SNAME = 71;
  int AREF = 72;
  int TEXT = 73;
  int NODE = 74;
  int BOX = 75;
  int ENDEL = 76;
  int XY = 77;
  int ELFLAGS = 78;
  int PLEX = 79;
  int LAYER = 80;
  int DATATYPE = 81;
  int TEXTTYPE = 82;
  int PRESENTATION = 83;
  int PATHTYPE = 84;
  int NODETYPE = 85;
  int BOXTYPE = 86;
  int WIDTH = 87;
  int BGNEXTN = 88;
  int ENDEXTN = 89;
  int STRING = 90;
  int STRANS = 91;
  int MAG = 92;
  int ANGLE = 93;
  int COLROW = 94;
  int BIT_ARRAY = 95;
  int INT_2 = 96;
  int INT_4 = 97;
  int REAL_8 = 98;
  int ASCII_STRING = 99;

  int DEFAULT = 0;
  int READ_RECORD = 1;
  int READ_BIT_ARRAY = 2;
  int READ_INT_2 = 3;
  int READ_INT_4 = 4;
  int READ_REAL_8 = 5;
  int READ_ASCII_STRING = 6;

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
    "\"\\u0019\"",
    "\"\\u001a\"",
    "\"\\u001b\"",
    "\"\\u001c\"",
    "\"!\"",
    "\"\\\"\"",
    "\"&\"",
    "\"*\"",
    "\"-\"",
    "\".\"",
    "\"/\"",
    "\"0\"",
    "\"1\"",
    "<HEADER_REC>",
    "<BGNLIB_REC>",
    "<LIBNAME_REC>",
    "<UNITS_REC>",
    "<ENDLIB_REC>",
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
    "<ASCII_STRING>"
  };

}
