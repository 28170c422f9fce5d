/*
 * Wraps an SWT save dialog and reopens it until the user cancels, confirms overwriting an existing
 * file, or picks a new file in a writable directory.
 */
package com.lansabex.tools.mc.gui;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class SafeSaveDialog {
    /**do not rename to any variable except in this file, it's used in GUI view */
    public FileDialog dlg;

    public SafeSaveDialog(Shell shell) {
        dlg = new FileDialog(shell, SWT.SAVE);
    }

    public void setFilterNames(String[] names) {
        dlg.setFilterNames(names);
    }

    public void setFilterExtensions(String[] extensions) {
        dlg.setFilterExtensions(extensions);
    }

    public void setFileName(String fileName) {
        dlg.setFileName(fileName);
    }

    /**
     * Returns null when the user cancels. For an existing file, answering No reopens the dialog.
     * For an unwritable directory, the error box shows the IOException message from trying to
     * create the file, and the dialog then reopens.
     */
    public String open() {
        String fileName = null;

        boolean done = false;
        while (!done) {
            fileName = dlg.open();

            if (fileName == null) {
                done = true;
            }
            else {
                File file = new File(fileName);
                if (file.exists()) {
                    MessageBox mb = new MessageBox(dlg.getParent(),
                        SWT.ICON_WARNING | SWT.YES | SWT.NO);

                    mb.setMessage("The file " + fileName +
                        " already exists. Do you want to replace it?");
                    done = mb.open() == SWT.YES;
                }
                else {
                    // Check that the target directory is writable
                    if (file.getParentFile().canWrite()) {
                        done = true;
                    }
                    else {
                        MessageBox mb = new MessageBox(dlg.getParent(),
                            SWT.ICON_ERROR | SWT.OK);
                        try {
                            new FileWriter(file);
                        }
                        catch (IOException e) {
                            mb.setMessage(e.getMessage());
                        }
                        mb.open();
                    }
                }
            }
        }

        return fileName;
    }
}
