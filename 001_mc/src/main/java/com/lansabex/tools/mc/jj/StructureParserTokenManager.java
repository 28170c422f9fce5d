/*
 * Splits a character stream of length-prefixed binary records into tokens, using seven lexical
 * states. In DEFAULT and READ_RECORD each token is a four-char header whose chars select a kind
 * from 60 to 94. TokenLexicalActions then stores in length how many data chars follow, either as a
 * fixed count or as a count taken from the header by setLength, and jjnewLexState moves the
 * scanner into the matching data state. Each data state cuts the input into tokens of 1, 2, 4 or 8
 * chars and subtracts their size from length. When length reaches exactly zero the scanner
 * switches back to READ_RECORD. getNextToken makes one match per call: it runs the automaton for
 * curLexState, keeps the best match in jjmatchedKind and jjmatchedPos, builds the Token, runs the
 * actions and only then applies the state change.
 */
package com.lansabex.tools.mc.jj;

import com.lansabex.tools.mc.gds.SpecificDataConverter;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Every scanning method reads and writes the instance fields below: the record counter, the
 * current lexical state, the double-buffered state set and the best match so far. One instance
 * therefore tokenizes one stream at a time, and ReInit rebinds the same object to a new
 * CharStream.
 */
public class StructureParserTokenManager implements StructureParserConstants {
   /**
    * Counts the data chars still expected in the current record. Header actions set it, either to
    * a constant or through setLength, and each data action subtracts its token size. Reaching
    * exactly zero switches back to READ_RECORD. Header kinds that have no case in
    * TokenLexicalActions leave it unchanged.
    */
   int                  length = 0;

   // Record length from the token's header, less the 4 header bytes already read.
   private void setLength(final Token token) {
      // SpecificDataConverter.makeInt2 turns the matched header image into an int. For example, if
      // it returns 10, length becomes 6. Kinds 62, 66, 71 and 90 lead to READ_ASCII_STRING, so six
      // one-char tokens of kind 99 then follow before the scanner returns to READ_RECORD.
      length = SpecificDataConverter.makeInt2(token.image.toCharArray()) - 4;
   }

   /**
    * Starts as System.out; setDebugStream replaces it.
    */
   public PrintStream   debugStream = System.out;
   /**
    * Bit table for chars of 128 and above. The automata index it with the char's low byte shifted
    * right by 6 and test the bit at (low byte & 63). Only words 2 and 3 are set, so a char passes
    * when its low byte is 128–255, and every char from 128 to 255 passes.
    */
   static final long[]  jjbitVec0 = {
      0x0L, 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL
   };
   /**
    * Successor lists that jjAddStates reads by inclusive index range. Entries 0–4 are the five
    * entry states 92, 95, 98, 101 and 104 of the headers whose first two chars are free. Entries
    * 5–34 are the thirty entry states 1, 4, 7 … 88, stepping by 3, of the headers that must start
    * with char 0.
    */
   static final int[]   jjnextStates = {
      92, 95, 98, 101, 104, 1, 4, 7, 10, 13, 16, 19, 22, 25, 28, 31, 34, 37, 40, 43, 46, 49,
      52, 55, 58, 61, 64, 67, 70, 73, 76, 79, 82, 85, 88
   };
   /**
    * Fixed token images, indexed by kind. Only kind 0 has an entry. Every other kind is null, so
    * jjFillToken takes that token's image from the stream through GetImage.
    */
   public static final String[] jjstrLiteralImages = {
      "", null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null
   };
   /**
    * Names indexed by lexical-state number. They line up with the cases in getNextToken and with
    * the range SwitchTo accepts, 0 to 6.
    */
   public static final String[] lexStateNames = {
      "DEFAULT", "READ_RECORD", "READ_BIT_ARRAY", "READ_INT_2", "READ_INT_4", "READ_REAL_8", "READ_ASCII_STRING"
   };
   /**
    * Gives the lexical state to enter after each token kind, or -1 to stay in the current one. For
    * the header kinds 60–94, the last header char and the next state agree in every case: 0 keeps
    * the state, 1 gives 2, 2 gives 3, 3 gives 4, 5 gives 5 and 6 gives 6. The data kinds 95–99 map
    * to -1 because their actions call SwitchTo themselves.
    */
   public static final int[]    jjnewLexState = {
      -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
      -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
      -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
      3, 3, 6, 5, -1, 3, 6, -1, -1, -1, -1, 6, -1, -1, -1, -1, -1, 4, 2, 4,
      3, 3, 3, 2, 3, 3, 3, 4, 4, 4, 6, 2, 5, 5, 3, -1, -1, -1, -1, -1
   };
   /**
    * Source of chars for every automaton. getNextToken starts each token with BeginToken and uses
    * backup to return chars read past the match.
    */
   protected CharStream input_stream;

   /**
    * Stores the given stream as debugStream.
    */
   public void setDebugStream(final PrintStream ds) {
      debugStream = ds;
   }

   /**
    * Entry point for READ_INT_4. No kind has a literal string, so it just runs the automaton from
    * state 0 at position 0.
    */
   private int jjMoveStringLiteralDfa0_4() {
      return jjMoveNfa_4(0, 0);
   }

