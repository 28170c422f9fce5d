/*
 * Combo whose entries carry COComboItem data and can be chosen by an option and value pair instead
 * of by index. Each added entry is stored twice: by its display text in coItems, and as an index
 * under its option and value in valueMap. The option field, when set, overrides the entry's own
 * option. select(opt, value) reads that map, selects the index and sends a Selection event.
 */
package com.lansabex.tools.mc.gui;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class COCombo extends Combo {
	Map<String, COComboItem> coItems = new HashMap<String, COComboItem>();

	/**
	 * Maps an option name to its values, and each value to an item index; the indices must stay in
	 * step with the combo's positions.
	 */
	Map<String, Map<String, Integer>> valueMap = new HashMap<String, Map<String, Integer>>();

	/**
	 * -1 means there is no default, and setDefault then leaves the selection unchanged.
	 */
	int defaultIndex = -1;

	boolean showWarning = true;

	private String option;

	public COCombo getCopy() {
		COCombo bc = new COCombo(getParent(), getStyle());
		bc.option = option;
		// The copy shares this same item map; its valueMap starts empty.
		bc.coItems = coItems;
		bc.setLayoutData(getLayoutData());
		return bc;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	/**
	 * @param defaultIndex
	 *            the defaultIndex to set
	 */
	public void setDefaultIndex(int defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

	/**
	 * @return the defaultIndex
	 */
	public int getDefaultIndex() {
		return defaultIndex;
	}

	/**
	 * @param showWarning
	 *            the showWarning to set
	 */
	public void setShowWarning(boolean showWarning) {
		this.showWarning = showWarning;
	}

	/**
	 * @return the showWarning
	 */
	public boolean isShowWarning() {
		return showWarning;
	}

	public COComboItem getCOComboItem() {
		// Returns null when the current text is not the text of a stored item.
		return coItems.get(getText());
	}

	public Collection<COComboItem> getCOComboItems() {
		return coItems.values();
	}

	public COComboItem getCOComboItem(int index) {
		String item = getItem(index);
		return coItems.get(item);
	}

	@Override
	protected void checkSubclass() {
	}

	public COCombo(Composite parent, int style) {
		super(parent, style);
	}

	public void add(COComboItem item) {
		super.add(item.getText());
		// The new entry is last, so its index is the item count minus one.
		store(item, getItemCount() - 1);
	}

	public void setItems(String[] list, String typeCombo) {
		for (int i = 0; i < list.length; i++) {
			// Each entry's text also serves as its value, filed under typeCombo.
			COComboItem comboItem = new COComboItem(list[i], typeCombo, list[i]);
			store(comboItem, i);
		}
		super.setItems(list);
	}

	public void add(COComboItem item, int index) {
		super.add(item.getText(), index);
		// Moves every stored index at or past the insert point up by one. Example: with x at 0 and
		// y at 1, inserting at 1 moves y to 2, and then the new item is stored at 1.
		for (Map<String, Integer> values : valueMap.values()) {
			for (Map.Entry<String, Integer> e : values.entrySet()) {
				if (e.getValue() >= index) {
					e.setValue(e.getValue() + 1);
				}
			}
		}
		store(item, index);
	}

	private void store(COComboItem item, Integer index) {
		// Entries that share a text overwrite one another here.
		coItems.put(item.getText(), item);
		String opt = option != null ? option : item.getOption();
		Map<String, Integer> values = valueMap.get(opt);
		if (values == null) {
			values = new HashMap<String, Integer>();
			valueMap.put(opt, values);
		}
		String val = item.getValue();
		// A null value is stored under the empty key, and select looks up a null value the same
		// way.
		val = val == null ? "" : val;
		values.put(val, index);
	}

	public void select(String opt, String cmdVal) {
		Map<String, Integer> values = valueMap.get(opt);
		if (values == null) {
			new ErrorDialog(getShell(), "The option \"" + opt
					+ "\" is not found");
			return;
		}
		String val = cmdVal;
		if (cmdVal == null) {
			val = "";
		}
		Integer index = values.get(val);
		if (index == null) {
			new ErrorDialog(getShell(), "The option-value \"" + opt + " "
					+ cmdVal + "\" is not found");
			return;
		}
		// Combo.select sends no event, so one is sent here to let listeners react.
		select(index);
		notifyListeners(SWT.Selection, new Event());
	}

	public void setDefault() {
		if (defaultIndex > -1) {
			// Unlike select(opt, value), this sends no Selection event.
			select(defaultIndex);
		}
	}
}
