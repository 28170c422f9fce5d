/*
 * Base class for a compiler's GUI panel. It runs a generator `Main` on a background
 * `ExecutorThread`, sends log output to an SWT text widget, and switches the execute and cancel
 * buttons around each run. The execute listener builds the arguments, checks `canExecute`, creates
 * `main` and calls `asyncExecute`. When the run ends, `finish` runs on the UI thread: it restores
 * the buttons and, unless the run was canceled, shows the result and records a history item. Both
 * steps read FreeMarker shared variables from `main`. Public fields are reached by name through
 * `getVariable`/`setVariable`, which is how the GUI view decoder reaches them.
 */
package com.lansabex.tools.mc.gui;

import com.lansabex.tools.mc.logger.LogAppender;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.logger.SWTTextAppender;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.main.MainGUI;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.util.concurrent.ExecutorThread;

import cookxml.core.DecodeEngine;
import cookxml.core.exception.VarLookupException;
import cookxml.core.interfaces.VarLookup;

import freemarker.core.ParseException;
import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Subclasses supply the arguments, the execute precondition and the input option map that the
 * result and history steps read.
 */
public abstract class MainInfo implements VarLookup {
    public Main getMain() {
        return main;
    }

    public String getCompilerName() {
        return compiler;
    }

    public String getBaseDir() {
        return baseDir;
    }

    /**Public fields of this class and its subclasses are looked up by name
     * from the GUI view through the VarLookup methods below.
     */
    protected MainGUI mainGui;
    /**
     * Replaced by a new instance on every execute click, and read again by `finish` after the run,
     * so it describes the most recent run.
     */
    protected Main main;
    protected String compiler;
    protected String baseDir;
    protected String compilerGeneratorFile;
    protected String licenseServer;

    protected String compilerOptionName;
    /**do not rename to any variable not in this file, it's used in GUI view*/
    public Button executeButton;
    /**do not rename to any variable not in this file, it's used in GUI view*/
    public Button cancelButton;
    private DirectoryDialog browseDirectoryDialog;
    /**do not rename, it's used in GUI view*/
    public Text logText;
    public StyledText logStyledText;
    public COText outdirText;

    /**
     * Set by `cancel` just before `finish`, so `finish` only restores the buttons and skips result
     * and history; cleared at the start of each run.
     */
    private boolean canceled = false;
    /**
     * Set to true on the worker thread and set back to false on the UI thread inside `finish`.
     */
    private boolean isExecuting = false;
    /**
     * Reset to null only after a result has been shown and history added without an IOException.
     */
    protected String curMemoryName;

    public abstract boolean canExecute();

    public boolean isExecuting() {
        return isExecuting;
    }

    /**
     * The flag must be set before `finish` is called, otherwise `finish` would go on to show a
     * result for the stopped run.
     */
    public void cancel() {
        ExecutorThread.stopAll();
        canceled = true;
        finish();
    }

    public MainInfo(MainGUI main, String compiler, String licenseServer,
            String compilerOptionName, String baseDir, String compilerGeneratorFile,
            String compilerInfoFile)
    {
        mainGui = main;
        this.compiler = compiler;
        this.licenseServer = licenseServer;
        this.compilerOptionName = compilerOptionName;
        this.baseDir = baseDir;
        this.compilerGeneratorFile = compilerGeneratorFile;
        this.compilerInfoFile = compilerInfoFile;
    }

    public abstract String[] buildArguments();

    public abstract HashMap<String, List<String>> getInputInformation();

