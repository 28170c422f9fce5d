/*
 * Stand-in for CookSwt 1.0 (cookxml.cookswt.CookSwt, MIT, SourceForge; served by no
 * registry): decodes an XML view into SWT widgets with cookxml.core.DecodeEngine. Its
 * tag library knows the tags of the views this project ships: display, shell,
 * composite, label, button, text, styledtext, tree, table, tabfolder, menu, menuitem,
 * messagebox, directorydialog and the layouts gridlayout, griddata, formlayout,
 * stacklayout; "control" and "composite" are the tags that others inherit.
 */
package cookxml.cookswt;

import cookxml.cookswt.creator.WidgetCreator;
import cookxml.core.DecodeEngine;
import cookxml.core.creator.DefaultCreator;
import cookxml.core.exception.CookXmlException;
import cookxml.core.interfaces.Adder;
import cookxml.core.interfaces.Creator;
import cookxml.core.taglibrary.InheritableTagLibrary;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

public class CookSwt {
    private static InheritableTagLibrary swtTagLibrary;

    private final Object varObj;

    /** varObj: the object whose variables the view's ids, listeners and "#name" values name. */
    public CookSwt(Object varObj) {
        this.varObj = varObj;
    }

    public static synchronized InheritableTagLibrary getSwtTagLibrary() {
        if (swtTagLibrary == null) {
            swtTagLibrary = createSwtTagLibrary();
        }
        return swtTagLibrary;
    }

    public static synchronized void setSwtTagLibrary(InheritableTagLibrary tagLibrary) {
        swtTagLibrary = tagLibrary;
    }

    /** Decodes a view whose root has no parent (a display); returns the root's object. */
    public Object xmlDecode(InputStream in) throws IOException {
        try {
            return new DecodeEngine(getSwtTagLibrary(), varObj, SWT.class).decode(in, null, null);
        } catch (CookXmlException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Decodes a view into parentObj, made by the tag parentTag; returns the root's object. */
    public Object xmlDecode(InputStream in, String parentNS, String parentTag, Object parentObj)
            throws CookXmlException {
        try {
            return new DecodeEngine(getSwtTagLibrary(), varObj, SWT.class).decode(in, parentTag, parentObj);
        } catch (IOException e) {
            throw new CookXmlException(e.getMessage(), e);
        }
    }

    private static InheritableTagLibrary createSwtTagLibrary() {
        InheritableTagLibrary lib = new InheritableTagLibrary();
        lib.addAdder("widget", new SwtAdder());
        lib.inheritTag("widget", "control");
        lib.setCreator("display", new Creator() {
            public Object create(Object parent, DecodeEngine engine) {
                return Display.getDefault();
            }
        });
        lib.inheritTag("widget", "display");
        CookSwtLib.addWidgetTag(lib, Composite.class, "control");
        CookSwtLib.addWidgetTag(lib, Shell.class, "composite");
        Class<?>[] controls = { Label.class, Button.class, Text.class, StyledText.class, Tree.class, Table.class,
                TabFolder.class };
        for (Class<?> type : controls) {
            CookSwtLib.addWidgetTag(lib, type, "control");
        }
        Class<?>[] others = { Menu.class, MenuItem.class, MessageBox.class, DirectoryDialog.class };
        for (Class<?> type : others) {
            CookSwtLib.addWidgetTag(lib, type, "widget");
        }
        Class<?>[] layouts = { GridLayout.class, GridData.class, FormLayout.class, StackLayout.class };
        for (Class<?> type : layouts) {
            lib.setCreator(type.getSimpleName().toLowerCase(), DefaultCreator.getCreator(type));
        }
        return lib;
    }

    /** Adds layouts, layout data and menus; widgets and dialogs are made inside their parent. */
    private static class SwtAdder implements Adder {
        public boolean add(Object parent, Object child, DecodeEngine engine) {
            if (child instanceof Layout) {
                ((Composite) parent).setLayout((Layout) child);
            } else if (child instanceof Menu) {
                Menu menu = (Menu) child;
                if ((menu.getStyle() & SWT.BAR) != 0) {
                    ((Decorations) parent).setMenuBar(menu);
                } else if (parent instanceof MenuItem) {
                    ((MenuItem) parent).setMenu(menu);
                } else {
                    ((Control) parent).setMenu(menu);
                }
            } else if (parent instanceof Control && child.getClass().getSimpleName().endsWith("Data")) {
                ((Control) parent).setLayoutData(child);
            } else {
                return child instanceof Widget || child instanceof Dialog;
            }
            return true;
        }
    }
}
