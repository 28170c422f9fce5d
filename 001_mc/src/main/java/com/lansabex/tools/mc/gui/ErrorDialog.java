/*
 * Shows an error in a dialog, built from the errordialog.xml resource, as soon as an instance is
 * constructed. The dialog is given this object, loaded, filled with the text and then opened. An
 * exception shows its full stack trace, and a plain message is wrapped in an Exception, so it too
 * appears with a trace.
 */
package com.lansabex.tools.mc.gui;

import com.lansabex.tools.mc.main.MainGUI;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ErrorDialog {
	public Text errorText;

	private void show(Shell shell, Exception ex) {
		InputStream in = MainGUI.class
				.getResourceAsStream("errordialog.xml");
		XmlDialog errorDialog = new XmlDialog(shell);
		errorDialog.setXmlInputStream(in);
		errorDialog.setVarObj(this);
		errorDialog.load();
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		// The text is set after load() and before open(); setErrorText does nothing while
		// errorText is null.
		setErrorText(sw.toString());

		errorDialog.open();
	}

	private void show(Shell shell, String errorText, boolean errors) {
		InputStream in = MainGUI.class.getResourceAsStream("errordialog.xml");
		XmlDialog errorDialog = new XmlDialog(shell);
		errorDialog.setXmlInputStream(in);
		errorDialog.setVarObj(this);
		errorDialog.load();
		if (errors) {
			setErrorText(errorText);
		}

		errorDialog.open();
	}

	public ErrorDialog(Shell shell, String errorText, boolean booleanError) {
		show(shell, errorText, true);
	}

	public ErrorDialog(Shell shell, Exception ex) {
		show(shell, ex);
	}

	public ErrorDialog(Shell shell, String messageError) {
		show(shell, new Exception(messageError));
	}

	public void setErrorText(String errorText) {
		if (this.errorText == null)
			return;
		this.errorText.setText(errorText);
	}

	public SelectionListener disposeErrorDialogAction = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			// Closing is handed to XmlDialog's shared close action.
			XmlDialog.closeAction.widgetSelected(e);
		}
	};
}
