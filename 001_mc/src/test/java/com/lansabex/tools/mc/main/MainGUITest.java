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
        Assume.assumeTrue("needs an X display", System.getenv("DISPLAY") != null);
        String[] props = { "log4j.properties.file", "log4j.properties", "compiler.properties.file",
                "compiler.properties", "mc.root.path", "", "about.information.file", "about.txt",
                "mcgui.configuration.file", "mainwindow.xml", "about.configuration.file", "about.xml",
                "logo.file", "logo.png" };
        for (int i = 0; i < props.length; i += 2) {
            System.setProperty(props[i], "../example/" + props[i + 1]);
        }
        String home = System.setProperty("user.home", tmp.getRoot().getPath());
        final File out = new File(tmp.getRoot(), "out");
        final File bad = new File(tmp.getRoot(), "bad");
        display = Display.getDefault();
        display.asyncExec(new Runnable() {
            public void run() {
                final Shell shell = display.getShells()[0];
                display.timerExec(60000, new Runnable() {
                    public void run() {
                        shell.dispose();
                    }
                });
                tab = (Composite) find(shell, TabFolder.class, null).getItem(0).getControl();
                setText("outdirText", out.getPath());
                setText("WORD", "128");
                setText("BIT", "16");
                execute(new Runnable() {
                    public void run() {
                        Table table = find(shell, Table.class, null);
                        seen.add(table.getColumnCount() + " " + table.getItem(0).getText(0));
                        keepHistory(shell);
                        setText("WORD", "5000");
                        setText("outdirText", bad.getPath());
                        execute(new Runnable() {
                            public void run() {
                                keepHistory(shell);
                                shell.dispose();
                            }
                        });
                    }
                });
            }
        });
        MainGUI.main(new String[] { "-license", "27000@localhost" });
        Logger.setPrimaryLogAppender(LogAppender.CONSOLE);
        System.setProperty("user.home", home);

        assertEquals(5, seen.size());
        assertTrue(seen.get(0), seen.get(0).contains("Program finished without errors"));
        String result = FileUtils.getFileContent(new File(out, "demo_128x16/demo_128x16.txt"));
        assertTrue(result, result.contains("capacity 2048 bits") && result.contains("released 12/10/2026"));
        assertEquals("4 access time (ns)", seen.get(1));
        assertEquals("demo_128x16", seen.get(2));
        String history = FileUtils.getFileContent(new File(tmp.getRoot(), ".sdsmc/.sdsmc.history.28"));
        assertTrue(history, history.startsWith("demo_128x16%"));

        assertTrue(seen.get(3), seen.get(3).contains("Missing argument for option: words"));
        assertTrue(seen.get(3), seen.get(3).contains("Program finished with 1 error"));
        assertEquals("demo_128x16", seen.get(4));
        assertFalse(bad.exists());
    }

    private void keepHistory(Shell shell) {
        for (TreeItem item : find(shell, Tree.class, null).getItem(0).getItems()) {
            seen.add(item.getText());
        }
    }

    private void setText(String data, String text) {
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
        final Text log = find(tab, Text.class, "log");
        button.notifyListeners(SWT.Selection, new Event());
        display.timerExec(100, new Runnable() {
            public void run() {
                if (!button.getEnabled() || !log.getText().contains("Program finished")) {
                    display.timerExec(100, this);
                    return;
                }
                seen.add(log.getText());
                next.run();
            }
        });
    }

    /** The first control of the type under parent whose data, or button text, is key (any if null; "log": the log text). */
    private static <T> T find(Composite parent, Class<T> type, String key) {
        for (Control c : parent.getChildren()) {
            boolean match = key == null || key.equals(c.getData())
                    || c instanceof Button && key.equals(((Button) c).getText())
                    || key.equals("log") && c.getClass() == Text.class && (c.getStyle() & SWT.MULTI) != 0;
            if (type.isInstance(c) && match) {
                return type.cast(c);
            }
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
