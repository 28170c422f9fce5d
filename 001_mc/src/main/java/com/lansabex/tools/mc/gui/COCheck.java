/*
 * Check box whose checked and unchecked states each map to a command option and value, so a stored
 * option can set the box. Each state can also name widgets to enable or disable. Comma-separated
 * name lists are parsed into sets. Every programmatic change of the check state also sends a
 * Selection event, so listeners react as if the user had clicked.
 */
package com.lansabex.tools.mc.gui;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class COCheck extends Button {
	public COCheck(Composite parent, int style) {
		super(parent, style | SWT.CHECK);
	}

	@Override
	protected void checkSubclass() {
	}

	Set<String> disabledObjsInTrue = new HashSet<String>();

	Set<String> enabledObjsInTrue = new HashSet<String>();

	Set<String> disabledObjsInFalse = new HashSet<String>();

	Set<String> enabledObjsInFalse = new HashSet<String>();

	String optionInTrue;

	String valueInTrue;

	String optionInFalse;

	String valueInFalse;

	/**
	 * @param string
	 */
	public void setDisabledObjectsInTrue(String string) {
		// Adds to the existing set instead of replacing it, so repeated calls build up names; the
		// argument must not be null.
		disabledObjsInTrue.addAll(parse(string));
	}

	/**
	 * @param string
	 */
	public void setEnabledObjectsInTrue(String string) {
		enabledObjsInTrue.addAll(parse(string));
	}

	/**
	 * @param string
	 */
	public void setDisabledObjectsInFalse(String string) {
		disabledObjsInFalse.addAll(parse(string));
	}

	/**
	 * @param string
	 */
	public void setEnabledObjectsInFalse(String string) {
		enabledObjsInFalse.addAll(parse(string));
	}

	public Set<String> getDisabledObjectsInTrue() {
		return disabledObjsInTrue;
	}

	public Set<String> getDisabledObjectsInFalse() {
		return disabledObjsInFalse;
	}

	public Set<String> getEnabledObjectsInTrue() {
		return enabledObjsInTrue;
	}

	public Set<String> getEnabledObjectsInFalse() {
		return enabledObjsInFalse;
	}

	private Set<String> parse(String string) {
		// Splits on commas and drops the spaces around each one, so "a , b,c" yields a, b and c;
		// duplicate names collapse in the set.
		String[] objStrs = string.split("\\s*,\\s*");
		Set<String> objs = new HashSet<String>();
		for (int i = 0; i < objStrs.length; i++) {
			objs.add(objStrs[i]);
		}
		return objs;
	}

	public String getOptionInTrue() {
		return optionInTrue;
	}

	public String getValueInTrue() {
		return valueInTrue;
	}

	public void setOptionInTrue(String string) {
		optionInTrue = string;
	}

	public void setValueInTrue(String string) {
		valueInTrue = string;
	}

	public String getOptionInFalse() {
		return optionInFalse;
	}

	public String getValueInFalse() {
		return valueInFalse;
	}

	public void setOptionInFalse(String string) {
		optionInFalse = string;
	}

	public void setValueInFalse(String string) {
		valueInFalse = string;
	}

	public void setSelection(String opt) {
		// The false option is tested first. opt must not be null, and a value that matches neither
		// option only shows an error.
		if (opt.equals(optionInFalse)) {
			setSelection(false);
		} else {
			if (opt.equals(optionInTrue)) {
				setSelection(true);
				notifyListeners(SWT.Selection, new Event());
			} else {
				new ErrorDialog(getShell(), "The option " + opt
						+ " is not found");
				return;
			}
		}
	}

	@Override
	public void setSelection(boolean opt) {
		// SWT's setSelection sends no event of its own, so one is sent here for listeners.
		super.setSelection(opt);
		notifyListeners(SWT.Selection, new Event());
	}

	public void setDefault() {
		// The state that has no option is treated as the default. With neither option set the box
		// ends unchecked, and with both set nothing changes.
		if (optionInFalse == null) {
			this.setSelection(false);
		} else if (optionInTrue == null) {
			this.setSelection(true);
		}
	}

}
