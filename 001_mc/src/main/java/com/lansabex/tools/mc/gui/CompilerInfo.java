/*
 * Backs the compiler-options form: it turns the option widgets into FreeMarker variables, reacts
 * to their changes, and builds the compiler's command-line arguments from them. fillInfo must run
 * first. It reads the CONFIG_RANGE hash from the compiler info file and creates one hidden
 * word/bit combo pair per mux. It then registers every named control in allControls and its
 * current value in rootData. The listeners update rootData and change which controls are enabled
 * or visible, then re-render the default memory name template against rootData. buildArguments
 * walks the controls in a fixed order and fills both listArg and the option-to-values map
 * inputInfo. checkOptions renders a check template against the same rootData.
 */
package com.lansabex.tools.mc.gui;

import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.main.MainGUI;
import com.lansabex.tools.mc.main.ViewGenerationException;
import com.lansabex.tools.mc.template.Templates;
import com.lansabex.tools.mc.util.FileUtils;

import cookxml.core.interfaces.VarLookup;

import freemarker.core.Environment;
import freemarker.ext.beans.HashAdapter;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModelException;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;

/**
 * mainGui, main, outdirText, curMemoryName and compilerInfoFile are not declared here, so they
 * come from MainInfo; mainGui must already be set when the superclass constructor returns, because
 * the constructor body uses it.
 */
public class CompilerInfo extends MainInfo implements VarLookup {
	public static final String SELECT_ALL = "Select All";
	public static final String DESELECT_ALL = "Deselect All";
	/**
	 * Read once when the class loads; buildArguments falls back to it when the output directory
	 * field is empty.
	 */
	public static final String USER_DIR = System.getProperty("user.dir");
	/**
	 * Data key under which each per-mux word or bit combo copy keeps its range description text,
	 * and which muxAction and fillMuxes read back to swap descriptions.
	 */
	public static final String DESCRIPTION_KEY = "description";

	/**
	 * Each option name maps either to one Control (an option that takes no fixed value) or to a
	 * Map from value to Control; storeControl fills it and getControl reads it.
	 */
	private final Map<String, Object> opt2Control = new HashMap<String, Object>();

	/**
	 * Returns the single control bound to opt and ignores value; for an option with a value map it
	 * returns the control for value. For an unknown value it shows an error dialog and still
	 * returns null, and for an unknown option it returns null silently.
	 */
	public Control getControl(final String opt, final String value) {
		final Object obj = this.opt2Control.get(opt);
		if (obj instanceof Control) {
			return (Control) obj;
		} else if (obj instanceof Map) {
			final Map<String, Control> map = (Map<String, Control>) obj;
			final Control control = map.get(value);
			if (control == null) {
				new ErrorDialog(this.mainGui.getShell(), "Unkown the "
						+ "value '" + value + "' of the option '" + opt + "'",
						true);
			}
			return control;
		}
		return null;
	}

	/**
	 * A null value binds the control to the option directly and replaces any earlier entry, a
	 * value map included. A non-null value adds to the option's value map and creates the map on
	 * first use. If the option is already bound to a single control, an error dialog is shown and
	 * the new pair is dropped. A null option or control does nothing.
	 */
	private void storeControl(final String opt, final String value,
			final Control ctrl) {
		if (opt == null || ctrl == null) {
			return;
		}
		if (value == null) {
			this.opt2Control.put(opt, ctrl);
		} else {
			final Object obj = this.opt2Control.get(opt);
			if (obj == null) {
				final Map<String, Control> values = new HashMap<String, Control>();
				this.opt2Control.put(opt, values);
				values.put(value, ctrl);
			} else if (obj instanceof Control) {
				final Control c = (Control) obj;
				new ErrorDialog(this.mainGui.getShell(), "The option " + opt
						+ " was used as one option "
						+ " not having limited argument set for the control "
						+ c.getData());
			} else if (obj instanceof Map) {
				((Map<String, Control>) obj).put(value, ctrl);
			}
		}
	}

	/**
	 * Returns the live set itself, so callers see later additions made by createVariable.
	 */
	public Set<Control> getDefValcontrols() {
		return defValcontrols;
	}

	/**
	 * Controls that carry a default: checks lacking an option on one side and combos whose default
	 * index is above -1. Being a set, registering the same control again adds no duplicate.
	 */
	private final Set<Control> defValcontrols = new HashSet<Control>();

	/**
	 * Template controls: fillWord and fillBit copy wordCombo and bitCombo once per mux and
	 * fillMuxes then hides the originals. muxCombo keeps the copies as data under
	 * "<mux>w"/"<mux>b" and the shown pair under "cw"/"cb".
	 */
	public COCombo wordCombo;
	public COCombo bitCombo;
	public COCombo muxCombo;

	/**
	 * Template description fields, copied per mux to show "[min, max], step n"; both may be null,
	 * in which case no descriptions are made.
	 */
	public COText wordText;
	public COText bitText;
	public COText muxText;

	/**
	 * Registered under their own names by fillInfo; buildArguments emits either the true or the
	 * false option of each non-null one.
	 */
	public COCheck coCheck1;
	public COCheck coCheck2;
	public COCheck coCheck3;
	public COCheck coCheck4;
	public COCheck coCheck5;
	public COCheck coCheck6;
	public COCheck coCheck7;
	public COCheck coCheck8;
	public COCheck coCheck9;
	public COCheck coCheck10;

	public COCombo coCombo1;
	public COCombo coCombo2;
	public COCombo coCombo3;
	public COCombo coCombo4;
	public COCombo coCombo5;

	public COText coText1;
	public COText coText2;
	public COText coText3;
	public COText coText4;
	public COText coText5;

	/**
	 * Each browse button is linked by fillInfo to the coText of the same number through the
	 * TEXT_FIELD_KEY data key.
	 */
	public Button coBrowse1;
	public Button coBrowse2;
	public Button coBrowse3;
	public Button coBrowse4;
	public Button coBrowse5;

	/**
	 * Emitted by buildArguments only when selected and enabled; null entries are skipped by
	 * getAllPtvs.
	 */
	public COCheck pvtCheck1;
	public COCheck pvtCheck2;
	public COCheck pvtCheck3;
	public COCheck pvtCheck4;
	public COCheck pvtCheck5;
	public COCheck pvtCheck6;
	public COCheck pvtCheck7;
	public COCheck pvtCheck8;
	public COCheck pvtCheck9;
	public COCheck pvtCheck10;
	public COCheck pvtCheck11;
	public COCheck pvtCheck12;
	public COCheck pvtCheck13;
	public COCheck pvtCheck14;
	public COCheck pvtCheck15;
	public COCheck pvtCheck16;
	public COCheck pvtCheck17;
	public COCheck pvtCheck18;
	public COCheck pvtCheck19;
	public COCheck pvtCheck20;
	public Button selectAllPvtButton;
	public Button deselectAllPvtButton;