   /**
    * Accepts exactly four chars of any value as kind 97. States 0→1→2 each advance on one char,
    * and state 3 records the kind on the fourth char, at curPos 3. No state follows, so the loop
    * stops and returns 4 without reading a fifth char. If input ends before the fourth char, no
    * kind is recorded and getNextToken throws.
    */
   private int jjMoveNfa_4(final int startState, int curPos) {
      int startsAt = 0;
      // This automaton has 4 states. The current states sit in slots 0–3 and new ones are written
      // from slot 4; the two halves swap after every char.
      jjnewStateCnt = 4;
      int i = 1;
      jjstateSet[0] = startState;
      // 0x7fffffff means nothing was accepted at this char. Every real kind is lower, so the test
      // kind > N keeps the smallest kind seen at the same position.
      int kind = 0x7fffffff;
      for (;;) {
         // jjround is the stamp for the current char. Before it would overflow, ReInitRounds
         // resets all stamps so an old stamp can't match the new round.
         if (++jjround == 0x7fffffff) ReInitRounds();
         // Chars 0–63: each state here advances whatever the char's value, so the same transitions
         // appear for chars 64–127 below.
         if (curChar < 64) {
            final long l = 1L << curChar;
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     jjstateSet[jjnewStateCnt++] = 1;
                     break;
                  case 1:
                     jjstateSet[jjnewStateCnt++] = 2;
                     break;
                  case 2:
                     jjstateSet[jjnewStateCnt++] = 3;
                     break;
                  case 3:
                     // The fourth char completes the token. curPos is 3 here, and that becomes
                     // jjmatchedPos.
                     if (kind > 97) kind = 97;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         else if (curChar < 128) {
            final long l = 1L << (curChar & 63);
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     jjstateSet[jjnewStateCnt++] = 1;
                     break;
                  case 1:
                     jjstateSet[jjnewStateCnt++] = 2;
                     break;
                  case 2:
                     jjstateSet[jjnewStateCnt++] = 3;
                     break;
                  case 3:
                     if (kind > 97) kind = 97;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         else {
            // Chars from 128: a transition is taken only when jjbitVec0 has the bit for the char's
            // low byte set.
            final int hiByte = curChar & 0xff;
            final int i1 = hiByte >> 6;
            final long l1 = 1L << (hiByte & 63);
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 1;
                     break;
                  case 1:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 2;
                     break;
                  case 2:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 3;
                     break;
                  case 3:
                     if ((jjbitVec0[i1] & l1) != 0L && kind > 97) kind = 97;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         // Saves the acceptance at this position and resets kind for the next char. A match at a
         // later position overwrites it, so the longest match wins.
         if (kind != 0x7fffffff) {
            jjmatchedKind = kind;
            jjmatchedPos = curPos;
            kind = 0x7fffffff;
         }
         ++curPos;
         // Swaps the halves. i becomes the end of the states just written, jjnewStateCnt moves to
         // the other half, and startsAt becomes the start of the new set. With 4 states: the first
         // round reads slot 0 and writes one state at slot 4, then i=5, jjnewStateCnt=0 and
         // startsAt=4. Equal values mean no state was added, so scanning stops.
         if ((i = jjnewStateCnt) == (startsAt = 4 - (jjnewStateCnt = startsAt))) break;
         try {
            // The next char is read only while states remain. An IOException ends the scan with
            // whatever match has already been recorded.
            curChar = input_stream.readChar();
         }
         catch (IOException e) {
            break;
         }
      }
      // curPos is one past the last char examined. getNextToken compares it with jjmatchedPos to
      // back up any overshoot.
      return curPos;
   }

   /**
    * Entry point for DEFAULT; it starts from state 0 at position 0, like every other lexical
    * state.
    */
   private int jjMoveStringLiteralDfa0_0() {
      return jjMoveNfa_0(0, 0);
   }

   /**
    * Recognizes the 35 four-char header kinds 60–94. From state 0, the first char enters states
    * 92, 95, 98, 101 and 104 whatever its value, and a char 0 also enters the thirty chains that
    * start at 1, 4 … 88. Each chain tests one char per step and accepts on the fourth, so every
    * header match is exactly four chars long and no path goes further.
    */
   private int jjMoveNfa_0(final int startState, int curPos) {
      int startsAt = 0;
      // The automaton has 107 states, so the second half of jjstateSet begins at slot 107.
      jjnewStateCnt = 107;
      int i = 1;
      jjstateSet[0] = startState;
      int kind = 0x7fffffff;
      for (;;) {
         if (++jjround == 0x7fffffff) ReInitRounds();
         if (curChar < 64) {
            final long l = 1L << curChar;
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     // Any first char starts the five headers whose first two chars are free:
                     // kinds 62, 66, 71, 77 and 90.
                     jjAddStates(0, 4);
                     // Only a leading char 0 opens the thirty fixed headers. With a non-zero first
                     // char, only the five entries added above survive.
                     if (curChar == 0) jjAddStates(5, 34);
                     break;
                  case 1:
                     // The chain 1→2→3 needs chars 6, 0 and 2 after the leading 0, so the header
                     // 0, 6, 0, 2 yields kind 60. Every following triple of cases works the same
                     // way with its own chars and kind.
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 2;
                     break;
                  case 2:
                     if (curChar == 0) jjstateSet[jjnewStateCnt++] = 3;
                     break;
                  case 3:
                     // Kind 60's action sets length to 2, and jjnewLexState sends it to
                     // READ_INT_2. Exactly one two-char kind-96 token follows before the scanner
                     // returns to READ_RECORD.
                     if (curChar == 2 && kind > 60) kind = 60;
                     break;
                  case 4:
                     if (curChar == 28) jjstateSet[jjnewStateCnt++] = 5;
                     break;
                  case 5:
                     if (curChar == 1) jjstateSet[jjnewStateCnt++] = 6;
                     break;
                  case 6:
                     // Kind 61 (0, 28, 1, 2) sets length 24 and enters READ_INT_2, so twelve
                     // kind-96 tokens follow.
                     if (curChar == 2 && kind > 61) kind = 61;
                     break;
                  case 7:
                     if (curChar == 20) jjstateSet[jjnewStateCnt++] = 8;
                     break;
                  case 8:
                     if (curChar == 3) jjstateSet[jjnewStateCnt++] = 9;
                     break;
                  case 9:
                     // Kind 63 (0, 20, 3, 5) sets length 16 and enters READ_REAL_8, where two
                     // eight-char tokens use it up.
                     if (curChar == 5 && kind > 63) kind = 63;
                     break;
                  case 10:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 11;
                     break;
                  case 11:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 12;
                     break;
                  case 12:
                     // Kind 64 (0, 4, 4, 0) has no action and no state change, so the next token
                     // is read as another header in the same state.
                     if (curChar == 0 && kind > 64) kind = 64;
                     break;
                  case 13:
                     if (curChar == 28) jjstateSet[jjnewStateCnt++] = 14;
                     break;
                  case 14:
                     if (curChar == 5) jjstateSet[jjnewStateCnt++] = 15;
                     break;
                  case 15:
                     if (curChar == 2 && kind > 65) kind = 65;
                     break;
                  case 16:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 17;
                     break;
                  case 17:
                     if (curChar == 7) jjstateSet[jjnewStateCnt++] = 18;
                     break;
                  case 18:
                     if (curChar == 0 && kind > 67) kind = 67;
                     break;
                  case 19:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 20;
                     break;
                  case 20:
                     if (curChar == 8) jjstateSet[jjnewStateCnt++] = 21;
                     break;
                  case 21:
                     if (curChar == 0 && kind > 68) kind = 68;
                     break;
                  case 22:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 23;
                     break;
                  case 23:
                     if (curChar == 9) jjstateSet[jjnewStateCnt++] = 24;
                     break;
                  case 24:
                     if (curChar == 0 && kind > 69) kind = 69;
                     break;
                  case 25:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 26;
                     break;
                  case 26:
                     if (curChar == 10) jjstateSet[jjnewStateCnt++] = 27;
                     break;
                  case 27:
                     if (curChar == 0 && kind > 70) kind = 70;
                     break;
                  case 28:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 29;
                     break;
                  case 29:
                     if (curChar == 11) jjstateSet[jjnewStateCnt++] = 30;
                     break;
                  case 30:
                     // Kinds 67–70 and 72–76 all end in char 0. Like kind 64, they carry no data
                     // and keep the lexical state.
                     if (curChar == 0 && kind > 72) kind = 72;
                     break;
                  case 31:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 32;
                     break;
                  case 32:
                     if (curChar == 12) jjstateSet[jjnewStateCnt++] = 33;
                     break;
                  case 33:
                     if (curChar == 0 && kind > 73) kind = 73;
                     break;
                  case 34:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 35;
                     break;
                  case 35:
                     if (curChar == 21) jjstateSet[jjnewStateCnt++] = 36;
                     break;
                  case 36:
                     if (curChar == 0 && kind > 74) kind = 74;
                     break;
                  case 37:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 38;
                     break;
                  case 38:
                     if (curChar == 45) jjstateSet[jjnewStateCnt++] = 39;
                     break;
                  case 39:
                     if (curChar == 0 && kind > 75) kind = 75;
                     break;
                  case 40:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 41;
                     break;
                  case 41:
                     if (curChar == 17) jjstateSet[jjnewStateCnt++] = 42;
                     break;
                  case 42:
                     if (curChar == 0 && kind > 76) kind = 76;
                     break;
                  case 43:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 44;
                     break;
                  case 44:
                     if (curChar == 38) jjstateSet[jjnewStateCnt++] = 45;
                     break;
                  case 45:
                     // Kind 78 sets length 2 and enters READ_BIT_ARRAY, where a single kind-95
                     // token of two chars ends the record.
                     if (curChar == 1 && kind > 78) kind = 78;
                     break;
                  case 46:
                     if (curChar == 8) jjstateSet[jjnewStateCnt++] = 47;
                     break;
                  case 47:
                     if (curChar == 47) jjstateSet[jjnewStateCnt++] = 48;
                     break;
                  case 48:
                     // Kind 79 sets length 4 and enters READ_INT_4, so one kind-97 token follows.
                     if (curChar == 3 && kind > 79) kind = 79;
                     break;
                  case 49:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 50;
                     break;
                  case 50:
                     if (curChar == 13) jjstateSet[jjnewStateCnt++] = 51;
                     break;
                  case 51:
                     if (curChar == 2 && kind > 80) kind = 80;
                     break;
                  case 52:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 53;
                     break;
                  case 53:
                     if (curChar == 14) jjstateSet[jjnewStateCnt++] = 54;
                     break;
                  case 54:
                     if (curChar == 2 && kind > 81) kind = 81;
                     break;
                  case 55:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 56;
                     break;
                  case 56:
                     if (curChar == 22) jjstateSet[jjnewStateCnt++] = 57;
                     break;
                  case 57:
                     if (curChar == 2 && kind > 82) kind = 82;
                     break;
                  case 58:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 59;
                     break;
                  case 59:
                     if (curChar == 23) jjstateSet[jjnewStateCnt++] = 60;
                     break;
                  case 60:
                     if (curChar == 1 && kind > 83) kind = 83;
                     break;
                  case 61:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 62;
                     break;
                  case 62:
                     if (curChar == 33) jjstateSet[jjnewStateCnt++] = 63;
                     break;
                  case 63:
                     if (curChar == 2 && kind > 84) kind = 84;
                     break;
                  case 64:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 65;
                     break;
                  case 65:
                     if (curChar == 42) jjstateSet[jjnewStateCnt++] = 66;
                     break;
                  case 66:
                     if (curChar == 2 && kind > 85) kind = 85;
                     break;
                  case 67:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 68;
                     break;
                  case 68:
                     if (curChar == 46) jjstateSet[jjnewStateCnt++] = 69;
                     break;
                  case 69:
                     if (curChar == 2 && kind > 86) kind = 86;
                     break;
                  case 70:
                     if (curChar == 8) jjstateSet[jjnewStateCnt++] = 71;
                     break;
                  case 71:
                     if (curChar == 15) jjstateSet[jjnewStateCnt++] = 72;
                     break;
                  case 72:
                     if (curChar == 3 && kind > 87) kind = 87;
                     break;
                  case 73:
                     if (curChar == 8) jjstateSet[jjnewStateCnt++] = 74;
                     break;
                  case 74:
                     if (curChar == 48) jjstateSet[jjnewStateCnt++] = 75;
                     break;
                  case 75:
                     if (curChar == 3 && kind > 88) kind = 88;
                     break;
                  case 76:
                     if (curChar == 8) jjstateSet[jjnewStateCnt++] = 77;
                     break;
                  case 77:
                     if (curChar == 49) jjstateSet[jjnewStateCnt++] = 78;
                     break;
                  case 78:
                     if (curChar == 3 && kind > 89) kind = 89;
                     break;
                  case 79:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 80;
                     break;
                  case 80:
                     if (curChar == 26) jjstateSet[jjnewStateCnt++] = 81;
                     break;
                  case 81:
                     // Kind 91 sets length 2 and enters READ_BIT_ARRAY, like kind 78.
                     if (curChar == 1 && kind > 91) kind = 91;
                     break;
                  case 82:
                     if (curChar == 12) jjstateSet[jjnewStateCnt++] = 83;
                     break;
                  case 83:
                     if (curChar == 27) jjstateSet[jjnewStateCnt++] = 84;
                     break;
                  case 84:
                     // Kinds 92 and 93 set length 8 and enter READ_REAL_8, so one eight-char token
                     // follows.
                     if (curChar == 5 && kind > 92) kind = 92;
                     break;
                  case 85:
                     if (curChar == 12) jjstateSet[jjnewStateCnt++] = 86;
                     break;
                  case 86:
                     if (curChar == 28) jjstateSet[jjnewStateCnt++] = 87;
                     break;
                  case 87:
                     if (curChar == 5 && kind > 93) kind = 93;
                     break;
                  case 88:
                     if (curChar == 8) jjstateSet[jjnewStateCnt++] = 89;
                     break;
                  case 89:
                     if (curChar == 19) jjstateSet[jjnewStateCnt++] = 90;
                     break;
                  case 90:
                     if (curChar == 2 && kind > 94) kind = 94;
                     break;
                  case 91:
                     jjAddStates(0, 4);
                     break;
                  case 92:
                     // States 92, 95, 98, 101 and 104 accept any second char, and the third and
                     // fourth chars then decide the kind. For example, any, any, 2, 6 reaches
                     // state 94 and yields kind 62.
                     jjstateSet[jjnewStateCnt++] = 93;
                     break;
                  case 93:
                     if (curChar == 2) jjstateSet[jjnewStateCnt++] = 94;
                     break;
                  case 94:
                     // Kind 62, like 66, 71, 77 and 90, gets its count from setLength rather than
                     // a constant.
                     if (curChar == 6 && kind > 62) kind = 62;
                     break;
                  case 95:
                     jjstateSet[jjnewStateCnt++] = 96;
                     break;
                  case 96:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 97;
                     break;
                  case 97:
                     if (curChar == 6 && kind > 66) kind = 66;
                     break;
                  case 98:
                     jjstateSet[jjnewStateCnt++] = 99;
                     break;
                  case 99:
                     if (curChar == 18) jjstateSet[jjnewStateCnt++] = 100;
                     break;
                  case 100:
                     // Kind 71 (any, any, 18, 6) also enters READ_ASCII_STRING with a count taken
                     // from the header.
                     if (curChar == 6 && kind > 71) kind = 71;
                     break;
                  case 101:
                     jjstateSet[jjnewStateCnt++] = 102;
                     break;
                  case 102:
                     if (curChar == 16) jjstateSet[jjnewStateCnt++] = 103;
                     break;
                  case 103:
                     // Kind 77 (any, any, 16, 3) is the only free-length header that enters
                     // READ_INT_4, so its count should be consumed four chars at a time.
                     if (curChar == 3 && kind > 77) kind = 77;
                     break;
                  case 104:
                     jjstateSet[jjnewStateCnt++] = 105;
                     break;
                  case 105:
                     if (curChar == 25) jjstateSet[jjnewStateCnt++] = 106;
                     break;
                  case 106:
                     // Kind 90 (any, any, 25, 6) enters READ_ASCII_STRING with a count taken from
                     // the header.
                     if (curChar == 6 && kind > 90) kind = 90;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         else if (curChar < 128) {
            // Chars 64–127 can only take the free-char transitions. Every other transition tests
            // for a specific char below 64.
            final long l = 1L << (curChar & 63);
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     jjAddStates(0, 4);
                     break;
                  case 92:
                     jjstateSet[jjnewStateCnt++] = 93;
                     break;
                  case 95:
                     jjstateSet[jjnewStateCnt++] = 96;
                     break;
                  case 98:
                     jjstateSet[jjnewStateCnt++] = 99;
                     break;
                  case 101:
                     jjstateSet[jjnewStateCnt++] = 102;
                     break;
                  case 104:
                     jjstateSet[jjnewStateCnt++] = 105;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         else {
            // Chars from 128 take the free-char transitions only when jjbitVec0 accepts the char's
            // low byte.
            final int hiByte = curChar & 0xff;
            final int i1 = hiByte >> 6;
            final long l1 = 1L << (hiByte & 63);
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     if ((jjbitVec0[i1] & l1) != 0L) jjAddStates(0, 4);
                     break;
                  case 92:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 93;
                     break;
                  case 95:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 96;
                     break;
                  case 98:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 99;
                     break;
                  case 101:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 102;
                     break;
                  case 104:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 105;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         // With four-char headers the only recorded position is 3, so jjmatchedPos is always 3
         // after a match here.
         if (kind != 0x7fffffff) {
            jjmatchedKind = kind;
            jjmatchedPos = curPos;
            kind = 0x7fffffff;
         }
         ++curPos;
         // Swaps the halves as in the other automata, with 107 as the half size.
         if ((i = jjnewStateCnt) == (startsAt = 107 - (jjnewStateCnt = startsAt))) break;
         try {
            curChar = input_stream.readChar();
         }
         catch (IOException e) {
            break;
         }
      }
      return curPos;
   }

   /**
    * Entry point for READ_BIT_ARRAY.
    */
   private int jjMoveStringLiteralDfa0_2() {
      return jjMoveNfa_2(0, 0);
   }

   /**
    * Accepts any two chars as kind 95. State 0 advances on the first char, state 1 accepts on the
    * second, and with no state left the loop returns 2 without reading further.
    */
   private int jjMoveNfa_2(final int startState, int curPos) {
      int startsAt = 0;
      jjnewStateCnt = 2;
      int i = 1;
      jjstateSet[0] = startState;
      int kind = 0x7fffffff;
      for (;;) {
         if (++jjround == 0x7fffffff) ReInitRounds();
         if (curChar < 64) {
            final long l = 1L << curChar;
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     jjstateSet[jjnewStateCnt++] = 1;
                     break;
                  case 1:
                     // The kind is recorded at curPos 1; TokenLexicalActions then takes 2 off
                     // length.
                     if (kind > 95) kind = 95;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         else if (curChar < 128) {
            final long l = 1L << (curChar & 63);
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     jjstateSet[jjnewStateCnt++] = 1;
                     break;
                  case 1:
                     if (kind > 95) kind = 95;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         else {
            final int hiByte = curChar & 0xff;
            final int i1 = hiByte >> 6;
            final long l1 = 1L << (hiByte & 63);
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 1;
                     break;
                  case 1:
                     // High chars are accepted only when jjbitVec0 approves the low byte;
                     // otherwise the token fails and getNextToken throws.
                     if ((jjbitVec0[i1] & l1) != 0L && kind > 95) kind = 95;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         if (kind != 0x7fffffff) {
            jjmatchedKind = kind;
            jjmatchedPos = curPos;
            kind = 0x7fffffff;
         }
         ++curPos;
         // Half size 2: slot 0 holds the start state and slot 1 the single successor.
         if ((i = jjnewStateCnt) == (startsAt = 2 - (jjnewStateCnt = startsAt))) break;
         try {
            curChar = input_stream.readChar();
         }
         catch (IOException e) {
            break;
         }
      }
      return curPos;
   }

   /**
    * Entry point for READ_INT_2.
    */
   private int jjMoveStringLiteralDfa0_3() {
      return jjMoveNfa_3(0, 0);
   }

   /**
    * Has the same two-char shape as READ_BIT_ARRAY but reports kind 96, so the token kind shows
    * which data state produced the token.
    */
   private int jjMoveNfa_3(final int startState, int curPos) {
      int startsAt = 0;
      jjnewStateCnt = 2;
      int i = 1;
      jjstateSet[0] = startState;
      int kind = 0x7fffffff;
      for (;;) {
         if (++jjround == 0x7fffffff) ReInitRounds();
         if (curChar < 64) {
            final long l = 1L << curChar;
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     jjstateSet[jjnewStateCnt++] = 1;
                     break;
                  case 1:
                     // Kind 96 subtracts 2 from length. A header that sets length 24 therefore
                     // yields twelve of these tokens.
                     if (kind > 96) kind = 96;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         else if (curChar < 128) {
            final long l = 1L << (curChar & 63);
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     jjstateSet[jjnewStateCnt++] = 1;
                     break;
                  case 1:
                     if (kind > 96) kind = 96;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         else {
            final int hiByte = curChar & 0xff;
            final int i1 = hiByte >> 6;
            final long l1 = 1L << (hiByte & 63);
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 1;
                     break;
                  case 1:
                     if ((jjbitVec0[i1] & l1) != 0L && kind > 96) kind = 96;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         if (kind != 0x7fffffff) {
            jjmatchedKind = kind;
            jjmatchedPos = curPos;
            kind = 0x7fffffff;
         }
         ++curPos;
         // Half size 2, as in READ_BIT_ARRAY.
         if ((i = jjnewStateCnt) == (startsAt = 2 - (jjnewStateCnt = startsAt))) break;
         try {
            curChar = input_stream.readChar();
         }
         catch (IOException e) {
            break;
         }
      }
      return curPos;
   }

   /**
    * Entry point for READ_ASCII_STRING.
    */
   private int jjMoveStringLiteralDfa0_6() {
      return jjMoveNfa_6(0, 0);
   }

   /**
    * Accepts a single char as kind 99. State 0 records the kind on the first char and adds no
    * successor, so each call uses exactly one char.
    */
   private int jjMoveNfa_6(final int startState, int curPos) {
      int startsAt = 0;
      jjnewStateCnt = 1;
      int i = 1;
      jjstateSet[0] = startState;
      int kind = 0x7fffffff;
      for (;;) {
         if (++jjround == 0x7fffffff) ReInitRounds();
         if (curChar < 64) {
            final long l = 1L << curChar;
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     // Assigns the kind directly. kind still holds the 0x7fffffff marker at this
                     // point, so the result matches the kind > 99 form used for high chars.
                     kind = 99;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         else if (curChar < 128) {
            final long l = 1L << (curChar & 63);
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     kind = 99;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         else {
            final int hiByte = curChar & 0xff;
            final int i1 = hiByte >> 6;
            final long l1 = 1L << (hiByte & 63);
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     // A high char whose low byte fails the jjbitVec0 test yields no kind, and
                     // getNextToken throws TokenMgrError in the middle of the string.
                     if ((jjbitVec0[i1] & l1) != 0L && kind > 99) kind = 99;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         if (kind != 0x7fffffff) {
            jjmatchedKind = kind;
            jjmatchedPos = curPos;
            kind = 0x7fffffff;
         }
         ++curPos;
         // Half size 1: after the first char no states remain, so the loop always ends after one
         // char.
         if ((i = jjnewStateCnt) == (startsAt = 1 - (jjnewStateCnt = startsAt))) break;
         try {
            curChar = input_stream.readChar();
         }
         catch (IOException e) {
            break;
         }
      }
      return curPos;
   }

   /**
    * Entry point for READ_RECORD.
    */
   private int jjMoveStringLiteralDfa0_1() {
      return jjMoveNfa_1(0, 0);
   }

   /**
    * Runs the same header automaton as DEFAULT, with the same states, transitions and kinds. The
    * two lexical states differ only in how the scanner gets there: DEFAULT at construction or
    * after ReInit, and READ_RECORD through SwitchTo(1) once a record's data is used up.
    */
   private int jjMoveNfa_1(final int startState, int curPos) {
      int startsAt = 0;
      jjnewStateCnt = 107;
      int i = 1;
      jjstateSet[0] = startState;
      int kind = 0x7fffffff;
      for (;;) {
         if (++jjround == 0x7fffffff) ReInitRounds();
         if (curChar < 64) {
            final long l = 1L << curChar;
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     jjAddStates(0, 4);
                     // As in DEFAULT, only a leading 0 opens the fixed chains. A header added or
                     // changed here must also change in jjMoveNfa_0, jjnewLexState and
                     // TokenLexicalActions, or the two record states will disagree.
                     if (curChar == 0) jjAddStates(5, 34);
                     break;
                  case 1:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 2;
                     break;
                  case 2:
                     if (curChar == 0) jjstateSet[jjnewStateCnt++] = 3;
                     break;
                  case 3:
                     if (curChar == 2 && kind > 60) kind = 60;
                     break;
                  case 4:
                     if (curChar == 28) jjstateSet[jjnewStateCnt++] = 5;
                     break;
                  case 5:
                     if (curChar == 1) jjstateSet[jjnewStateCnt++] = 6;
                     break;
                  case 6:
                     if (curChar == 2 && kind > 61) kind = 61;
                     break;
                  case 7:
                     if (curChar == 20) jjstateSet[jjnewStateCnt++] = 8;
                     break;
                  case 8:
                     if (curChar == 3) jjstateSet[jjnewStateCnt++] = 9;
                     break;
                  case 9:
                     if (curChar == 5 && kind > 63) kind = 63;
                     break;
                  case 10:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 11;
                     break;
                  case 11:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 12;
                     break;
                  case 12:
                     if (curChar == 0 && kind > 64) kind = 64;
                     break;
                  case 13:
                     if (curChar == 28) jjstateSet[jjnewStateCnt++] = 14;
                     break;
                  case 14:
                     if (curChar == 5) jjstateSet[jjnewStateCnt++] = 15;
                     break;
                  case 15:
                     if (curChar == 2 && kind > 65) kind = 65;
                     break;
                  case 16:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 17;
                     break;
                  case 17:
                     if (curChar == 7) jjstateSet[jjnewStateCnt++] = 18;
                     break;
                  case 18:
                     if (curChar == 0 && kind > 67) kind = 67;
                     break;
                  case 19:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 20;
                     break;
                  case 20:
                     if (curChar == 8) jjstateSet[jjnewStateCnt++] = 21;
                     break;
                  case 21:
                     if (curChar == 0 && kind > 68) kind = 68;
                     break;
                  case 22:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 23;
                     break;
                  case 23:
                     if (curChar == 9) jjstateSet[jjnewStateCnt++] = 24;
                     break;
                  case 24:
                     if (curChar == 0 && kind > 69) kind = 69;
                     break;
                  case 25:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 26;
                     break;
                  case 26:
                     if (curChar == 10) jjstateSet[jjnewStateCnt++] = 27;
                     break;
                  case 27:
                     if (curChar == 0 && kind > 70) kind = 70;
                     break;
                  case 28:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 29;
                     break;
                  case 29:
                     if (curChar == 11) jjstateSet[jjnewStateCnt++] = 30;
                     break;
                  case 30:
                     if (curChar == 0 && kind > 72) kind = 72;
                     break;
                  case 31:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 32;
                     break;
                  case 32:
                     if (curChar == 12) jjstateSet[jjnewStateCnt++] = 33;
                     break;
                  case 33:
                     if (curChar == 0 && kind > 73) kind = 73;
                     break;
                  case 34:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 35;
                     break;
                  case 35:
                     if (curChar == 21) jjstateSet[jjnewStateCnt++] = 36;
                     break;
                  case 36:
                     if (curChar == 0 && kind > 74) kind = 74;
                     break;
                  case 37:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 38;
                     break;
                  case 38:
                     if (curChar == 45) jjstateSet[jjnewStateCnt++] = 39;
                     break;
                  case 39:
                     if (curChar == 0 && kind > 75) kind = 75;
                     break;
                  case 40:
                     if (curChar == 4) jjstateSet[jjnewStateCnt++] = 41;
                     break;
                  case 41:
                     if (curChar == 17) jjstateSet[jjnewStateCnt++] = 42;
                     break;
                  case 42:
                     if (curChar == 0 && kind > 76) kind = 76;
                     break;
                  case 43:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 44;
                     break;
                  case 44:
                     if (curChar == 38) jjstateSet[jjnewStateCnt++] = 45;
                     break;
                  case 45:
                     if (curChar == 1 && kind > 78) kind = 78;
                     break;
                  case 46:
                     if (curChar == 8) jjstateSet[jjnewStateCnt++] = 47;
                     break;
                  case 47:
                     if (curChar == 47) jjstateSet[jjnewStateCnt++] = 48;
                     break;
                  case 48:
                     if (curChar == 3 && kind > 79) kind = 79;
                     break;
                  case 49:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 50;
                     break;
                  case 50:
                     if (curChar == 13) jjstateSet[jjnewStateCnt++] = 51;
                     break;
                  case 51:
                     if (curChar == 2 && kind > 80) kind = 80;
                     break;
                  case 52:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 53;
                     break;
                  case 53:
                     if (curChar == 14) jjstateSet[jjnewStateCnt++] = 54;
                     break;
                  case 54:
                     if (curChar == 2 && kind > 81) kind = 81;
                     break;
                  case 55:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 56;
                     break;
                  case 56:
                     if (curChar == 22) jjstateSet[jjnewStateCnt++] = 57;
                     break;
                  case 57:
                     if (curChar == 2 && kind > 82) kind = 82;
                     break;
                  case 58:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 59;
                     break;
                  case 59:
                     if (curChar == 23) jjstateSet[jjnewStateCnt++] = 60;
                     break;
                  case 60:
                     if (curChar == 1 && kind > 83) kind = 83;
                     break;
                  case 61:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 62;
                     break;
                  case 62:
                     if (curChar == 33) jjstateSet[jjnewStateCnt++] = 63;
                     break;
                  case 63:
                     if (curChar == 2 && kind > 84) kind = 84;
                     break;
                  case 64:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 65;
                     break;
                  case 65:
                     if (curChar == 42) jjstateSet[jjnewStateCnt++] = 66;
                     break;
                  case 66:
                     if (curChar == 2 && kind > 85) kind = 85;
                     break;
                  case 67:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 68;
                     break;
                  case 68:
                     if (curChar == 46) jjstateSet[jjnewStateCnt++] = 69;
                     break;
                  case 69:
                     if (curChar == 2 && kind > 86) kind = 86;
                     break;
                  case 70:
                     if (curChar == 8) jjstateSet[jjnewStateCnt++] = 71;
                     break;
                  case 71:
                     if (curChar == 15) jjstateSet[jjnewStateCnt++] = 72;
                     break;
                  case 72:
                     if (curChar == 3 && kind > 87) kind = 87;
                     break;
                  case 73:
                     if (curChar == 8) jjstateSet[jjnewStateCnt++] = 74;
                     break;
                  case 74:
                     if (curChar == 48) jjstateSet[jjnewStateCnt++] = 75;
                     break;
                  case 75:
                     if (curChar == 3 && kind > 88) kind = 88;
                     break;
                  case 76:
                     if (curChar == 8) jjstateSet[jjnewStateCnt++] = 77;
                     break;
                  case 77:
                     if (curChar == 49) jjstateSet[jjnewStateCnt++] = 78;
                     break;
                  case 78:
                     if (curChar == 3 && kind > 89) kind = 89;
                     break;
                  case 79:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 80;
                     break;
                  case 80:
                     if (curChar == 26) jjstateSet[jjnewStateCnt++] = 81;
                     break;
                  case 81:
                     if (curChar == 1 && kind > 91) kind = 91;
                     break;
                  case 82:
                     if (curChar == 12) jjstateSet[jjnewStateCnt++] = 83;
                     break;
                  case 83:
                     if (curChar == 27) jjstateSet[jjnewStateCnt++] = 84;
                     break;
                  case 84:
                     if (curChar == 5 && kind > 92) kind = 92;
                     break;
                  case 85:
                     if (curChar == 12) jjstateSet[jjnewStateCnt++] = 86;
                     break;
                  case 86:
                     if (curChar == 28) jjstateSet[jjnewStateCnt++] = 87;
                     break;
                  case 87:
                     if (curChar == 5 && kind > 93) kind = 93;
                     break;
                  case 88:
                     if (curChar == 8) jjstateSet[jjnewStateCnt++] = 89;
                     break;
                  case 89:
                     if (curChar == 19) jjstateSet[jjnewStateCnt++] = 90;
                     break;
                  case 90:
                     if (curChar == 2 && kind > 94) kind = 94;
                     break;
                  case 91:
                     jjAddStates(0, 4);
                     break;
                  case 92:
                     jjstateSet[jjnewStateCnt++] = 93;
                     break;
                  case 93:
                     if (curChar == 2) jjstateSet[jjnewStateCnt++] = 94;
                     break;
                  case 94:
                     // Kind 62 here behaves exactly as in DEFAULT: its count comes from setLength
                     // and it enters READ_ASCII_STRING.
                     if (curChar == 6 && kind > 62) kind = 62;
                     break;
                  case 95:
                     jjstateSet[jjnewStateCnt++] = 96;
                     break;
                  case 96:
                     if (curChar == 6) jjstateSet[jjnewStateCnt++] = 97;
                     break;
                  case 97:
                     if (curChar == 6 && kind > 66) kind = 66;
                     break;
                  case 98:
                     jjstateSet[jjnewStateCnt++] = 99;
                     break;
                  case 99:
                     if (curChar == 18) jjstateSet[jjnewStateCnt++] = 100;
                     break;
                  case 100:
                     if (curChar == 6 && kind > 71) kind = 71;
                     break;
                  case 101:
                     jjstateSet[jjnewStateCnt++] = 102;
                     break;
                  case 102:
                     if (curChar == 16) jjstateSet[jjnewStateCnt++] = 103;
                     break;
                  case 103:
                     if (curChar == 3 && kind > 77) kind = 77;
                     break;
                  case 104:
                     jjstateSet[jjnewStateCnt++] = 105;
                     break;
                  case 105:
                     if (curChar == 25) jjstateSet[jjnewStateCnt++] = 106;
                     break;
                  case 106:
                     if (curChar == 6 && kind > 90) kind = 90;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         else if (curChar < 128) {
            final long l = 1L << (curChar & 63);
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     jjAddStates(0, 4);
                     break;
                  case 92:
                     jjstateSet[jjnewStateCnt++] = 93;
                     break;
                  case 95:
                     jjstateSet[jjnewStateCnt++] = 96;
                     break;
                  case 98:
                     jjstateSet[jjnewStateCnt++] = 99;
                     break;
                  case 101:
                     jjstateSet[jjnewStateCnt++] = 102;
                     break;
                  case 104:
                     jjstateSet[jjnewStateCnt++] = 105;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         else {
            final int hiByte = curChar & 0xff;
            final int i1 = hiByte >> 6;
            final long l1 = 1L << (hiByte & 63);
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     if ((jjbitVec0[i1] & l1) != 0L) jjAddStates(0, 4);
                     break;
                  case 92:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 93;
                     break;
                  case 95:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 96;
                     break;
                  case 98:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 99;
                     break;
                  case 101:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 102;
                     break;
                  case 104:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 105;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         if (kind != 0x7fffffff) {
            jjmatchedKind = kind;
            jjmatchedPos = curPos;
            kind = 0x7fffffff;
         }
         ++curPos;
         // Swaps the halves with 107 as the half size, as in jjMoveNfa_0.
         if ((i = jjnewStateCnt) == (startsAt = 107 - (jjnewStateCnt = startsAt))) break;
         try {
            curChar = input_stream.readChar();
         }
         catch (IOException e) {
            break;
         }
      }
      return curPos;
   }

   /**
    * Entry point for READ_REAL_8.
    */
   private int jjMoveStringLiteralDfa0_5() {
      return jjMoveNfa_5(0, 0);
   }

   /**
    * Accepts any eight chars as kind 98 through the chain 0→1→…→7. It records the kind at curPos 7
    * and returns 8; shorter input leaves no match.
    */
   private int jjMoveNfa_5(final int startState, int curPos) {
      int startsAt = 0;
      jjnewStateCnt = 8;
      int i = 1;
      jjstateSet[0] = startState;
      int kind = 0x7fffffff;
      for (;;) {
         if (++jjround == 0x7fffffff) ReInitRounds();
         if (curChar < 64) {
            final long l = 1L << curChar;
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     jjstateSet[jjnewStateCnt++] = 1;
                     break;
                  case 1:
                     jjstateSet[jjnewStateCnt++] = 2;
                     break;
                  case 2:
                     jjstateSet[jjnewStateCnt++] = 3;
                     break;
                  case 3:
                     jjstateSet[jjnewStateCnt++] = 4;
                     break;
                  case 4:
                     jjstateSet[jjnewStateCnt++] = 5;
                     break;
                  case 5:
                     jjstateSet[jjnewStateCnt++] = 6;
                     break;
                  case 6:
                     jjstateSet[jjnewStateCnt++] = 7;
                     break;
                  case 7:
                     // Kind 98 subtracts 8 from length. Kinds 92 and 93 set 8, giving one token,
                     // and kind 63 sets 16, giving two.
                     if (kind > 98) kind = 98;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         else if (curChar < 128) {
            final long l = 1L << (curChar & 63);
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     jjstateSet[jjnewStateCnt++] = 1;
                     break;
                  case 1:
                     jjstateSet[jjnewStateCnt++] = 2;
                     break;
                  case 2:
                     jjstateSet[jjnewStateCnt++] = 3;
                     break;
                  case 3:
                     jjstateSet[jjnewStateCnt++] = 4;
                     break;
                  case 4:
                     jjstateSet[jjnewStateCnt++] = 5;
                     break;
                  case 5:
                     jjstateSet[jjnewStateCnt++] = 6;
                     break;
                  case 6:
                     jjstateSet[jjnewStateCnt++] = 7;
                     break;
                  case 7:
                     if (kind > 98) kind = 98;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         else {
            final int hiByte = curChar & 0xff;
            final int i1 = hiByte >> 6;
            final long l1 = 1L << (hiByte & 63);
            do {
               switch (jjstateSet[--i]) {
                  case 0:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 1;
                     break;
                  case 1:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 2;
                     break;
                  case 2:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 3;
                     break;
                  case 3:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 4;
                     break;
                  case 4:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 5;
                     break;
                  case 5:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 6;
                     break;
                  case 6:
                     if ((jjbitVec0[i1] & l1) != 0L) jjstateSet[jjnewStateCnt++] = 7;
                     break;
                  case 7:
                     if ((jjbitVec0[i1] & l1) != 0L && kind > 98) kind = 98;
                     break;
                  default:
                     break;
               }
            } while (i != startsAt);
         }
         if (kind != 0x7fffffff) {
            jjmatchedKind = kind;
            jjmatchedPos = curPos;
            kind = 0x7fffffff;
         }
         ++curPos;
         // Half size 8, matching the eight states of the chain.
         if ((i = jjnewStateCnt) == (startsAt = 8 - (jjnewStateCnt = startsAt))) break;
         try {
            curChar = input_stream.readChar();
         }
         catch (IOException e) {
            break;
         }
      }
      return curPos;
   }

   /**
    * Holds, for each state, the round in which it was last added; jjCheckNAdd uses it to skip
    * duplicates. 107 slots cover the largest automaton.
    */
   private final int[]   jjrounds = new int[107];

   /**
    * Two halves of 107 slots: one holds the states for the current char and the other collects the
    * states for the next char.
    */
   private final int[]   jjstateSet = new int[2 * 107];

   /**
    * Builder that TokenLexicalActions appends each token's matched text to.
    */
   private final StringBuilder jjimage = new StringBuilder();

   /**
    * getNextToken points image back at jjimage and empties it before every token.
    */
   private StringBuilder image = jjimage;

   /**
    * Length of text already in image before the current match. It is reset to 0 for each token and
    * added to the count passed to GetSuffix.
    */
   private int            jjimageLen;

   /**
    * Number of chars in the latest match, jjmatchedPos + 1, set inside TokenLexicalActions.
    */
   private int            lengthOfMatch;

   /**
    * Char under examination. BeginToken supplies the first char of a token and readChar each one
    * after it.
    */
   protected char         curChar;

   /**
    * Binds the stream. curLexState starts at 0, so scanning begins in DEFAULT.
    */
   public StructureParserTokenManager(final CharStream stream) {
      input_stream = stream;
   }

   /**
    * After binding, SwitchTo throws TokenMgrError for any state outside 0–6.
    */
   public StructureParserTokenManager(final CharStream stream, final int lexState) {
      this(stream);
      SwitchTo(lexState);
   }

   /**
    * Rebinds to a new stream and returns to defaultLexState. It also resets the round stamps, so a
    * state stamped while reading the old stream can't be mistaken for one already added.
    */
   public void ReInit(final CharStream stream) {
      jjnewStateCnt = 0;
      jjmatchedPos = 0;
      curLexState = defaultLexState;
      input_stream = stream;
      ReInitRounds();
   }

   /**
    * Every stamp becomes 0x80000000 and jjround becomes 0x80000001. No stamp then equals the
    * current round, and jjround can rise through almost the whole int range before it reaches
    * 0x7fffffff and triggers the next reset.
    */
   private void ReInitRounds() {
      int i;
      jjround = 0x80000001;
      for (i = 107; i-- > 0;) jjrounds[i] = 0x80000000;
   }

   /**
    * The stream is rebound before SwitchTo runs, so an invalid state throws after the switch of
    * stream has already happened.
    */
   public void ReInit(final CharStream stream, final int lexState) {
      ReInit(stream);
      SwitchTo(lexState);
   }

   /**
    * Accepts only 0–6, the indices of lexStateNames. Any other value throws TokenMgrError with
    * code 2 and leaves curLexState as it was. TokenLexicalActions calls it with 1 when a record's
    * data runs out.
    */
   public void SwitchTo(final int lexState) {
      if (lexState >= 7 || lexState < 0) throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.",
         2);
      else curLexState = lexState;
   }

   /**
    * Builds the Token for jjmatchedKind. It uses the literal image when one exists and otherwise
    * the stream's text for the current token, then copies the begin and end line and column from
    * the stream.
    */
   protected Token jjFillToken() {
      final String im = jjstrLiteralImages[jjmatchedKind];
      final String curTokenImage = im == null ? input_stream.GetImage() : im;
      final int beginLine = input_stream.getBeginLine();
      final int beginColumn = input_stream.getBeginColumn();
      final int endLine = input_stream.getEndLine();
      final int endColumn = input_stream.getEndColumn();
      final Token t = Token.newToken(jjmatchedKind, curTokenImage);

      t.beginLine = beginLine;
      t.endLine = endLine;
      t.beginColumn = beginColumn;
      t.endColumn = endColumn;

      return t;
   }

   /**
    * Lexical state for the next getNextToken. SwitchTo changes it, and so does jjnewLexState after
    * a match.
    */
   int                  curLexState = 0;
   /**
    * State that ReInit returns to.
    */
   int                  defaultLexState = 0;
   /**
    * Write cursor into jjstateSet for the states reached by the current char.
    */
   int                  jjnewStateCnt;
   /**
    * Round counter stored into jjrounds; each automaton raises it once per char examined.
    */
   int                  jjround;
   /**
    * Position within the token of the last char of the best match.
    */
   int                  jjmatchedPos;
   /**
    * Best kind found so far; 0x7fffffff means none.
    */
   int                  jjmatchedKind;

   /**
    * Returns one token per call. It starts a token in the stream, runs the automaton for
    * curLexState, backs up to the end of the best match, builds the token, applies
    * TokenLexicalActions and then the jjnewLexState entry. If input ends before a token starts, it
    * returns kind 0; if no kind matched, it throws TokenMgrError.
    */
   public Token getNextToken() {
      Token matchedToken;
      int curPos = 0;

      try {
         // An IOException here means the input ended before a new token began.
         curChar = input_stream.BeginToken();
      }
      catch (IOException e) {
         // Kind 0 marks end of input, and its image comes from jjstrLiteralImages.
         jjmatchedKind = 0;
         matchedToken = jjFillToken();
         return matchedToken;
      }
      // Clears the per-token builder so TokenLexicalActions appends only this token's text.
      image = jjimage;
      image.setLength(0);
      jjimageLen = 0;
      // Each case resets the match record before scanning, and the state number picks the
      // automaton; for example, 3 (READ_INT_2) runs jjMoveNfa_3.
      switch (curLexState) {
         case 0:
            jjmatchedKind = 0x7fffffff;
            jjmatchedPos = 0;
            curPos = jjMoveStringLiteralDfa0_0();
            break;
         case 1:
            jjmatchedKind = 0x7fffffff;
            jjmatchedPos = 0;
            curPos = jjMoveStringLiteralDfa0_1();
            break;
         case 2:
            jjmatchedKind = 0x7fffffff;
            jjmatchedPos = 0;
            curPos = jjMoveStringLiteralDfa0_2();
            break;
         case 3:
            jjmatchedKind = 0x7fffffff;
            jjmatchedPos = 0;
            curPos = jjMoveStringLiteralDfa0_3();
            break;
         case 4:
            jjmatchedKind = 0x7fffffff;
            jjmatchedPos = 0;
            curPos = jjMoveStringLiteralDfa0_4();
            break;
         case 5:
            jjmatchedKind = 0x7fffffff;
            jjmatchedPos = 0;
            curPos = jjMoveStringLiteralDfa0_5();
            break;
         case 6:
            jjmatchedKind = 0x7fffffff;
            jjmatchedPos = 0;
            curPos = jjMoveStringLiteralDfa0_6();
            break;
      }
      // If the marker is still set, nothing matched. For example, in READ_RECORD the input 0, 6,
      // 0, 3 reaches state 3, which needs 2, so no kind is stored and the else branch throws.
      if (jjmatchedKind != 0x7fffffff) {
         // Returns chars read past the match. In these automata each match ends at the last char
         // read; for a header, curPos is 4 and jjmatchedPos is 3, so 3 + 1 < 4 is false and
         // nothing is backed up.
         if (jjmatchedPos + 1 < curPos) input_stream.backup(curPos - jjmatchedPos - 1);
         matchedToken = jjFillToken();
         // The action runs before the state change below. A header therefore sets length before
         // the scanner enters its data state, and a data action's SwitchTo(1) stands because data
         // kinds map to -1.
         TokenLexicalActions(matchedToken);
         if (jjnewLexState[jjmatchedKind] != -1) curLexState = jjnewLexState[jjmatchedKind];
         return matchedToken;
      }
      else {
         // The reported error position starts at the end of the chars scanned.
         int error_line = input_stream.getEndLine();
         int error_column = input_stream.getEndColumn();
         String error_after = null;
         boolean EOFSeen = false;
         try {
            // Reads one char ahead to learn whether the failure came at end of input; backup(1)
            // undoes that read.
            input_stream.readChar();
            input_stream.backup(1);
         }
         catch (IOException ex) {
            EOFSeen = true;
            // At end of input, the error text is the scanned chars, or empty when at most one char
            // was read.
            error_after = curPos <= 1 ? "" : input_stream.GetImage();
            // Moves the reported position past curChar; a line break moves it to column 0 of the
            // next line.
            if (curChar == '\n' || curChar == '\r') {
               ++error_line;
               error_column = 0;
            }
            else ++error_column;
         }
         // Not at end of input: one more backup drops the offending char, so error_after holds
         // only the text before it.
         if (!EOFSeen) {
            input_stream.backup(1);
            error_after = curPos <= 1 ? "" : input_stream.GetImage();
         }
         // Passes whether input ended, the lexical state, the position, the preceding text and the
         // offending char, with error code 0 instead of the 2 used by SwitchTo.
         throw new TokenMgrError(EOFSeen, curLexState, error_line, error_column, error_after, curChar, 0);
      }
   }

   /**
    * Applies each kind's side effects after a match: header kinds set length and data kinds use it
    * up. Every case first appends the matched text to image through GetSuffix and records
    * lengthOfMatch. Kinds without a case (0, 64, 67–70, 72–76) change nothing here.
    */
   void TokenLexicalActions(final Token matchedToken) {
      switch (jjmatchedKind) {
         case 60:
            // Each fixed count in this method equals 256 times the header's first char plus its
            // second, minus 4. For example, 0, 6 gives 2, 0, 28 gives 24, 0, 20 gives 16 and 0, 12
            // gives 8.
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            length = 2;
            break;
         case 61:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // Kind 61's 24 is used up by twelve two-char tokens in READ_INT_2.
            length = 24;
            break;
         case 62:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // Headers whose first two chars are free take their count from setLength instead of a
            // constant.
            setLength(matchedToken);
            break;
         case 63:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // Kind 63 leads to READ_REAL_8, where 16 means two eight-char tokens.
            length = 16;
            break;
         case 65:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // Kind 65 (0, 28, 5, 2) also sets 24 for READ_INT_2.
            length = 24;
            break;
         case 66:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // Kind 66 enters READ_ASCII_STRING, so the count from setLength is used one char per
            // token.
            setLength(matchedToken);
            break;
         case 71:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            setLength(matchedToken);
            break;
         case 77:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // Kind 77 enters READ_INT_4, so its count from setLength is used four chars per token
            // and reaches zero only if it is a multiple of 4.
            setLength(matchedToken);
            break;
         case 78:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // Kind 78 sets 2 for READ_BIT_ARRAY: one kind-95 token.
            length = 2;
            break;
         case 79:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // Kind 79 sets 4 for READ_INT_4: one kind-97 token.
            length = 4;
            break;
         case 80:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // Kinds 80–86 each set 2, and their next state comes from jjnewLexState (READ_INT_2 or
            // READ_BIT_ARRAY), so one two-char token follows.
            length = 2;
            break;
         case 81:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            length = 2;
            break;
         case 82:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            length = 2;
            break;
         case 83:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            length = 2;
            break;
         case 84:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            length = 2;
            break;
         case 85:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            length = 2;
            break;
         case 86:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            length = 2;
            break;
         case 87:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // Kinds 87–89 set 4 and enter READ_INT_4, so one kind-97 token follows.
            length = 4;
            break;
         case 88:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            length = 4;
            break;
         case 89:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            length = 4;
            break;
         case 90:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // Kind 90 gets its count from setLength and enters READ_ASCII_STRING.
            setLength(matchedToken);
            break;
         case 91:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            length = 2;
            break;
         case 92:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // Kinds 92 and 93 set 8 for READ_REAL_8: one kind-98 token.
            length = 8;
            break;
         case 93:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            length = 8;
            break;
         case 94:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // Kind 94 sets 4 but enters READ_INT_2, so two kind-96 tokens follow.
            length = 4;
            break;
         // Data tokens: count down the remaining bytes, back to READ_RECORD once the record is consumed.
         case 95:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // A bit-array item is two chars, so the count drops by 2.
            length -= 2;
            // Only an exact zero returns to READ_RECORD. For example, length 4 goes to 2 and then
            // 0 over two tokens.
            if (length == 0) SwitchTo(1);
            break;
         case 96:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // A READ_INT_2 item is two chars; kind 61's 24 reaches zero after twelve tokens.
            length -= 2;
            if (length == 0) SwitchTo(1);
            break;
         case 97:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // A READ_INT_4 item is four chars; kind 79's 4 reaches zero after one token.
            length -= 4;
            if (length == 0) SwitchTo(1);
            break;
         case 98:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // A READ_REAL_8 item is eight chars; kind 63's 16 reaches zero after two tokens.
            length -= 8;
            if (length == 0) SwitchTo(1);
            break;
         case 99:
            image.append(input_stream.GetSuffix(jjimageLen + (lengthOfMatch = jjmatchedPos + 1)));
            // A READ_ASCII_STRING item is one char, so a count of 6 from setLength takes six
            // tokens.
            --length;
            if (length == 0) SwitchTo(1);
            break;
         default:
            break;
      }
   }

   /**
    * Adds a state to the next set at most once per round. A matching stamp in jjrounds means it
    * was already added for this char.
    */
   private void jjCheckNAdd(final int state) {
      if (jjrounds[state] != jjround) {
         jjstateSet[jjnewStateCnt++] = state;
         jjrounds[state] = jjround;
      }
   }

   /**
    * Appends jjnextStates from start to end inclusive. Because the test uses post-increment, equal
    * start and end still add one entry; (0, 4) adds five and (5, 34) adds thirty.
    */
   private void jjAddStates(int start, final int end) {
      do {
         jjstateSet[jjnewStateCnt++] = jjnextStates[start];
      }
      while (start++ != end);
   }

   /**
    * Adds two states, each kept free of duplicates through jjCheckNAdd.
    */
   private void jjCheckNAddTwoStates(final int state1, final int state2) {
      jjCheckNAdd(state1);
      jjCheckNAdd(state2);
   }
}
