/*
 * Data behind one COCombo entry: the text shown, the option and value it stands for, and sets of
 * widget names that it disables, enables, shows or hides. COCombo files each item both by its text
 * and by its option and value.
 */
package com.lansabex.tools.mc.gui;

import com.lansabex.tools.mc.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

public class COComboItem {
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Each set starts empty, so its getter returns an empty set until a setter runs.
	 */
	private Set<String> disabledObjects = new HashSet<String>();

	private Set<String> enabledObjects = new HashSet<String>();

	private Set<String> visibledObjects = new HashSet<String>();

	private Set<String> invisibledObjects = new HashSet<String>();

	String text;

	String option;

	String value;

	/**
	 * The value stays null here; COCombo stores a null value under the empty key.
	 */
	public COComboItem() {
		text = "";
		option = "";
	}

	public COComboItem(String text, String option, String value) {
		this.text = text;
		this.option = option;
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public void setDisabledObjects(String string) {
		// Replaces the whole set, unlike the COCheck setters, which add to theirs. Names are split
		// on commas, and the spaces around each comma are dropped.
		disabledObjects = StringUtils.split("\\s*,\\s*", string);
	}

	public void setEnabledObjects(String string) {
		enabledObjects = StringUtils.split("\\s*,\\s*", string);
	}

	public void setVisibledObjects(String string) {
		visibledObjects = StringUtils.split("\\s*,\\s*", string);
	}

	public void setInvisibledObjects(String string) {
		invisibledObjects = StringUtils.split("\\s*,\\s*", string);
	}

	/**
	 * @return the disabledObjects
	 */
	public Set<String> getDisabledObjects() {
		return disabledObjects;
	}

	/**
	 * @return the enabledObjects
	 */
	public Set<String> getEnabledObjects() {
		return enabledObjects;
	}

	/**
	 * @return the visibledObjects
	 */
	public Set<String> getVisibledObjects() {
		return visibledObjects;
	}

	/**
	 * @return the invisibledObjects
	 */
	public Set<String> getInvisibledObjects() {
		return invisibledObjects;
	}

}
