/*
 * Decodes an SWT shell from XML as XmlDialog does, but records every instance in a static list so
 * that all of them can be closed together. Each constructor appends itself to subShellAll.
 * disposeAll walks that list and disposes each shell that was loaded and is still open. Errors are
 * printed as stack traces rather than shown in a dialog.
 */
package com.lansabex.tools.mc.gui;

import cookxml.cookswt.CookSwt;

import java.io.InputStream;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class XmlSubShell extends Dialog {
	/**
	 * Holds instances in creation order, including ones whose shell was never loaded.
	 */
	private static Vector<XmlSubShell> subShellAll = new Vector<XmlSubShell>();

	public static Vector<XmlSubShell> getSubShellAll() {
		return subShellAll;
	}
	
	public static void disposeAll() {
		for(int i=0; i<subShellAll.size(); i++) {
			// Never-loaded entries have a null shell and closed shells are disposed already, so
			// both are skipped; repeated calls dispose nothing new.
			if(subShellAll.get(i)==null || subShellAll.get(i).getShell()==null) continue;
			if(subShellAll.get(i).getShell().isDisposed()) continue;
			subShellAll.get(i).getShell().dispose();
		}
	}

	private InputStream xmlInputStream;
	private Object m_varObj;
	private Shell shell;

	public XmlSubShell(Shell parent) {
		super(parent, SWT.NULL);
		subShellAll.add(this);
	}

	/**
	 * @wbp.parser.constructor
	 */
	public XmlSubShell(Shell parent, int style) {
		super(parent, style);
		subShellAll.add(this);
	}

	public Shell getShell() {
		return shell;
	}
	
	public void load() {
		// Load GUI.
		CookSwt cookSwt = new CookSwt((m_varObj == null) ? this : m_varObj);
		try {
			// Unlike XmlDialog, null is passed as the parent, so the dialog's parent shell plays
			// no part in decoding.
			shell = (Shell) cookSwt.xmlDecode(xmlInputStream, null, "shell",//$NON-NLS-1$
					null);

			// Set title.
			String title = getText();
			if ((title != null) && (title.length() > 0)) {
				shell.setText(title);
			}
		} catch (Exception ex) {
			// After a failure shell may stay null, and open then fails in turn, caught by its own
			// catch.
			ex.printStackTrace();
		}
	}

	public Object open() {

		// Display GUI.
		try {
			// Load GUI.
			if (shell == null) {
				load();
			}

			shell.open();

			// Message loop. Loops until the dialog closes.
			Display display = shell.getDisplay();
			// The display comes from the decoded shell itself; the loop returns once the shell is
			// disposed, for example by disposeAll.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Finish dialog.
		return getResult();
	}

	/**
	 * Override this method to get user info from controls.
	 */
	public Object getResult() {
		return null;
	}

	public InputStream getXmlInputStream() {
		return xmlInputStream;
	}

	public void setXmlInputStream(InputStream xmlInputStream) {
		this.xmlInputStream = xmlInputStream;
	}

	public Object getVarObj() {
		return m_varObj;
	}

	public void setVarObj(Object varObj) {
		m_varObj = varObj;
	}
}