	public cookxml.cookswt.ui.XmlDialog aboutDialog;

	/**
	 * Front-end view checks; getAllViews lists them before the back-end ones below.
	 */
	public COCheck vfeCheck1;
	public COCheck vfeCheck2;
	public COCheck vfeCheck3;
	public COCheck vfeCheck4;
	public COCheck vfeCheck5;
	public COCheck vfeCheck6;
	public COCheck vfeCheck7;
	public COCheck vfeCheck8;
	public COCheck vfeCheck9;
	public COCheck vfeCheck10;

	public COCheck vbeCheck1;
	public COCheck vbeCheck2;
	public COCheck vbeCheck3;
	public COCheck vbeCheck4;
	public COCheck vbeCheck5;
	public COCheck vbeCheck6;
	public COCheck vbeCheck7;
	public COCheck vbeCheck8;
	public COCheck vbeCheck9;
	public COCheck vbeCheck10;

	public Button selectAllViewButton;
	public Button deselectAllViewButton;

	public Button frontendViewButton;
	public Button backendViewButton;

	/**
	 * Set by browseRomCodeAction from the directory dialog, and emitted by buildArguments together
	 * with the coText fields.
	 */
	public COText romCodeText;
	public DirectoryDialog browseRomCodeDialog;

	/**
	 * defMemoryNameText shows the rendered name template; customMemoryNameText holds a user-typed
	 * name. The two buttons select which one getMemoryName uses, and both may be null.
	 */
	public COText defMemoryNameText;
	public COText customMemoryNameText;
	public Button defMemoryNameButton;
	public Button customMemoryNameButton;
	/**
	 * Set when the custom name text changes; cleared by resetMemoryNameComponents and
	 * resetCustomMemoryNameFlag.
	 */
	private boolean customedMemoryName = false;

	/**
	 * FreeMarker source for the default memory name, captured from defMemoryNameText in fillInfo;
	 * while it is null, updateMemoryName does nothing.
	 */
	private String memoryNameTemplate;

	/**
	 * Option to collected values for the last buildArguments call; store0 fills it and
	 * buildArguments replaces it on each call.
	 */
	private HashMap<String, List<String>> inputInfo = new HashMap<String, List<String>>();

	/**
	 * Flat argument tokens in emission order; buildArguments replaces it on each call and store0
	 * appends to it.
	 */
	ArrayList<String> listArg = new ArrayList<String>();

	/**
	 * Variable name to control, used by the enable, disable and visibility handlers to resolve
	 * names. fillInfo swaps in a plain HashMap, so after that getAllControls callers get no
	 * insertion order.
	 */
	private Map<String, Control> allControls = new LinkedHashMap<String, Control>();

	public Color whiteColor;

	public Map<String, Control> getAllControls() {
		return this.allControls;
	}

	/**
	 * Checks whether the compiler info file is ASCII and passes the opposite flag to
	 * InputStreamFactory before loading the file as a FreeMarker environment, because that load
	 * reads the file. It then builds a Main with no arguments and runs initConfiguration before
	 * initFunction. A ViewGenerationException from initFunction is only printed and construction
	 * continues.
	 */
	public CompilerInfo(final MainGUI main, final String compiler, final String licenseServer, final String compilerOptionName, final String baseDir, final String compilerGeneratorFile,
			final String compilerInfoFile) throws TemplateException, IOException {
		super(main, compiler, licenseServer, compilerOptionName, baseDir, compilerGeneratorFile, compilerInfoFile);
		final boolean ascii = FileUtils.isAsciiFile(new File(baseDir, compilerInfoFile));
		InputStreamFactory.initInstance(!ascii);
		this.compilerEnv = Templates.getEnvironment(baseDir, compilerInfoFile);
		this.main = new Main(baseDir, licenseServer, compilerGeneratorFile, new String[0], true, this.mainGui.isEMCLite());
		this.main.initConfiguration();
		try {
			this.main.initFunction();
		} catch (final ViewGenerationException e) {
			e.printStackTrace();
		}
		this.whiteColor = MainGUI.whiteColor;
	}

