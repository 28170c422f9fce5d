/*
 * Exercises ROM code creation and output by printing the results for inspection. No test asserts
 * anything, so a test passes unless an exception is thrown. Codes are built directly or with
 * random content and dumped to standard output through RomCodeUtils print methods. Several random
 * codes are written to files as their toString text. The last two tests load codes from files
 * through RomCodeFactory and print them word by word.
 */
package com.lansabex.tools.mc.rom.code;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.RomCodeFactory;
import com.lansabex.tools.mc.rom3.code.RomCodeUtils;
import com.lansabex.tools.mc.rom3.code.Word;
import com.lansabex.tools.mc.rom3.exception.InvalidRomCodeFormatException;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.junit.Test;

public class RomCodeUtilsTest {

    @Test
    public void testWritePhysicalBitmapRomCodeStringBig() throws IOException {
        RomCode rc = new RomCode(1024, 256);
        // This PrintWriter has no autoflush, so its output stays buffered until flush. Flushing
        // before the separator println keeps the dump ahead of the separator line on the console.
        PrintWriter out = new PrintWriter(System.out);
        RomCodeUtils.printWithReverseLineNumber(rc, out);
        out.flush();
        System.out.println("--------------------" + "1024x256" + "--------------------------");
    }

    @Test
    public void testRandomRomCode() throws IOException {
        RomCode rc = RomCodeUtils.createRandomRomCode(1024, 256);
        PrintWriter out = new PrintWriter(System.out);
        RomCodeUtils.printWithReverseLineNumber(rc, out);
        out.flush();
        System.out.println("--------------------" + "RANDOM ROM CODE" + "--------------------------");
    }

    @Test
    public void testWritePhysicalBitmapRomCodeString() throws IOException {
        RomCode rc = new RomCode(32, 16);
        PrintWriter out = new PrintWriter(System.out);
        RomCodeUtils.printWithReverseLineNumber(rc, out);
        out.flush();
        System.out.println("--------------------" + "32x16" + "--------------------------");
    }

    @Test
    public void testToString() throws IOException {
        // This test and testWriteLogicalBitmapRomCodeString pass Bit.ONE as a third constructor
        // argument and print with printWithLineNumber instead of the reversed form.
        RomCode rc = new RomCode(32, 16, Bit.ONE);
        PrintWriter out = new PrintWriter(System.out);
        RomCodeUtils.printWithLineNumber(rc, out);
        out.flush();
        System.out.println("----------------------------------------------");
    }

    @Test
    public void testWriteLogicalBitmapRomCodeString() throws IOException {
        RomCode rc = new RomCode(32, 16, Bit.ONE);
        PrintWriter out = new PrintWriter(System.out);
        RomCodeUtils.printWithLineNumber(rc, out);
        out.flush();
        System.out.println("----------------------------------------------");
    }

    @Test
    public void testCreateRandomRomCode() throws IOException {
        // Prints the code through its toString, the same text the file-writing tests below store.
        RomCode rc = RomCodeUtils.createRandomRomCode(64, 2);
        System.out.println("--------------------" + "ROM CODE RANDOM" + "--------------------------");
        System.out.println(rc);
    }

    @Test
    public void testCreateRandomRomCode2() throws IOException {
        RomCode rc = RomCodeUtils.createRandomRomCode(8192, 128);
        // FileWriter creates the file or overwrites an existing one, and its parent directory must
        // already exist. close flushes the whole toString text to disk.
        FileWriter fw = new FileWriter("/sim/mc/usr/jdoe/test/compilers/db2vs110am4/code/8192x128.code");
        System.out.println("--------------------" + "ROM CODE RANDOM" + "--------------------------");
        fw.write(rc.toString());
        fw.close();
    }
    
    @Test
    public void testCreateRandomRomCode3() throws IOException {
        RomCode rc = RomCodeUtils.createRandomRomCode(16384, 64);
        FileWriter fw = new FileWriter("/sim/mc/usr/jdoe/test/compilers/db2vs110am4/code/16384x64.code");
        System.out.println("--------------------" + "ROM CODE RANDOM" + "--------------------------");
        fw.write(rc.toString());
        fw.close();
    }

    @Test
    public void testCreateRandomRomCode4() throws IOException {
        RomCode rc = RomCodeUtils.createRandomRomCode(32768, 32);
        FileWriter fw = new FileWriter("/sim/mc/usr/jdoe/test/compilers/db2vs110am4/code/32768x32.code");
        System.out.println("--------------------" + "ROM CODE RANDOM" + "--------------------------");
        fw.write(rc.toString());
        fw.close();
    }
    
    @Test
        public void testCreateRandomRomCode5() throws IOException {
            RomCode rc = RomCodeUtils.createRandomRomCode(16384, 32);
            FileWriter fw = new FileWriter("/sim/mc/usr/jdoe/test/compilers/db2vs110am4/code/16384x32.code");
            System.out.println("--------------------" + "ROM CODE RANDOM" + "--------------------------");
            fw.write(rc.toString());
            fw.close();
        }

    @Test
    public void testPrintRomCode1() throws IOException, InvalidRomCodeFormatException {
        // The two numbers given here must match the file's contents for the loops below. The outer
        // loop fetches each of the 64 words with get(r), and the inner loop prints its 8 positions
        // separated by spaces, one word per line.
        RomCode rc = RomCodeFactory.getRomCode("/users/jdoe/Diagonal1Right_64x8x8_logical.romcode", 64, 8, null);
        for (int r = 0; r < 64; r++) {
            Word rowSet = rc.get(r);
            for (int c = 0; c < 8; c++) {
                System.out.print(rowSet.get(c) + " ");
            }
            System.out.println();
        }
    }

    @Test
    public void testPrintRomCode2() throws IOException, InvalidRomCodeFormatException {
        // The physical file is read with the dimensions swapped, 8 words of 64 positions each, so
        // the loops print 8 lines of 64 values.
        RomCode rc = RomCodeFactory.getRomCode("/users/jdoe/Diagonal1Right_64x8x8_physical.romcode", 8, 64, null);
        for (int r = 0; r < 8; r++) {
            Word rowSet = rc.get(r);
            for (int c = 0; c < 64; c++) {
                System.out.print(rowSet.get(c) + " ");
            }
            System.out.println();
        }
    }
}