    /**
     * Arguments are built before the `canExecute` check, so a subclass can validate what it built.
     * Log redirection happens before `Main` is created, so the run's output lands in the widget.
     * Only cancel stays enabled while the run is in progress.
     */
    public SelectionListener executeAction = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            String[] args = buildArguments();
            if (!canExecute()) {
                return;
            }
            setLogText();
            main = new Main(baseDir, licenseServer, compilerGeneratorFile, args,
                    true, mainGui.isEMCLite());
            executeButton.setEnabled(false);
            cancelButton.setEnabled(true);
            asyncExecute(main);
        }
    };

    /**
     * `logText` wins when both widgets are set. If neither is set, the primary appender is still
     * switched to SWT text, but no widget is handed to it.
     */
    private void setLogText() {
        Logger.setPrimaryLogAppender(LogAppender.SWTTEXT);

        if (logText != null) {
            SWTTextAppender.setLogText(logText);
            logText.setFont(new Font(Display.getDefault(), "Courier", 10, SWT.NORMAL));
            logText.setText("");
        } else if (logStyledText != null) {
            SWTTextAppender.setLogText(logStyledText);
            logStyledText.setText("");
        }
    }

    /**
     * `ExecutorThread.reset()` runs before the new thread is created. The runnable clears
     * `canceled` and calls `finish` on the worker thread once `execute` returns; `finish` then
     * hands the UI work over with `syncExec`.
     */
    public void asyncExecute(final Main main) {
        Runnable target = new Runnable() {
            public void run() {
                canceled = false;
                isExecuting = true;
                main.execute();
                finish();
            }
        };
        ExecutorThread.reset();
        ExecutorThread executeThread = ExecutorThread.newInstance(target, "generator");
        executeThread.start();
    }

    /**
     * The clicked button's "TEXT_FIELD" data picks the dialog. With no data, the directory dialog
     * fills `outdirText`, so `setBrowseDirectoryDialog` must have been called first. With a
     * `Text`, an all-files dialog fills that field. Other data types are ignored, and a dismissed
     * dialog (null path) leaves the text as it was.
     */
    public SelectionListener browseFileAction = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            Object source = e.getSource();
            if (!(source instanceof Button)) {
                return;
            }
            Button button = (Button) source;
            Object textField = button.getData("TEXT_FIELD");
            if (textField == null) { // in case that's an output directory
                browseDirectoryDialog.setFilterPath(outdirText.getText());
                String path = browseDirectoryDialog.open();
                if (path != null) {
                    outdirText.setText(path);
                }
            } else if (textField instanceof Text) {
                String filterPath = ((Text) textField).getText();
                String path = mainGui.loadFileDialog(
                        filterPath,
                        new String[]{"All Files (*)"},
                        new String[]{"*"});
                if (path != null) {
                    ((Text) textField).setText(path);
                }
            }
        }
    };

    public void setBrowseDirectoryDialog(DirectoryDialog browseDirectoryDialog) {
        this.browseDirectoryDialog = browseDirectoryDialog;
    }

    /** Compiler file name passed by the subclass. */
    protected String compilerInfoFile;

    /**
     * All executor threads are suspended while the confirmation box is open. Yes stops them
     * through `cancel`; any other answer resumes them.
     */
    public SelectionListener cancelAction = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            ExecutorThread.suspendAll();
            if (canCancel()) {
                cancel();
            } else {
                ExecutorThread.resumeAll();
            }
        }
    };

    /**
     * `syncExec` blocks the calling worker until the UI thread has run the block. When the shell
     * is already disposed nothing runs, so the buttons and `isExecuting` stay unchanged. The
     * result is shown before history is added; an IOException from history goes to an ErrorDialog.
     */
    public void finish() {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                if (mainGui.getShell().isDisposed()) {
                    return;
                }
                executeButton.setEnabled(true);
                cancelButton.setEnabled(false);
                isExecuting = false;
                if (canceled) {
                    return;
                }
                try {
                    showResult();
                    addHistory();
                    curMemoryName = null;
                } catch (IOException e) {
                    new ErrorDialog(mainGui.getShell(), e);
                }
            }
        });
    }

    /**
     * Returns quietly when MEMORY_NAME is unset or the memory output directory is missing. When
     * TIMING_POWER_TABLE is true, `variable.ftl` is rendered into `.variable.xml` in that
     * directory. `showResultInfo` gets that path whether or not the file was written.
     */
    private void showResult() {
        String memoryName = null;
        try {
            memoryName = getStringVariable("MEMORY_NAME");
        } catch (TemplateModelException e) {
            return;
        }
        if (memoryName == null) {
            return;
        }
        String outDir = getInputFirst(outdirText.getOption());
        File memoryOutput = FileUtils.mkfile(outDir, memoryName);
        // below "memoryOutput" is directory
        if (!memoryOutput.exists()) {
            return;
        }
        try {
            boolean timingPowerFlag = getBooleanVariable("TIMING_POWER_TABLE");
            File outFile = FileUtils.mkfile(memoryOutput.getAbsolutePath(),
                    ".variable.xml");
            if (timingPowerFlag) {
                Template varTemp = main.getConfiguration().getTemplate("variable.ftl");
                Writer out = new FileWriter(outFile);
                varTemp.process(main.getRootModel(), out);
                out.close();
            }
            mainGui.showResultInfo(memoryName, outFile.getAbsolutePath());
        } catch (TemplateModelException e) {
            new ErrorDialog(mainGui.getShell(), e);
        } catch (TemplateException e) {
            new ErrorDialog(mainGui.getShell(), e);
        } catch (ParseException e) {
            new ErrorDialog(mainGui.getShell(), e);
        } catch (IOException e) {
            new ErrorDialog(mainGui.getShell(), e);
        }
    }

    /**
     * Nothing is added when `createHistoryItem` returns null, for example when the output
     * directory does not exist.
     */
    private void addHistory() throws IOException {
        HistoryItem hi = createHistoryItem();
        if (hi != null) {
            MainGUI.getHistoryManager().add(hi);
        }
    }

    /**
     * `getField` finds only public fields, inherited ones included. A missing field or an access
     * failure is wrapped in a VarLookupException.
     */
    public Object getVariable(String name, DecodeEngine decodeEngine)
            throws VarLookupException {
        try {
            Field field = getClass().getField(name);
            if (field == null) {
                return null;
            }
            return field.get(this);
        } catch (Exception ex) {
            throw new VarLookupException(decodeEngine, ex, this, name, "", true);
        }
    }

    /**
     * Writes a public field by name, which lets the decoder store created widgets in fields such
     * as `executeButton` or `logText`. A wrong name or type becomes a VarLookupException.
     */
    public void setVariable(String name, Object value, DecodeEngine decodeEngine)
            throws VarLookupException {
        try {
            Field field = getClass().getField(name);
            if (field == null) {
                return;
            }
            field.set(this, value);
        } catch (Exception ex) {
            throw new VarLookupException(decodeEngine, ex, this, name, "", true);
        }
    }

    /**
     * Returns null when the option is absent. A present list is expected to hold at least one
     * value.
     */
    private String getInputFirst(String optionName) {
        List<String> values = getInputInformation().get(optionName);
        if (values == null) {
            return null;
        }
        return values.get(0);
    }

    /**
     * Unwraps the shared variable through `main`'s BeansWrapper; an unset variable counts as
     * false.
     */
    private boolean getBooleanVariable(String name) throws TemplateModelException {
        Configuration cf = main.getConfiguration();
        TemplateModel tmp = cf.getSharedVariable(name);
        BeansWrapper wrapper = main.getBeansWrapper();
        Boolean obj = (Boolean) wrapper.unwrap(tmp);
        if (obj == null) {
            return false;
        }
        return obj.booleanValue();
    }

    /**
     * Uses the same unwrapping as `getBooleanVariable`; an unset variable gives null.
     */
    private String getStringVariable(String name) throws TemplateModelException {
        Configuration cf = main.getConfiguration();
        TemplateModel tmp = cf.getSharedVariable(name);
        BeansWrapper wrapper = main.getBeansWrapper();
        String obj = (String) wrapper.unwrap(tmp);
        if (obj == null) {
            return null;
        }
        return obj;
    }

    /**
     * Unlike `showResult`, falls back to `CompilerInfo.USER_DIR` when no output directory was
     * given. The item is stamped with the run's start time and recorded only if the memory
     * directory exists.
     */
    private HistoryItem createHistoryItem() {
        String outDir = getInputFirst(outdirText.getOption());
        if (outDir == null) {
            outDir = CompilerInfo.USER_DIR;
        }
        String memoryName = null;
        try {
            memoryName = getStringVariable("MEMORY_NAME");
        } catch (TemplateModelException e) {
            return null;
        }
        if (memoryName == null) {
            return null;
        }
        File location = FileUtils.mkfile(outDir, memoryName);
        if (!location.exists()) {
            return null;
        }
        HistoryItem hi = new HistoryItem(memoryName, main.getStartDateTime(), location);
        return hi;
    }

    /**
     * True only when the user answers YES; closing the box or answering No counts as false.
     */
    private boolean canCancel() {
        int choice = mainGui.cancelMessageBox.open();
        if (choice == SWT.YES) {
            return true;
        } else {
            return false;
        }
    }
}