	/**
	 * Chooses the enable and disable name sets that match the check's new state. Disabling runs
	 * before enabling, so a name in both sets ends up enabled. Then it stores the check's value
	 * under its upper-cased data name (for example "coCheck1" becomes COCHECK1) and re-renders the
	 * memory name.
	 */
	public SelectionListener coCheckAction = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent e) {
			final COCheck check = (COCheck) e.getSource();
			Set<String> disabledObjs = new HashSet<String>();
			Set<String> enabledObjs = new HashSet<String>();
			if (check.getSelection()) {
				disabledObjs = check.getDisabledObjectsInTrue();
				enabledObjs = check.getEnabledObjectsInTrue();
			} else {
				disabledObjs = check.getDisabledObjectsInFalse();
				enabledObjs = check.getEnabledObjectsInFalse();
			}
			CompilerInfo.this.disableObjects(disabledObjs);
			CompilerInfo.this.enableObjects(enabledObjs);
			CompilerInfo.this.createVariable(check, check.getData().toString()
					.toUpperCase());
			CompilerInfo.this.updateMemoryName();
		}
	};

	/**
	 * Records the combo's value and re-renders the name, then applies the selected item's disable,
	 * enable, show and hide sets in that order. If the selection differs from a valid default
	 * index and the combo asks for a warning, answering NO selects the default and runs this
	 * handler again. For example, with default 0, picking 2 and answering NO selects 0. The second
	 * pass stops at the warning because the indices now match.
	 */
	public SelectionListener coComboAction = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent e) {
			final COCombo combo = (COCombo) e.getSource();
			CompilerInfo.this.createVariable(combo, combo.getData().toString()
					.toUpperCase());
			CompilerInfo.this.updateMemoryName();

			final COComboItem item = combo.getCOComboItem();
			if (item != null) {
				// disabled objects
				Set<String> disabledObjs = item.getDisabledObjects();
				CompilerInfo.this.disableObjects(disabledObjs);

				// enabled objects
				Set<String> enabledObjs = item.getEnabledObjects();
				CompilerInfo.this.enableObjects(enabledObjs);

				// visibled objects
				Set<String> visibledObjs = item.getVisibledObjects();
				CompilerInfo.this.setVisible(visibledObjs, true);

				// invisibled objects
				Set<String> invisibledObjs = item.getInvisibledObjects();
				CompilerInfo.this.setVisible(invisibledObjs, false);
			}

			// show warning message if default selected item does not
			// selected
			final int defaultIndex = combo.getDefaultIndex();
			if (defaultIndex < 0 || defaultIndex >= combo.getItemCount()) {
				return;
			}
			final int curIndex = combo.getSelectionIndex();
			if (curIndex != defaultIndex && combo.isShowWarning()) {
				final int choice = CompilerInfo.this.mainGui.changeComboItemMessageBox
						.open();
				if (choice == SWT.NO) {
					combo.select(defaultIndex);
					this.widgetSelected(e);
				}
			}
		}
	};

	/**
	 * Names without a registered control are ignored.
	 */
	private void disableObjects(final Set<String> disabledObjs) {
		for (final String objStr : disabledObjs) {
			final Control control = this.allControls.get(objStr);
			if (control != null) {
				final boolean isCheck = control instanceof COCheck;
				control.setEnabled(false);
			}
		}
	}

	/**
	 * Shows or hides each named control; unknown names are ignored.
	 */
	private void setVisible(final Set<String> objs, final boolean visibled) {
		for (final String objStr : objs) {
			final Control control = this.allControls.get(objStr);
			if (control != null) {
				control.setVisible(visibled);
			}
		}
	}

	/**
	 * Runs on every text change, so rootData and the rendered name follow each keystroke.
	 */
	public ModifyListener coTextAction = new ModifyListener() {
		public void modifyText(final ModifyEvent e) {
			final COText text = (COText) e.getSource();
			CompilerInfo.this.createVariable(text, text.getData().toString()
					.toUpperCase());
			CompilerInfo.this.updateMemoryName();
		}
	};

	/**
	 * Counterpart of disableObjects; unknown names are ignored.
	 */
	private void enableObjects(final Set<String> enabledObjs) {
		for (final String objStr : enabledObjs) {
			final Control control = this.allControls.get(objStr);
			if (control != null) {
				control.setEnabled(true);
			}
		}
	}

	/**
	 * SWT radio buttons also send Selection to the button being deselected; the getSelection check
	 * makes only the newly selected default button reset the name components.
	 */
	public SelectionListener defMemoryNameSelectionAction = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent e) {
			if (CompilerInfo.this.defMemoryNameButton != null
					&& CompilerInfo.this.defMemoryNameButton.getSelection()) {
				CompilerInfo.this.resetMemoryNameComponents();
			}
		}
	};

	/**
	 * customMemoryNameText is dereferenced without a null check, so it must exist; the two buttons
	 * are optional. It also clears customedMemoryName.
	 */
	public void resetMemoryNameComponents() {
		this.customMemoryNameText.setEnabled(false);
		if (this.customMemoryNameButton != null) {
			this.customMemoryNameButton.setSelection(false);
		}
		if (this.defMemoryNameButton != null) {
			this.defMemoryNameButton.setSelection(true);
		}
		this.customedMemoryName = false;
	}

	/**
	 * Enables the custom name field only when the custom button becomes selected.
	 */
	public SelectionListener customMemoryNameSelectionAction = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent e) {
			if (CompilerInfo.this.customMemoryNameButton != null
					&& CompilerInfo.this.customMemoryNameButton.getSelection()) {
				CompilerInfo.this.customMemoryNameText.setEnabled(true);
			}
		}
	};

	/**
	 * Any change to the custom text, including one made through setText, switches the buttons to
	 * custom and marks the name as customised.
	 */
	public ModifyListener customMemoryNameModifyAction = new ModifyListener() {
		public void modifyText(final ModifyEvent e) {
			CompilerInfo.this.customMemoryNameText.setEnabled(true);
			if (CompilerInfo.this.defMemoryNameButton != null) {
				CompilerInfo.this.defMemoryNameButton.setSelection(false);
			}
			if (CompilerInfo.this.customMemoryNameButton != null) {
				CompilerInfo.this.customMemoryNameButton.setSelection(true);
			}
			CompilerInfo.this.customedMemoryName = true;
		}
	};

	public void resetCustomMemoryNameFlag() {
		this.customedMemoryName = false;
	}

	public boolean customedMemoryName() {
		return this.customedMemoryName;
	}

	/**
	 * Compiles memoryNameTemplate again on each call with main's configuration and renders it
	 * against rootData. If rendering fails the error is printed, and whatever output was written
	 * before the failure becomes the name. For example, a template "${WORD}x${BIT}" with WORD=1024
	 * and BIT=32 renders "1024x32". Before fillInfo it returns "" and leaves the field untouched.
	 */
	private String updateMemoryName() {
		if (this.memoryNameTemplate == null) {
			return "";
		}
		final Writer out = new StringWriter();
		try {
			final Template tp = new Template("memoryName", new StringReader(this.memoryNameTemplate), this.main.getConfiguration());
			tp.process(this.rootData, out);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		final String newMemoryName = out.toString();
		try {
			out.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		this.defMemoryNameText.setText(newMemoryName);
		return newMemoryName;
	}

	public SelectionListener browseRomCodeAction = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent e) {
			// open returns null when the dialog is cancelled, in which case the field keeps its
			// text.
			final String path = CompilerInfo.this.browseRomCodeDialog.open();
			if (path != null) {
				CompilerInfo.this.romCodeText.setText(path);
			}
		}
	};

	/**
	 * Ignores text that does not parse as an int, such as "12a" or an empty box while typing, so
	 * rootData keeps the last valid word count.
	 */
	public ModifyListener wordAction = new ModifyListener() {
		public void modifyText(final ModifyEvent e) {
			final COCombo wc = (COCombo) e.getSource();
			final String value = getComboValue(wc);
			if (!isInteger(value)) {
				return;
			}
			CompilerInfo.this.createVariable(wc, WORD_VAR);
			CompilerInfo.this.updateMemoryName();
		}
	};

	/**
	 * Same rule as wordAction, for the bit combo copy.
	 */
	public ModifyListener bitAction = new ModifyListener() {
		public void modifyText(final ModifyEvent e) {
			final COCombo bc = (COCombo) e.getSource();
			final String value = getComboValue(bc);
			if (!isInteger(value)) {
				return;
			}
			CompilerInfo.this.createVariable(bc, BIT_VAR);
			CompilerInfo.this.updateMemoryName();
		}
	};

	/**
	 * Prefers the selected item's value over the displayed text, because an item's value and label
	 * may differ.
	 */
	private static String getComboValue(final COCombo combo) {
		final COComboItem item = combo.getCOComboItem();
		final String value = (item != null) ? item.getValue() : combo
				.getText();
		return value;
	}

	/**
	 * Uses int parsing, so a number beyond int range such as "3000000000" counts as not an integer
	 * even though ranges are read as long.
	 */
	private static boolean isInteger(final String s) {
		try {
			Integer.parseInt(s);
		} catch (final NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * Swaps the visible word/bit pair for the newly chosen mux: for mux "8" it looks up "8w" and
	 * "8b" and hides the pair stored under "cw"/"cb". Empty text, or a mux without a pair, returns
	 * at once without re-rendering the name. A non-numeric mux shows an error dialog and still
	 * re-renders.
	 */
	public ModifyListener muxAction = new ModifyListener() {
		public void modifyText(final ModifyEvent e) {
			try {
				final String mux = CompilerInfo.this.muxCombo.getText();
				if (mux == null || mux.equals("")) {
					return;
				}
				final int muxNumber = Integer.parseInt(mux);
				COCombo curWordCombo;
				COCombo curBitCombo;
				COCombo newWordCombo;
				COCombo newBitCombo;
				curWordCombo = (COCombo) CompilerInfo.this.muxCombo.getData("cw");
				curBitCombo = (COCombo) CompilerInfo.this.muxCombo.getData("cb");
				newWordCombo = (COCombo) CompilerInfo.this.muxCombo.getData(muxNumber + "w");
				newBitCombo = (COCombo) CompilerInfo.this.muxCombo.getData(muxNumber + "b");
				if (curWordCombo == null || curBitCombo == null || newWordCombo == null || newBitCombo == null) {
					return;
				}

				curWordCombo.setVisible(false);
				curBitCombo.setVisible(false);
				newWordCombo.setVisible(true);
				newBitCombo.setVisible(true);
				final COText curWordText = (COText) curWordCombo.getData(DESCRIPTION_KEY);
				final COText curBitText = (COText) curBitCombo.getData(DESCRIPTION_KEY);
				final COText newWordText = (COText) newWordCombo.getData(DESCRIPTION_KEY);
				final COText newBitText = (COText) newBitCombo.getData(DESCRIPTION_KEY);
				// Descriptions are swapped only when both the old and the new one exist, so a pair
				// without descriptions leaves the old text shown.
				if (curWordText != null && newWordText != null) {
					curWordText.setVisible(false);
					newWordText.setVisible(true);
				}
				if (curBitText != null && newBitText != null) {
					curBitText.setVisible(false);
					newBitText.setVisible(true);
				}
				// Recording the new pair lets buildArguments and the next mux change find the
				// shown combos.
				CompilerInfo.this.muxCombo.setData("cw", newWordCombo);
				CompilerInfo.this.muxCombo.setData("cb", newBitCombo);
				// Re-layout is needed because hiding and showing widgets does not move the others
				// by itself.
				CompilerInfo.this.muxCombo.getParent().layout();
				CompilerInfo.this.createVariable(CompilerInfo.this.muxCombo,
						MUX_VAR);
				CompilerInfo.this.createVariable(newWordCombo, WORD_VAR);
				CompilerInfo.this.createVariable(newBitCombo, BIT_VAR);
			} catch (final NumberFormatException e1) {
				new ErrorDialog(CompilerInfo.this.mainGui.getShell(), e1);
			}
			CompilerInfo.this.updateMemoryName();
		}
	};

	/**
	 * Fixed order pvtCheck1 to pvtCheck20, skipping fields that were never set.
	 */
	private List<COCheck> getAllPtvs() {
		final List<COCheck> allPtvs = new ArrayList<COCheck>();
		final COCheck[] allChecks = new COCheck[] { this.pvtCheck1,
				this.pvtCheck2, this.pvtCheck3, this.pvtCheck4, this.pvtCheck5,
				this.pvtCheck6, this.pvtCheck7, this.pvtCheck8, this.pvtCheck9,
				this.pvtCheck10, this.pvtCheck11, this.pvtCheck12,
				this.pvtCheck13, this.pvtCheck14, this.pvtCheck15,
				this.pvtCheck16, this.pvtCheck17, this.pvtCheck18,
				this.pvtCheck19, this.pvtCheck20 };
		for (int i = 0; i < allChecks.length; i++) {
			if (allChecks[i] != null) {
				allPtvs.add(allChecks[i]);
			}
		}
		return allPtvs;
	}

	/**
	 * Front-end views come first, then back-end views.
	 */
	private List<COCheck> getAllViews() {
		final List<COCheck> allViews = new ArrayList<COCheck>();
		allViews.addAll(this.getFrontendViews());
		allViews.addAll(this.getBackendViews());
		return allViews;
	}

	private List<COCheck> getFrontendViews() {
		final List<COCheck> frontendViews = new ArrayList<COCheck>();
		final COCheck[] allChecks = new COCheck[] { this.vfeCheck1,
				this.vfeCheck2, this.vfeCheck3, this.vfeCheck4, this.vfeCheck5,
				this.vfeCheck6, this.vfeCheck7, this.vfeCheck8, this.vfeCheck9,
				this.vfeCheck10 };
		for (int i = 0; i < allChecks.length; i++) {
			if (allChecks[i] != null) {
				frontendViews.add(allChecks[i]);
			}
		}
		return frontendViews;
	}

	private List<COCheck> getBackendViews() {
		final List<COCheck> backendViews = new ArrayList<COCheck>();
		final COCheck[] allChecks = new COCheck[] { this.vbeCheck1,
				this.vbeCheck2, this.vbeCheck3, this.vbeCheck4, this.vbeCheck5,
				this.vbeCheck6, this.vbeCheck7, this.vbeCheck8, this.vbeCheck9,
				this.vbeCheck10 };
		for (int i = 0; i < allChecks.length; i++) {
			if (allChecks[i] != null) {
				backendViews.add(allChecks[i]);
			}
		}
		return backendViews;
	}

	/**
	 * Disabled checks keep their state. setSelection made from code sends no Selection event in
	 * SWT, so no check listener runs here.
	 */
	public SelectionListener selectAllViewAction = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent e) {
			final List<COCheck> allViews = CompilerInfo.this.getAllViews();
			for (int i = 0; i < allViews.size(); i++) {
				final COCheck view = allViews.get(i);
				if (view.getEnabled()) {
					view.setSelection(true);
				}
			}
		}
	};

	public SelectionListener deselectAllViewAction = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent e) {
			final List<COCheck> allViews = CompilerInfo.this.getAllViews();
			for (int i = 0; i < allViews.size(); i++) {
				final COCheck view = allViews.get(i);
				if (view.getEnabled()) {
					view.setSelection(false);
				}
			}
		}
	};

	/**
	 * Clears every enabled view through the deselect handler (which ignores its null event) and
	 * then selects only the enabled front-end views.
	 */
	public SelectionListener frontendViewAction = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent e) {
			CompilerInfo.this.deselectAllViewAction.widgetSelected(null);
			final List<COCheck> frontendViews = CompilerInfo.this
					.getFrontendViews();
			for (int i = 0; i < frontendViews.size(); i++) {
				final COCheck view = frontendViews.get(i);
				if (view.getEnabled()) {
					view.setSelection(true);
				}
			}
		}
	};

	/**
	 * Same as frontendViewAction, but selects the back-end views.
	 */
	public SelectionListener backendViewAction = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent e) {
			CompilerInfo.this.deselectAllViewAction.widgetSelected(null);
			final List<COCheck> backendViews = CompilerInfo.this
					.getBackendViews();
			for (int i = 0; i < backendViews.size(); i++) {
				final COCheck view = backendViews.get(i);
				if (view.getEnabled()) {
					view.setSelection(true);
				}
			}
		}
	};

	public SelectionListener selectAllPvtAction = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent e) {
			final List<COCheck> allPtvs = CompilerInfo.this.getAllPtvs();
			for (final COCheck pvt : allPtvs) {
				if (pvt.getEnabled()) {
					pvt.setSelection(true);
				}
			}
		}
	};

	public SelectionListener deselectAllPvtAction = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent e) {
			final List<COCheck> allPtvs = CompilerInfo.this.getAllPtvs();
			for (final COCheck pvt : allPtvs) {
				if (pvt.getEnabled()) {
					pvt.setSelection(false);
				}
			}
		}
	};

	/**
	 * Uses the custom text only when the custom button exists and is selected; otherwise the
	 * rendered default; the result is trimmed.
	 */
	public String getMemoryName() {
		String memoryName = "";
		if (this.customMemoryNameButton != null
				&& this.customMemoryNameButton.getSelection()) {
			memoryName = this.customMemoryNameText.getText();
		} else {
			memoryName = this.defMemoryNameText.getText();
		}
		return memoryName.trim();
	}

	/**
	 * Follows the same choice as getMemoryName; the option may be null, in which case
	 * storeMemoryName emits nothing.
	 */
	public String getMemoryNameOption() {
		String opt = null;
		if (this.customMemoryNameButton != null
				&& this.customMemoryNameButton.getSelection()) {
			opt = this.customMemoryNameText.getOption();
		} else {
			opt = this.defMemoryNameText.getOption();
		}
		if (opt != null) {
			opt = opt.trim();
		}
		return opt;
	}

	/**
	 * Needs fillInfo to have stored the shown pair under "cw"/"cb". The emission order is word,
	 * bit, mux, private checks, views, output directory, memory name, co checks, co texts and co
	 * combos. It also sets curMemoryName and canExecute, and may open the overwrite dialog.
	 */
	@Override
	public String[] buildArguments() {
		this.listArg = new ArrayList<String>();
		this.inputInfo = new HashMap<String, List<String>>();

		final COCombo wc = (COCombo) this.muxCombo.getData("cw");
		final COCombo bc = (COCombo) this.muxCombo.getData("cb");
		this.store(wc.getOption(), wc.getText());
		this.store(bc.getOption(), bc.getText());
		this.store(this.muxCombo.getOption(), this.muxCombo.getText());

		final List<COCheck> ptvs = this.getAllPtvs();
		for (int i = 0; i < ptvs.size(); i++) {
			final COCheck ptvCheck = ptvs.get(i);
			if (ptvCheck.getSelection() && ptvCheck.getEnabled()) {
				this.store(ptvCheck.getOptionInTrue(),
						ptvCheck.getValueInTrue());
			}
		}

		final List<COCheck> allViews = this.getAllViews();
		for (final COCheck viewCheck : allViews) {
			if (viewCheck.getSelection() && viewCheck.getEnabled()) {
				this.store(viewCheck.getOptionInTrue(),
						viewCheck.getValueInTrue());
			}
		}
		// An empty output field falls back to the process's working directory, and that value is
		// also used for the overwrite check.
		String outputDir = USER_DIR;
		if (this.outdirText.getText().length() > 0) {
			outputDir = this.outdirText.getText();
		}
		store(this.outdirText.getOption(), outputDir);
		this.curMemoryName = this.getMemoryName();
		storeMemoryName(this.getMemoryNameOption(), this.curMemoryName);
		// Asking here means buildArguments can block on a dialog; a refusal shows up through
		// canExecute rather than through the returned array.
		this.canExecute = canOverwrite(outputDir, this.curMemoryName);
		final COCheck[] allCOChecks = new COCheck[] { this.coCheck1,
				this.coCheck2, this.coCheck3, this.coCheck4, this.coCheck5,
				this.coCheck6, this.coCheck7, this.coCheck8, this.coCheck9,
				this.coCheck10 };
		for (int i = 0; i < allCOChecks.length; i++) {
			final COCheck check = allCOChecks[i];
			// The true pair is emitted only for a check that is selected, visible and enabled; any
			// other non-null check emits its false pair, so a hidden selected check yields its
			// false option. store drops a null option.
			if (check != null && check.getSelection() && check.getVisible() && check.isEnabled()) {
				this.store(check.getOptionInTrue(), check.getValueInTrue());
			} else if (check != null) {
				this.store(check.getOptionInFalse(), check.getValueInFalse());
			}
		}

		final COText[] allCOTexts = new COText[] { this.coText1, this.coText2,
				this.coText3, this.coText4, this.coText5, this.romCodeText };
		for (int i = 0; i < allCOTexts.length; i++) {
			final COText coText = allCOTexts[i];
			// The emptiness test uses the trimmed text, but the untrimmed text is what gets
			// emitted.
			if (coText != null && coText.getText().trim().length() > 0 && coText.getVisible() && coText.isEnabled()) {
				this.store(coText.getOption(), coText.getText());
			}
		}

		final COCombo[] allCOComboes = new COCombo[] { this.coCombo1, this.coCombo2,
				this.coCombo3, this.coCombo4, this.coCombo5 };
		for (int i = 0; i < allCOComboes.length; i++) {
			final COCombo coCombo = allCOComboes[i];
			// An option on the combo itself takes priority; without one, the selected item's own
			// option and value are emitted.
			if (coCombo != null && coCombo.getText().trim().length() > 0 && coCombo.getVisible() && coCombo.isEnabled()) {
				if (coCombo.getOption() != null) {
					this.store(coCombo.getOption(), coCombo.getText());
				} else {
					final COComboItem item = coCombo.getCOComboItem();
					if (item != null) {
						this.store(item.getOption(), item.getValue());
					}
				}
			}
		}

		return this.listArg.toArray(new String[0]);
	}

	private boolean canExecute = false;

	/**
	 * An empty memory name passes without asking. If the target built from the directory and name
	 * exists, the user is asked, and only YES allows it; any other answer returns false.
	 */
	private boolean canOverwrite(final String outputDir, final String memoryName) {
		final File dir = FileUtils.mkfile(outputDir, memoryName);
		if (!"".equals(memoryName) && dir.exists()) {
			this.mainGui.overwriteMessageBox.setMessage("The instance \""
					+ dir.getPath()
					+ "\" already exists. Would you like to overwrite it?");
			final int choice = this.mainGui.overwriteMessageBox.open();
			if (choice == SWT.YES) {
				return true;
			}
			return false;
		}
		return true;
	}

	@Override
	public boolean canExecute() {
		return this.canExecute;
	}

	@Override
	public HashMap<String, List<String>> getInputInformation() {
		return this.inputInfo;
	}

	/**
	 * Unlike store, an empty value is kept, so "-name" with "" emits two tokens; only a null value
	 * is left out. A blank option emits nothing.
	 */
	private void storeMemoryName(final String optionName, final String value) {
		if (optionName == null || optionName.trim().equals("")) {
			return;
		}
		final List<String> argLst = new ArrayList<String>();
		argLst.add(optionName);
		if (value != null) {
			argLst.add(value);
		}
		this.store0(argLst.toArray(new String[0]));
	}

	/**
	 * A null or empty value emits the option alone as a flag; a blank option emits nothing.
	 */
	private void store(final String optionName, final String value) {
		if (optionName == null || optionName.trim().equals("")) {
			return;
		}
		final List<String> argLst = new ArrayList<String>();
		argLst.add(optionName);
		if (value != null && !value.equals("")) {
			argLst.add(value);
		}
		this.store0(argLst.toArray(new String[0]));
	}

	/**
	 * A token starting with "-" opens or resumes its group in inputInfo; later tokens are added to
	 * it. For example, ["-w","1024"] then ["-w","512"] gives {-w: [1024, 512]}. A leading token
	 * without "-" goes into listArg only. A value starting with "-" such as "-5" becomes a key.
	 */
	private void store0(final String[] args) {
		List<String> values = new ArrayList<String>();

		for (int i = 0; i < args.length; i++) {
			final String arg = args[i];
			this.listArg.add(arg);
			if (arg.indexOf("-") == 0) {
				values = this.inputInfo.get(arg);
				if (values == null) {
					values = new ArrayList<String>();
					this.inputInfo.put(arg, values);
				}
			} else {
				values.add(arg);
			}
		}
	}

	/**
	 * Loaded from the compiler info file in the constructor; getConfigRanges refuses to run while
	 * it is null.
	 */
	private Environment compilerEnv = null;
	/**
	 * CONFIG_RANGE must be a hash keyed by mux number, each entry a hash holding the six
	 * attributes below.
	 */
	private static final String CONFIG_RANGE_VAR = "CONFIG_RANGE";
	private static final String MIN_WORD_ATTR = "MIN_WORD";
	private static final String MAX_WORD_ATTR = "MAX_WORD";
	private static final String MIN_BIT_ATTR = "MIN_BIT";
	private static final String MAX_BIT_ATTR = "MAX_BIT";
	private static final String WORD_STEP_ATTR = "WORD_STEP";
	private static final String BIT_STEP_ATTR = "BIT_STEP";

	/**
	 * FreeMarker data model: upper-cased variable name to a String, or a Boolean for checks
	 * without values; memory name and option templates render against it.
	 */
	private Map<Object, Object> rootData = new HashMap<Object, Object>();

	public static final String WORD_VAR = "WORD";
	public static final String BIT_VAR = "BIT";
	public static final String MUX_VAR = "MUX";
	public static final String DEFAULT_MEMORY_NAME_VAR = "DEFAULT_MEMORY_NAME";
	public static final String CUSTOM_MEMORY_NAME_VAR = "CUSTOM_MEMORY_NAME";

	/**
	 * The name becomes the control's data, which the listeners later upper-case to rebuild the
	 * same variable name. The control is also registered in allControls and its current value in
	 * rootData. A null control is skipped.
	 */
	private void setData(final Control control, final String varName) {
		if (control == null) {
			return;
		}
		control.setData(varName);
		this.allControls.put(varName, control);
		this.createVariable(control, varName);
	}

	public static final String TEXT_FIELD_KEY = "TEXT_FIELD";

	/**
	 * Stores the text field on the browse button under TEXT_FIELD_KEY; skipped if either is null.
	 */
	private void setDataForBrowse(final Control browse, final Control textField) {
		if (browse == null || textField == null) {
			return;
		}
		browse.setData(TEXT_FIELD_KEY, textField);
	}

	/**
	 * For a check, a selected state stores valueInTrue, or Boolean true when it is null; the
	 * unselected state stores valueInFalse, or false. A combo stores the selected item's value,
	 * else its text, and binds each item's value to the combo's option or the item's own option. A
	 * text stores its text and binds its option alone; other controls get no variable.
	 */
	private void createVariable(final Control control, final String varName) {
		if (control == null) {
			return;
		}
		if (control instanceof COCheck) {
			final COCheck check = (COCheck) control;
			final String valueTrue = check.getValueInTrue();
			final String valueFalse = check.getValueInFalse();
			if (check.getSelection()) {
				this.rootData.put(varName.toUpperCase(), (valueTrue == null) ? true : valueTrue);
			} else {
				this.rootData.put(varName.toUpperCase(), (valueFalse == null) ? false : valueFalse);
			}

			final String optInFalse = check.getOptionInFalse();
			final String optInTrue = check.getOptionInTrue();
			this.storeControl(optInFalse, valueFalse, check);
			this.storeControl(optInTrue, valueTrue, check);

			// A check missing an option on either side is counted as a default-valued control.
			if (optInFalse == null || optInTrue == null) {
				this.defValcontrols.add(check);
			}
		} else if (control instanceof COCombo) {
			final COCombo combo = (COCombo) control;
			final COComboItem item = combo.getCOComboItem();
			final String value = (item != null) ? item.getValue() : combo
					.getText();
			this.rootData.put(varName.toUpperCase(), value);

			final String opt = combo.getOption();
			for (int i = 0; i < combo.getItemCount(); i++) {
				final COComboItem it = combo.getCOComboItem(i);
				String itOpt = (opt != null) ? opt : it.getOption();
				this.storeControl(itOpt, it.getValue(), combo);
			}

			final int defaultIndex = combo.getDefaultIndex();
			if (defaultIndex > -1) {
				this.defValcontrols.add(combo);
			}
		} else if (control instanceof COText) {
			final COText text = (COText) control;
			this.rootData.put(varName.toUpperCase(), text.getText());

			final String opt = text.getOption();
			this.storeControl(opt, null, text);
		}
	}

	/**
	 * Resets allControls and rootData, but not opt2Control or defValcontrols. fillMuxes runs first
	 * so WORD, BIT and MUX exist before the other controls are named. The memory name is rendered
	 * before the two memory name fields are registered, so their variables are absent during that
	 * first render.
	 */
	public void fillInfo() throws CompilerInfoException, TemplateModelException {
		// clear all
		this.allControls = new HashMap<String, Control>();
		this.rootData = new HashMap<Object, Object>();

		this.fillMuxes();

		this.setData(this.coCheck1, "coCheck1");
		this.setData(this.coCheck2, "coCheck2");
		this.setData(this.coCheck3, "coCheck3");
		this.setData(this.coCheck4, "coCheck4");
		this.setData(this.coCheck5, "coCheck5");
		this.setData(this.coCheck6, "coCheck6");
		this.setData(this.coCheck7, "coCheck7");
		this.setData(this.coCheck8, "coCheck8");
		this.setData(this.coCheck9, "coCheck9");
		this.setData(this.coCheck10, "coCheck10");

		this.setData(this.coCombo1, "coCombo1");
		this.setData(this.coCombo2, "coCombo2");
		this.setData(this.coCombo3, "coCombo3");
		this.setData(this.coCombo4, "coCombo4");
		this.setData(this.coCombo5, "coCombo5");

		this.setData(this.coText1, "coText1");
		this.setData(this.coText2, "coText2");
		this.setData(this.coText3, "coText3");
		this.setData(this.coText4, "coText4");
		this.setData(this.coText5, "coText5");

		this.setData(this.outdirText, "outdirText");

		this.setData(this.coBrowse1, "coBrowse1");
		this.setData(this.coBrowse2, "coBrowse2");
		this.setData(this.coBrowse3, "coBrowse3");
		this.setData(this.coBrowse4, "coBrowse4");
		this.setData(this.coBrowse5, "coBrowse5");

		this.setData(this.pvtCheck1, "pvtCheck1");
		this.setData(this.pvtCheck2, "pvtCheck2");
		this.setData(this.pvtCheck3, "pvtCheck3");
		this.setData(this.pvtCheck4, "pvtCheck4");
		this.setData(this.pvtCheck5, "pvtCheck5");
		this.setData(this.pvtCheck6, "pvtCheck6");
		this.setData(this.pvtCheck7, "pvtCheck7");
		this.setData(this.pvtCheck8, "pvtCheck8");
		this.setData(this.pvtCheck9, "pvtCheck9");
		this.setData(this.pvtCheck10, "pvtCheck10");
		this.setData(this.pvtCheck11, "pvtCheck11");
		this.setData(this.pvtCheck12, "pvtCheck12");
		this.setData(this.pvtCheck13, "pvtCheck13");
		this.setData(this.pvtCheck14, "pvtCheck14");
		this.setData(this.pvtCheck15, "pvtCheck15");
		this.setData(this.pvtCheck16, "pvtCheck16");
		this.setData(this.pvtCheck17, "pvtCheck17");
		this.setData(this.pvtCheck18, "pvtCheck18");
		this.setData(this.pvtCheck19, "pvtCheck19");
		this.setData(this.pvtCheck20, "pvtCheck20");

		this.setData(this.vfeCheck1, "vfeCheck1");
		this.setData(this.vfeCheck2, "vfeCheck2");
		this.setData(this.vfeCheck3, "vfeCheck3");
		this.setData(this.vfeCheck4, "vfeCheck4");
		this.setData(this.vfeCheck5, "vfeCheck5");
		this.setData(this.vfeCheck6, "vfeCheck6");
		this.setData(this.vfeCheck7, "vfeCheck7");
		this.setData(this.vfeCheck8, "vfeCheck8");
		this.setData(this.vfeCheck9, "vfeCheck9");
		this.setData(this.vfeCheck10, "vfeCheck10");

		this.setData(this.vbeCheck1, "vbeCheck1");
		this.setData(this.vbeCheck2, "vbeCheck2");
		this.setData(this.vbeCheck3, "vbeCheck3");
		this.setData(this.vbeCheck4, "vbeCheck4");
		this.setData(this.vbeCheck5, "vbeCheck5");
		this.setData(this.vbeCheck6, "vbeCheck6");
		this.setData(this.vbeCheck7, "vbeCheck7");
		this.setData(this.vbeCheck8, "vbeCheck8");
		this.setData(this.vbeCheck9, "vbeCheck9");
		this.setData(this.vbeCheck10, "vbeCheck10");

		this.setData(this.romCodeText, "romCodeText");

		// Taken from the field's current text, so at this point the field must still hold the
		// template source, not a rendered name.
		this.memoryNameTemplate = this.defMemoryNameText.getText();
		this.updateMemoryName();

		this.setData(this.defMemoryNameText, DEFAULT_MEMORY_NAME_VAR);
		this.setData(this.customMemoryNameText, CUSTOM_MEMORY_NAME_VAR);

		this.setDataForBrowse(this.coBrowse1, this.coText1);
		this.setDataForBrowse(this.coBrowse2, this.coText2);
		this.setDataForBrowse(this.coBrowse3, this.coText3);
		this.setDataForBrowse(this.coBrowse4, this.coText4);
		this.setDataForBrowse(this.coBrowse5, this.coText5);
	}

	/**
	 * For each CONFIG_RANGE key, parsed as an int, it adds an item and builds a hidden word and
	 * bit copy. Items follow the order the hash's keySet yields. Redraw is off during the fill.
	 * Selecting item 0 shows that mux's pair and hides the template combos and texts. A missing
	 * mux combo or an empty hash throws, and a non-numeric key throws NumberFormatException.
	 */
	private void fillMuxes() throws CompilerInfoException,
			TemplateModelException {
		COCombo wc;
		COCombo bc;
		COText wt;
		COText bt;

		if (this.muxCombo == null) {
			throw new CompilerInfoException("Mux combo box is null");
		}
		this.muxCombo.setRedraw(false);
		this.muxCombo.removeAll();

		final HashAdapter cfgRange = this.getConfigRanges();
		if (cfgRange.keySet().size() == 0) {
			throw new CompilerInfoException("There are not any mux");
		}
		for (final Object muxObj : cfgRange.keySet()) {
			final Integer mux = Integer.parseInt(muxObj.toString());
			this.muxCombo.add(mux.toString());

			// fill word, bit
			wc = this.fillWord(mux);
			this.muxCombo.setData(mux + "w", wc);

			bc = this.fillBit(mux);
			this.muxCombo.setData(mux + "b", bc);
		}
		// Hands the collected item strings and the mux option to AutoSelectCombo for the mux
		// combo.
		new AutoSelectCombo(this.muxCombo, this.muxCombo.getItems(), this.muxCombo.getOption());
		this.muxCombo.setRedraw(true);

		this.muxCombo.select(0);
		final String curMux = this.muxCombo.getText();

		final Integer mux = Integer.parseInt(curMux);
		wc = (COCombo) this.muxCombo.getData(mux + "w");
		bc = (COCombo) this.muxCombo.getData(mux + "b");
		this.wordCombo.setVisible(false);
		this.bitCombo.setVisible(false);
		wc.setVisible(true);
		bc.setVisible(true);
		wt = (COText) wc.getData(DESCRIPTION_KEY);
		bt = (COText) bc.getData(DESCRIPTION_KEY);
		if (this.wordText != null) {
			this.wordText.setVisible(false);
			wt.setVisible(true);
		}
		if (this.bitText != null) {
			this.bitText.setVisible(false);
			bt.setVisible(true);
		}
		// Records the shown pair under the same keys muxAction and buildArguments read.
		this.muxCombo.setData("cw", wc);
		this.muxCombo.setData("cb", bc);
		wc.getParent().layout();

		// The WORD and BIT variables are bound to the visible copies, not to the hidden template
		// combos.
		this.setData(wc, WORD_VAR);
		this.setData(bc, BIT_VAR);
		this.setData(this.muxCombo, MUX_VAR);
	}

	/**
	 * Throws if the environment was never loaded or if CONFIG_RANGE is not a hash; an absent
	 * variable also fails the instanceof test.
	 */
	private HashAdapter getConfigRanges() throws TemplateModelException,
			CompilerInfoException {
		if (this.compilerEnv == null) {
			throw new CompilerInfoException("File " + this.compilerInfoFile
					+ " has not loaded yet");
		}
		final Object tmpObj = Templates.getVariable(this.compilerEnv, CONFIG_RANGE_VAR);
		if (!(tmpObj instanceof HashAdapter)) {
			throw new CompilerInfoException("Variable '" + CONFIG_RANGE_VAR + "' must be a hash array");
		}
		return (HashAdapter) tmpObj;
	}

	/**
	 * Returns null when the mux has no entry, so the combo copy is returned without items; a
	 * non-hash entry throws.
	 */
	private HashAdapter getConfigRangOfMux(final Integer mux)
			throws CompilerInfoException, TemplateModelException {
		final Object tmpObj = this.getConfigRanges().get(mux);
		if (tmpObj == null) {
			return null;
		}
		if (!(tmpObj instanceof HashAdapter)) {
			throw new CompilerInfoException("Mux '" + mux + "' is not a hash array");
		}
		return (HashAdapter) tmpObj;
	}

	/**
	 * Copies the template bit combo, hides it and attaches bitAction. MIN_BIT, MAX_BIT and
	 * BIT_STEP are all required. For example, 4, 16 and 4 give items 4, 8, 12 and 16 and the
	 * description "[4, 16], step 4". Unparsable numbers throw NumberFormatException.
	 */
	private COCombo fillBit(final Integer mux) throws TemplateModelException,
			CompilerInfoException {
		COCombo bc;
		COText bt;

		if (this.bitCombo == null) {
			throw new CompilerInfoException("Bit combo box is null");
		}
		bc = this.bitCombo.getCopy();
		bc.setVisible(false);
		bc.addModifyListener(this.bitAction);

		final HashAdapter muxHash = this.getConfigRangOfMux(mux);
		if (muxHash != null) {
			Object tmpObj = muxHash.get(MIN_BIT_ATTR);
			if (tmpObj == null) {
				throw new CompilerInfoException("Attribute '" + MIN_BIT_ATTR
						+ "' of mux '" + mux + "' is not found");
			}
			final long minBit = Long.parseLong(tmpObj.toString());

			tmpObj = muxHash.get(MAX_BIT_ATTR);
			if (tmpObj == null) {
				throw new CompilerInfoException("Attribute '" + MAX_BIT_ATTR
						+ "' of mux '" + mux + "' is not found");
			}
			final long maxBit = Long.parseLong(tmpObj.toString());

			tmpObj = muxHash.get(BIT_STEP_ATTR);
			if (tmpObj == null) {
				throw new CompilerInfoException("Attribute '" + BIT_STEP_ATTR
						+ "' of mux '" + mux + "' is not found");
			}
			final int bitStep = Integer.parseInt(tmpObj.toString());

			final String[] bitItems = this.getItemList(minBit, maxBit, bitStep);
			new AutoSelectCombo(bc, bitItems, this.bitCombo.getOption());

			if (this.bitText != null) {
				bt = this.bitText.getCopy();
				bt.setVisible(false);
				bt.setText("[" + minBit + ", " + maxBit + "], step " + bitStep);
				bc.setData(DESCRIPTION_KEY, bt);
			}
		}
		return bc;
	}

	/**
	 * Mirror of fillBit for the word combo, using MIN_WORD, MAX_WORD and WORD_STEP and wordAction.
	 */
	private COCombo fillWord(final Integer mux) throws TemplateModelException,
			CompilerInfoException {
		COCombo wc;
		COText wt;

		if (this.wordCombo == null) {
			throw new CompilerInfoException("Word combo box is null");
		}
		wc = this.wordCombo.getCopy();
		wc.setVisible(false);
		wc.addModifyListener(this.wordAction);

		final HashAdapter muxHash = this.getConfigRangOfMux(mux);
		if (muxHash != null) {
			Object tmpObj = muxHash.get(MIN_WORD_ATTR);
			if (tmpObj == null) {
				throw new CompilerInfoException("Attribute '" + MIN_WORD_ATTR
						+ "' of mux '" + mux + "' is not found");
			}
			final long minWord = Long.parseLong(tmpObj.toString());

			tmpObj = muxHash.get(MAX_WORD_ATTR);
			if (tmpObj == null) {
				throw new CompilerInfoException("Attribute '" + MAX_WORD_ATTR
						+ "' of mux '" + mux + "' is not found");
			}
			final long maxWord = Long.parseLong(tmpObj.toString());

			tmpObj = muxHash.get(WORD_STEP_ATTR);
			if (tmpObj == null) {
				throw new CompilerInfoException("Attribute '" + WORD_STEP_ATTR
						+ "' of mux '" + mux + "' is not found");
			}
			final int wordStep = Integer.parseInt(tmpObj.toString());

			final String[] wordItems = this
					.getItemList(minWord, maxWord, wordStep);
			new AutoSelectCombo(wc, wordItems, this.wordCombo.getOption());

			if (this.wordText != null) {
				wt = this.wordText.getCopy();
				wt.setVisible(false);
				wt.setText("[" + minWord + ", " + maxWord + "], step "
						+ wordStep);
				wc.setData(DESCRIPTION_KEY, wt);
			}
		}
		return wc;
	}

	/**
	 * Steps from min up to max inclusive, so max appears only when it falls on a step: 16 to 40
	 * with step 16 gives 16 and 32. If min is above max or the step is not positive, the result is
	 * empty.
	 */
	private String[] getItemList(final long min, final long max, final int step) {
		final List<String> items = new ArrayList<String>();
		if (min <= max && step > 0) {
			for (long i = min; i <= max; i += step) {
				items.add(new Long(i).toString());
			}
			return items.toArray(new String[0]);
		}
		return items.toArray(new String[0]);
	}

	/**
	 * Hands the arguments to Main first, then renders optionsDef against rootData. Any non-empty
	 * output is shown as an error. On a TemplateException the output written before the failure is
	 * shown. IO errors are only printed.
	 */
	public void checkOptions(final String[] args, final String optionsDef) {
		this.main.setArgs(args);

		Writer out = new StringWriter();
		try {
			final Template tp = new Template("options", new StringReader(optionsDef), this.main.getConfiguration());
			tp.process(this.rootData, out);
			final String errorMessage = out.toString();
			if (!errorMessage.equals("")) {
				new ErrorDialog(this.mainGui.getShell(), errorMessage, true);
			}
		} catch (final TemplateException e) {
			new ErrorDialog(this.mainGui.getShell(), out.toString(), true);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

}
