/*
 * Text field bound to a single option, so a stored option and value can fill it.
 */
package com.lansabex.tools.mc.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

public class COText extends Text {

	public COText(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void checkSubclass() {
	}

	String option;

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public COText getCopy() {
		COText bc = new COText(getParent(), getStyle());
		bc.option = option;
		bc.setLayoutData(getLayoutData());
		return bc;
	}

	/**
	 * Fills the field only when opt matches this field's option, and otherwise shows an error; opt
	 * must not be null.
	 */
	public void setText(String opt, String cmdVal) {
		if (!opt.equals(option)) {
			new ErrorDialog(getShell(), "The option " + opt + " is not found");
			return;
		}
		setText(cmdVal);
		// Sends a Selection event after the text changes, as the other CO widgets do.
		notifyListeners(SWT.Selection, new Event());
	}
}
