package com.lansabex.tools.mc.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansabex.tools.mc.main.Generators;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneralFunctionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir(String name) {
        return new File(tmp.getRoot(), name);
    }

    private String run(String ftl, String... args) throws IOException {
        // All runs share the compiler folder, so templates written there are found by relative
        // name.
        return Generators.run(dir("compiler"), "[#ftl]\n" + ftl, args);
    }

    private void write(String name, String text) throws IOException {
        Generators.write(dir(name), text);
    }

    private String read(String name) throws IOException {
        return FileUtils.getFileContent(dir(name));
    }

    @Test
    public void numbersAndText() throws Exception {
        String log = run("[#assign void = Info('N %s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s', Abs(-3.5), Bin(5, 8), Hex(255, 16),"
                + " Ceil(2.1), Floor(2.9), RoundFloat(2.37, 0.1), RoundInt(17, 5), Log2(1024), Max(1, 7, 3), Power(3, 4),"
                + " Even(3, 'e', 'o'), ToNumber('x', 7), IsNumber('a'))/]"
                + "[#assign void = Info('C %s|%s|%s|%s', Case(2, 1, 'one', 2, 'two', 'def'), Case(5, 1, 'one', 'def'),"
                + " Range(5, 0, 3, 'low', 9, 4, 'high', 'none'), Range(50, 0, 3, 'low', 'none'))/]"
                + "[#assign void = Info('T [%s] [%s]', Format('%05d|%.2f', 42?int, 3.14159), Join('-', ['a', 'b'], 3))/]");

        // Widths count bits: Bin(5, 8) is 00000101 and Hex(255, 16) is four hex digits.
        // RoundInt(17, 5) rounds up to 20, Even(3, ...) picks the odd value, and ToNumber('x', 7)
        // falls back to 7.
        assertTrue(log, log.contains("N 3.5|00000101|00ff|3|2|2.40|20|10.0|7|81|o|7|false\n"));
        // Case(5, ...) has no match and takes the default. Range(5, 9, 4, ...) matches with its
        // bounds given high first.
        assertTrue(log, log.contains("C two|def|high|none\n"));
        // Join pads each part to width 3: "  a-  b".
        assertTrue(log, log.contains("T [00042|3.14] [  a-  b]\n"));
        assertTrue(log, log.contains("Program finished without errors"));
    }

    @Test
    public void collections() throws Exception {
        String log = run("[#assign s = NewSequence()/][#assign void = SequenceSet(s, 2, 'c')/]"
                + "[#assign void = SequenceSet(s, 0, 'a')/][#assign void = SequenceAdd(s, 1, 'b')/]"
                + "[#assign h = NewHash()/][#assign void = HashPut(h, 'k', 5)/]"
                + "[#assign l = [1]/][#assign void = Push(l, 2)/][#assign void = SequenceAppend(l, 3)/]"
                + "[#assign c = ListConcat(l, Sequence(9, 5, 2))/]"
                + "[#assign void = Info('S %s %s%s%s%s', s?size, s[0], s[1], s[2]!'-', s[3])/]"
                + "[#assign void = Info('H %s %s %s', HashGet(h, 'k'), HashContainsKey(h, 'z'), IsHash({}))/]"
                + "[#assign void = Info('L %s %s %s', Join(',', c), IsArray(c), ToArray(c)?size)/]"
                + "[#assign void = Info('I %s %s', InstanceOf(c, 'java.util.List'), IsException(InstanceOf(c, 'no.Such')))/]");

        // SequenceSet at 2 on an empty sequence leaves 0 and 1 empty. SequenceAdd at 1 then
        // inserts, giving a, b, empty, c.
        assertTrue(log, log.contains("S 4 ab-c\n"));
        assertTrue(log, log.contains("H 5 false true\n"));
        // Sequence(9, 5, 2) counts down: 9, 7, 5.
        assertTrue(log, log.contains("L 1,2,3,9,7,5 true 6\n"));
        // An unknown class name yields an exception value, not a failed run.
        assertTrue(log, log.contains("I true true\n"));
    }

    @Test
    public void intArgumentsTakeOptionsAndSizes() throws Exception {
        String log = run("[#assign t = GetOptions({'words=i': '$WORDS'})/][#assign s = NewSequence()/]"
                + "[#assign void = SequenceAdd(s, s?size, 'x')/]"
                + "[#assign void = Info('R %s %s %s', RoundInt(WORDS, 48), RoundInt([1, 2, 3]?size, 2), s?size)/]",
                "-words", "1000");

        // 1000 rounds up to 21 × 48 = 1008, and a ?size of 3 rounds up to 4.
        assertTrue(log, log.contains("R 1008 4 1\n"));
    }

    @Test
    public void filesAndExecute() throws Exception {
        String log = run("[#assign o = '" + dir("out") + "'/]"
                + "[#assign void = WriteTextFile(o + '/a.txt', 'alpha\\n')/][#assign void = WriteTextFile(o + '/b.txt', 'beta\\n')/]"
                + "[#assign void = Info('copied %s', Success(Copy(o + '/a.txt', o + '/c.txt')))/]"
                + "[#assign void = Cat(o + '/cat.txt', o + '/b.txt', o + '/c.txt')/]"
                + "[#assign void = Info('read %s', Join('|', ReadTextFile(o + '/cat.txt')))/]"
                + "[#assign void = Mkdir(o + '/d')/][#assign void = Remove(o + '/a.txt', o + '/d')/]"
                + "[#assign void = Execute('sh', ['-c', 'ls; echo bad >&2'], o)/]");

        // Cat writes its sources in the order given: b, then the copy of a.
        assertEquals("beta\nalpha\n", read("out/cat.txt"));
        assertTrue(log, log.contains("copied true\n") && log.contains("read beta|alpha\n"));
        assertFalse(dir("out/a.txt").exists() || dir("out/d").exists());
        // Standard output is logged as INFO and standard error as ERROR, and the error line counts
        // toward the summary.
        assertTrue(log, log.contains("INFO  cat.txt\n") && log.contains("ERROR bad\n"));
        assertTrue(log, log.contains("Program finished with 1 error"));
    }

    @Test
    public void templatesAndOptions() throws Exception {
        write("compiler/page.ftl", "[#ftl]${name} ${n}[#list items as i] ${i}[/#list]\n");
        String ftl = "[#assign t = GetOptions({'name=s': '$NAME', 'n=i': '$N', 'f=f': '$F', 'v!': '$V', 'q!': '$Q'})/]"
                + "[#if !Success(t)][#assign void = Error(t)/][@Exit/][/#if]"
                + "[#assign void = ProcessTemplateFile('page.ftl', '" + dir("out/page.txt") + "',"
                + " {'name': NAME, 'n': N + 1, 'items': [F * 2, V?c, Q?c]})/]";

        String log = run(ftl, "-name", "ram", "-n", "4", "-f", "1.25", "-v");
        // N + 1 = 5 and F * 2 = 2.5. The given flag -v is true and the absent -q is false.
        assertEquals("ram 5 2.5 true false\n", read("out/page.txt"));
        assertTrue(log, log.contains("Program finished without errors"));

        log = run(ftl, "-name", "ram", "-n", "4", "-f", "x");
        // A bad value makes GetOptions fail; the template logs it and exits.
        assertTrue(log, log.contains("ERROR Value \"x\" invalid for option f (real number expected)"));
        assertTrue(log, log.contains("Program finished with 1 error"));
    }

    @Test
    public void exitEndsTheRunQuietly() throws Exception {
        String log = run("[#assign void = Info('before')/][@Exit/][#assign void = Info('after')/]");

        assertTrue(log, log.contains("before") && !log.contains("after"));
        assertFalse(log, log.contains("ERROR"));
        assertTrue(log, log.contains("Program finished without errors"));
    }

    @Test
    public void setLogFileWritesTheWholeLog() throws Exception {
        run("[#assign void = Info('before')/][#assign void = SetLogFile('" + dir("run.log") + "')/]"
                + "[#assign void = Warn('after')/]");

        String log = read("run.log");
        assertTrue(log, log.contains("Program arguments"));
        // Lines logged before SetLogFile are in the file too.
        assertTrue(log, log.contains("INFO  before\nWARN  after\n"));
        assertTrue(log, log.contains("Program finished with 1 warning"));
    }

    @Test
    public void genBistWritesSelectedFilesRenamedByTheMapping() throws Exception {
        write("compiler/bist/vars.ftl", "[#ftl][#assign bist_name = 'mbist_' + NAME/][#assign memory_name = NAME/]"
                + "[#assign wrapper_name = NAME + '_wrap'/][#assign words = 64/]");
        write("compiler/bist/tpl/rtl/bist_name.v.tp", "module ${bist_name}; // ${memory_name} ${words}\n");
        write("compiler/bist/tpl/rtl/wrapper.v.tp", "module ${wrapper_name};\n");
        write("compiler/bist/tpl/rtl/rom.v.tp", "// rom\n");
        write("compiler/bist/tpl/run.tp", "echo ${bist_name}\n");
        dir("compiler/bist/tpl/run.tp").setExecutable(true);
        write("compiler/bist/mapping.xml", "<BIST><DIRECTORY_MAPPING><MAPPING tplDir='rtl' outDir='rtl'/>"
                + "<MAPPING tplDir='.' outDir='sim'/></DIRECTORY_MAPPING><FILE_MAPPING><VIEW tplDir='rtl'>"
                + "<SELECT tplFile='wrapper.v.tp' outFile='wrapper_name.v' condition='${WRAP?c}'/>"
                + "<SELECT tplFile='rom.v.tp' outFile='rom.v' condition='[#if ROM]yes[#else]no[/#if]'/>"
                + "</VIEW><VIEW tplDir='.'><SELECT tplFile='run.tp' outFile='run_bist_name.sh'/></VIEW></FILE_MAPPING></BIST>");
        dir("out/rtl").mkdirs();
        dir("out/sim").mkdirs();

        String log = run("[#assign t = GetOptions({'name=s': '$NAME', 'wrap!': '$WRAP', 'rom!': '$ROM'})/]"
                + "[#assign void = GenBist('bist/vars.ftl', BASE_DIR + '/bist/mapping.xml', 'bist/tpl', '" + dir("out") + "')/]",
                "-name", "sram", "-wrap");

        assertTrue(log, log.contains("Program finished without errors"));
        // "bist_name" in a file name is replaced by that variable's value, and ".tp" is dropped.
        assertEquals("module mbist_sram; // sram 64\n", read("out/rtl/mbist_sram.v"));
        assertEquals("module sram_wrap;\n", read("out/rtl/sram_wrap.v"));
        // The wrapper condition renders "true" with -wrap. The rom one renders "no" without -rom,
        // so rom.v is not written.
        assertEquals(2, dir("out/rtl").list().length);
        assertEquals("echo mbist_sram\n", read("out/sim/run_mbist_sram.sh"));
        // The template's executable bit carries over.
        assertTrue(dir("out/sim/run_mbist_sram.sh").canExecute());
    }

    @Test(timeout = 60000)
    public void executeReadsTheErrorStreamWhileTheCommandWrites() throws Exception {
        // 70000 chars go to standard error, more than a pipe buffer commonly holds. Unless that
        // stream is drained while the command runs, the command blocks and the timeout fails the
        // test.
        String log = run("[#assign void = Execute('sh', ['-c', 'printf \"%070000d\\\\n\" 0 >&2; echo done'], '"
                + tmp.getRoot() + "')/]");

        assertTrue(log, log.contains("INFO  done\n") && log.contains("ERROR 0000000000"));
    }

    @Test
    public void genBistConditionsSeeTheVariablesOfTheVariableFile() throws Exception {
        write("compiler/bist/vars.ftl", "[#ftl][#assign bist_name = 'b'/][#assign memory_name = 'm'/]"
                + "[#assign wrapper_name = 'w'/][#assign words = 64/]");
        write("compiler/bist/tpl/big.tp", "big\n");
        write("compiler/bist/tpl/small.tp", "small\n");
        write("compiler/bist/mapping.xml", "<BIST><DIRECTORY_MAPPING><MAPPING tplDir='.' outDir='.'/></DIRECTORY_MAPPING>"
                + "<FILE_MAPPING><VIEW tplDir='.'><SELECT tplFile='big.tp' outFile='big.v' condition='${(words gt 32)?c}'/>"
                + "<SELECT tplFile='small.tp' outFile='small.v' condition='${(words lte 32)?c}'/></VIEW></FILE_MAPPING></BIST>");
        dir("out").mkdirs();

        String log = run("[#assign void = GenBist('bist/vars.ftl', BASE_DIR + '/bist/mapping.xml', 'bist/tpl', '"
                + dir("out") + "')/]");

        assertTrue(log, log.contains("Program finished without errors"));
        // words is 64 in the variable file, so only the big condition holds.
        assertEquals("big\n", read("out/big.v"));
        assertEquals(1, dir("out").list().length);
    }
}
