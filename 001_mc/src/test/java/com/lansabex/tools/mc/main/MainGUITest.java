package com.lansabex.tools.mc.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansabex.tools.mc.logger.LogAppender;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the desktop compiler as the README does and drives the demo tab
 * through its widgets. Needs an X display (.ci/run builds under Xvfb).
 */
public class MainGUITest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Display display;
    private Composite tab;
    private final List<String> seen = new ArrayList<String>();

    @Test
    public void executeWritesResultLogHistoryAndReportsMissingOption() throws Exception {
        // Skips rather than fails where there is no X display, since Display.getDefault needs one.
        Assume.assumeTrue("needs an X display", System.getenv("DISPLAY") != null);
        // Pairs of a property name and a file under ../example; mc.root.path gets the example
        // folder itself.
        String[] props = { "log4j.properties.file", "log4j.properties", "compiler.properties.file",
                "compiler.properties", "mc.root.path", "", "about.information.file", "about.txt",
                "mcgui.configuration.file", "mainwindow.xml", "about.configuration.file", "about.xml",
                "logo.file", "logo.png" };
        // Steps by two over the name and value pairs, so the array must have an even length.
        for (int i = 0; i < props.length; i += 2) {
            System.setProperty(props[i], "../example/" + props[i + 1]);
        }
        File styled = new File(tmp.getRoot(), "styled");
        // Copies the demo templates with edits: the timing entry gains a code option from $CODE,
        // and the log becomes a StyledText after a ROM code field passed as -code. These files
        // build the second tab.
        for (String name : new String[] { "compiler_info_gui.ftl", "generator.ftl", "mcgui.xml", "variable.ftl" }) {
            Generators.write(new File(styled, name), FileUtils.getFileContent(new File("../example/demo", name))
                    .replace("\"timing!\"", "\"code=i\": \"$CODE\", \"timing!\"").replace("</text>", "</styledtext>")
                    .replace("<text id=\"logText\"", "<cotextarea id=\"romCodeText\" option=\"-code\"/><styledtext id=\"logStyledText\""));
        }
        // Set after the loop so it replaces the example compiler.properties with a copy that also
        // names the generator and the styled folder.
        System.setProperty("compiler.properties.file", Generators.write(new File(tmp.getRoot(), "compiler.properties"),
                FileUtils.getFileContent(new File("../example/compiler.properties"))
                + "compiler.generator.file=generator.ftl\nstyled=" + styled.getPath() + "\n").getPath());
        // setProperty returns the old value, put back after main; until then the history is
        // written under the temporary folder.
        String home = System.setProperty("user.home", tmp.getRoot().getPath());
        final File out = new File(tmp.getRoot(), "out");
        final File bad = new File(tmp.getRoot(), "bad");
        display = Display.getDefault();
        // Queued before MainGUI.main, so it runs once main dispatches events and the program's
        // shell exists.
        display.asyncExec(new Runnable() {
            public void run() {
                final Shell shell = display.getShells()[0];
                // Closes the shell after 60 s so a stuck run ends main; the count of entries then
                // fails.
                display.timerExec(60000, new Runnable() {
                    public void run() {
                        shell.dispose();
                    }
                });
                tab = (Composite) find(shell, TabFolder.class, null).getItem(0).getControl();
                setText("outdirText", out.getPath());
                setText("WORD", "128");
                setText("BIT", "16");
                // Each step runs only after the run before it has ended, all on the UI thread.
                execute(new Runnable() {
                    public void run() {
                        Table table = find(shell, Table.class, null);
                        seen.add(table.getColumnCount() + " " + table.getItem(0).getText(0));
                        keepHistory(shell);
                        // With 5000 words the run is expected to miss its words argument and end
                        // with one error without creating bad.
                        setText("WORD", "5000");
                        setText("outdirText", bad.getPath());
                        execute(new Runnable() {
                            public void run() {
                                keepHistory(shell);
                                runStyledTabSaveAndLoad(shell, out);
                            }
                        });
                    }
                });
            }
        });
        // Returns only when the shell is disposed; the runnables above drive the whole test.
        MainGUI.main(new String[] { "-license", "27000@localhost" });
        // Puts the log back on the console for whatever runs next in this JVM.
        Logger.setPrimaryLogAppender(LogAppender.CONSOLE);
        System.setProperty("user.home", home);

        // Entries in order: log of run 1, table, history, log of run 2, history, log of the styled
        // run, and WORD after loading. Any Error dialog would add one more.
        assertEquals(String.valueOf(seen), 7, seen.size());
        assertTrue(seen.get(0), seen.get(0).contains("Program finished without errors"));
        String result = FileUtils.getFileContent(new File(out, "demo_128x16/demo_128x16.txt"));
        // 128 words of 16 bits give 2048 bits.
        assertTrue(result, result.contains("capacity 2048 bits") && result.contains("released 12/10/2026"));
        assertEquals("4 access time (ns)", seen.get(1));
        assertEquals("demo_128x16", seen.get(2));
        String history = FileUtils.getFileContent(new File(tmp.getRoot(), ".sdsmc/.sdsmc.history.28"));
        assertTrue(history, history.startsWith("demo_128x16%"));

        assertTrue(seen.get(3), seen.get(3).contains("Missing argument for option: words"));
        assertTrue(seen.get(3), seen.get(3).contains("Program finished with 1 error"));
        assertEquals("demo_128x16", seen.get(4));
        // The failed run must leave its output folder uncreated.
        assertFalse(bad.exists());

        assertTrue(seen.get(5), seen.get(5).contains("-code 7") && seen.get(5).contains("Program finished without errors"));
        assertEquals("256", seen.get(6));
    }

    /** On the StyledText tab: Execute with the ROM code 7, then save with it empty, change the words and load. */
    private void runStyledTabSaveAndLoad(final Shell shell, File out) {
        TabFolder folder = find(shell, TabFolder.class, null);
        // Switches tab as well, so setText, find and execute work on the styled tab.
        folder.setSelection(1);
        tab = (Composite) folder.getItem(1).getControl();
        setText("outdirText", out.getPath());
        setText("WORD", "256");
        setText("romCodeText", "7");
        execute(new Runnable() {
            public void run() {
                setText("romCodeText", "");
                // Started before the menu items are pressed, because each opens a modal file
                // chooser and the press returns only after the timer has answered it.
                answerDialogs(new File(tmp.getRoot(), "demo_256x4.cfg"));
                shell.getMenuBar().getItem(0).getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
                // Changed between save and load, so reading 256 back proves the load restored the
                // saved words.
                setText("WORD", "512");
                shell.getMenuBar().getItem(0).getMenu().getItem(1).notifyListeners(SWT.Selection, new Event());
                seen.add(find(tab, Combo.class, "WORD").getText());
                // Disposing the shell ends MainGUI.main.
                shell.dispose();
            }
        });
    }

    /** Answers the GTK dialogs (a file chooser with cfg) and keeps then closes the program's error dialogs. */
    private void answerDialogs(final File cfg) {
        // Reschedules itself every 300 ms for the rest of the run, since the save and the load
        // chooser open at different times.
        display.timerExec(300, new Runnable() {
            // The chooser that already got the URI; on its next tick it is accepted instead, so
            // each chooser is accepted one tick after its file is set.
            long chooser;

            public void run() {
                // The GTK toplevels are walked because the file choosers are native dialogs, not
                // SWT shells.
                for (long l = GTK.gtk_window_list_toplevels(); l != 0; l = OS.g_list_next(l)) {
                    long w = OS.g_list_data(l);
                    String type = Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(w), false);
                    if (!GTK.gtk_widget_get_visible(w)) {
                        continue;
                    } else if (type.equals("GtkFileChooserDialog") && chooser != w) {
                        GTK3.gtk_file_chooser_set_uri(w, Converter.javaStringToCString("file://" + cfg.getPath()));
                        chooser = w;
                    } else if (type.endsWith("Dialog")) {
                        OS.g_signal_emit_by_name(w, Converter.javaStringToCString("response"), -3);
                        chooser = 0;
                    }
                }
                // Error dialogs are SWT shells; their message goes into seen, where the test
                // counts it.
                for (Shell s : display.getShells()) {
                    if ("Error".equals(s.getText())) {
                        seen.add(find(s, Text.class, null).getText());
                        s.dispose();
                    }
                }
                display.timerExec(300, this);
            }
        });
    }

    private void keepHistory(Shell shell) {
        // The items under the first top item of the first Tree, the history entries.
        for (TreeItem item : find(shell, Tree.class, null).getItem(0).getItems()) {
            seen.add(item.getText());
        }
    }

    private void setText(String data, String text) {
        // Anything that is not a Combo is cast to Text; a key that finds nothing leaves null and
        // throws on setText.
        Control control = find(tab, Control.class, data);
        if (control instanceof Combo) {
            ((Combo) control).setText(text);
        } else {
            ((Text) control).setText(text);
        }
    }

    /** Presses Execute, waits until the run is over, keeps the log and the history, then runs next. */
    private void execute(final Runnable next) {
        final Button button = find(tab, Button.class, "Execute");
        final Control log = find(tab, Control.class, "log");
        button.notifyListeners(SWT.Selection, new Event());
        display.timerExec(100, new Runnable() {
            public void run() {
                // Polls every 100 ms until the button is enabled again, which is taken as the end
                // of the run.
                if (!button.getEnabled()) {
                    display.timerExec(100, this);
                    return;
                }
                // The demo tab logs to a Text, the styled tab to a StyledText.
                seen.add(log instanceof Text ? ((Text) log).getText() : ((StyledText) log).getText());
                next.run();
            }
        });
    }

    /** The first control of the type under parent whose data, or button text, is key (any if null; "log": the log text). */
    private static <T> T find(Composite parent, Class<T> type, String key) {
        for (Control c : parent.getChildren()) {
            // Text.class is compared exactly so subclasses of Text are not taken as the log.
            boolean match = key == null || key.equals(c.getData())
                    || c instanceof Button && key.equals(((Button) c).getText())
                    || key.equals("log") && (c instanceof StyledText
                            || c.getClass() == Text.class && (c.getStyle() & SWT.MULTI) != 0);
            if (type.isInstance(c) && match) {
                return type.cast(c);
            }
            // Depth first: a child is tested before its own children, and a non-matching Composite
            // is still searched.
            if (c instanceof Composite) {
                T found = find((Composite) c, type, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
