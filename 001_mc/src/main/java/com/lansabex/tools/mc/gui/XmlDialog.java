/*
 * Builds an SWT dialog whose shell is decoded from an XML stream by CookSwt, then runs an event
 * loop until that shell is disposed. Callers set the stream, and optionally a variable object,
 * before open. open calls load when no shell exists yet and returns getResult, which subclasses
 * override to read controls. closeAction disposes the shell that holds the selected widget, which
 * ends that loop.
 */
package com.lansabex.tools.mc.gui;

import cookxml.cookswt.CookSwt;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

public class XmlDialog extends Dialog {
	/**
	 * Works for controls, menu items and tool items by finding the owning shell; a source of any
	 * other type is ignored.
	 */
	public static final SelectionListener closeAction = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			Object widget = e.getSource();
			if (widget instanceof Control) {
				((Control) widget).getShell().dispose();
			} else if (widget instanceof MenuItem) {
				((MenuItem) widget).getParent().getShell().dispose();
			} else if (widget instanceof ToolItem) {
				((ToolItem) widget).getParent().getShell().dispose();
			}
		}
	};

	private InputStream xmlInputStream;
	private Object m_varObj;
	private Shell shell;

	public XmlDialog(Shell parent) {
		super(parent, SWT.NULL);
	}

	/**
	 * @wbp.parser.constructor
	 */
	public XmlDialog(Shell parent, int style) {
		super(parent, style);
	}

	public void load() {
		Shell parent = getParent();

		// Load GUI.
		CookSwt cookSwt = new CookSwt((m_varObj == null) ? this : m_varObj);
		try {
			// CookSwt gets the variable object, or this dialog when none is set; the decoded root
			// is cast to Shell, so a non-shell root ends in the catch.
			shell = (Shell) cookSwt.xmlDecode(xmlInputStream, null, "shell",
					parent);

			// Set title.
			String title = getText();
			if ((title != null) && (title.length() > 0)) {
				shell.setText(title);
			}
		} catch (Exception ex) {
			// Failures are shown in an ErrorDialog rather than thrown, so shell may stay null.
			new ErrorDialog(parent, ex);
		}
	}

	public Object open() {
		Shell parent = getParent();

		// Display GUI.
		try {
			// Load GUI.
			if (shell == null) {
				load();
			}

			shell.open();

			// Message loop. Loops until the dialog closes.
			Display display = parent.getDisplay();
			// Blocks the caller, dispatching the parent's display events, until the shell is
			// disposed.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception ex) {
			new ErrorDialog(parent, ex);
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
