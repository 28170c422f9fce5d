/*
 * Builds and runs the SWT desktop front end. main reads the log4j setup, the compiler-properties
 * file and the command-line flags into static state, then show decodes a CookSwt XML layout and
 * adds one tab per configured compiler, each backed by a CompilerInfo whose own layout is either
 * read from mcgui.xml or rendered from a FreeMarker template. Two maps, tab2ComInfo and com2Tab,
 * link tabs, compiler names and CompilerInfo objects, and most later actions find the active
 * compiler through the selected tab. Listeners drive a history tree with a rebuilt popup menu, a
 * result pane switched by a StackLayout, and the saving and loading of .cfg files that hold the
 * controls' options as one command-line style line. modifyCookSwtLibrary must run before any XML
 * is decoded, or the custom tags would not resolve.
 */
package com.lansabex.tools.mc.main;

import com.lansabex.tools.mc.gui.COCheck;
import com.lansabex.tools.mc.gui.COCombo;
import com.lansabex.tools.mc.gui.COComboItem;
import com.lansabex.tools.mc.gui.COText;
import com.lansabex.tools.mc.gui.CompilerInfo;
import com.lansabex.tools.mc.gui.CompilerInfoException;
import com.lansabex.tools.mc.gui.ErrorDialog;
import com.lansabex.tools.mc.gui.HistoryItem;
import com.lansabex.tools.mc.gui.HistoryManager;
import com.lansabex.tools.mc.gui.PropertiesDialog;
import com.lansabex.tools.mc.gui.ResultInformation;
import com.lansabex.tools.mc.gui.SafeSaveDialog;
import com.lansabex.tools.mc.gui.XmlDialog;
import com.lansabex.tools.mc.gui.XmlSubShell;
import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.logger.LogAppender;
import com.lansabex.tools.mc.logger.LogError;
import com.lansabex.tools.mc.logger.LogLevel;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.logger.SWTTextAppender;
import com.lansabex.tools.mc.util.ExtendedProperties;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.util.LinkedProperties;
import com.lansabex.tools.mc.util.Messages;
import com.lansabex.tools.mc.util.StringUtils;
import com.lansabex.tools.mc.util.concurrent.ExecutorThread;

import cookxml.common.adder.InheritAdder;
import cookxml.cookswt.CookSwt;
import cookxml.cookswt.CookSwtLib;
import cookxml.cookswt.creator.WidgetCreator;
import cookxml.cookswt.setter.ImageSetter;
import cookxml.cookswt.util.SwtUtils;
import cookxml.core.adder.DefaultAdder;
import cookxml.core.creator.DefaultCreator;
import cookxml.core.exception.CookXmlException;
import cookxml.core.setter.ConstantSetter;
import cookxml.core.taglibrary.InheritableTagLibrary;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.xml.sax.SAXException;

public class MainGUI
{
    /**
     * Captured when the class loads, so it keeps the original console stream even if System.out is
     * replaced later; main puts it back before it exits on an SWTException.
     */
    public static final PrintStream STANDARD_OUT = System.out;;
    /**
     * These popup labels double as identifiers: expandTreeAction compares the clicked menu item's
     * text against EXPAND_POPUP_MENU and COLLAPSE_POPUP_MENU, so changing a label changes
     * behaviour in both places.
     */
    public static final String EXPAND_POPUP_MENU = "Expand";
    public static final String OPEN_POPUP_MENU = "Open";
    public static final String COLLAPSE_POPUP_MENU = "Collapse";
    public static final String DELETE_POPUP_MENU = "Delete";
    public static final String PROPERTIES_POPUP_MENU = "Properties";
    /**
     * Name of the CookSwt base tag that the custom cocheck and cotextarea tags are registered
     * under, so they accept that tag's attributes.
     */
    public static final String CONTROL = "control";
    /**
     * Start and end markers that parseOptionsDef uses to cut the options assignment block out of
     * generator.ftl; the end marker is two characters long, which parseOptionsDef relies on.
     */
    public static final String PATTERN_START = "[#assign options = {";
    public static final String PATTERN_END = "/]";
    /**
     * FreeMarker markup appended after the cut options block: it calls GetOptions with that
     * options map and prints the result only when Success reports failure, with whitespace
     * compressed; the combined text is handed to CompilerInfo.checkOptions by loadTemplate.
     */
    public final String COMMAND_ADDITIONAL = "\n[#compress] [#assign t = GetOptions(options)/] \n[#if !Success(t)]\n${t}\n[/#if]\n[/#compress]\n";

    /**
     * Static flag set once by main from the emc.lite property: only the exact value "on" turns it
     * on, and a missing or different value leaves it false; the instance getter reads this shared
     * static.
     */
    private static boolean isEMCLite = false;
    public boolean isEMCLite()
    {
        return isEMCLite;
    }

    /**
     * Runs when the class loads, before main, so every later default-locale formatting, parsing
     * and case conversion in the process uses US rules.
     */
    static
    {
        Locale.setDefault(Locale.US);
    }

    /**
     * Registers custom tags in the global CookSwt tag library: cocheck as a widget tag with image
     * and alignment setters, cotextarea built as a COText that inherits the control tag,
     * cocomboitem built by a default creator, and cocombo as a composite-based widget with two
     * adders. The ConstantSetter resolves attribute values such as alignment and orientation
     * against constants of the SWT class. The modified library is written back at the end, and
     * main calls this first so every later xmlDecode sees these tags.
     */
    private static void modifyCookSwtLibrary()
    {
        InheritableTagLibrary tagLibrary = CookSwt.getSwtTagLibrary();
        // modify all attribute alignment of item
        ConstantSetter swtConstantSetter = new ConstantSetter(SWT.class);
        // add new tag box
        CookSwtLib.addWidgetTag(tagLibrary,COCheck.class,CONTROL);
        tagLibrary.setSetter("cocheck", "image", ImageSetter.getInstance());
        tagLibrary.setSetter("cocheck", "alignment", swtConstantSetter);

        tagLibrary.setCreator("cotextarea", WidgetCreator.getCreator(COText.class));
        tagLibrary.inheritTag(CONTROL, "cotextarea");
        tagLibrary.setSetter("cotextarea", "orientation", swtConstantSetter);
        
        tagLibrary.setCreator("cocomboitem", DefaultCreator.getCreator(COComboItem.class));
        
        // cocombo is based on the composite tag, so it can hold children; both an inherit adder
        // and the default adder are attached for adding them.
        CookSwtLib.addWidgetTag(tagLibrary, COCombo.class, "composite");
        tagLibrary.addAdder("cocombo", InheritAdder.getInstance());
        tagLibrary.addAdder("cocombo", DefaultAdder.getInstance());
        tagLibrary.setSetter("cocombo", "orientation", swtConstantSetter);
        
        CookSwt.setSwtTagLibrary(tagLibrary);
    }

    /**
     * Maps each compiler tab to its CompilerInfo. Entries are added together with com2Tab near the
     * end of each loop pass in show, so a compiler whose layout file is missing or fails to decode
     * never gets an entry; the values back getCompilerInfos.
     */
    private final Map<TabItem, CompilerInfo> tab2ComInfo = new HashMap<TabItem, CompilerInfo>();

    /**
     * Keyed by the compiler name as it appears in the properties file; loadTemplate finds the tab
     * named in a .cfg line here, and getCompilerNames returns this map's key view directly.
     */
    private final Map<String, TabItem> com2Tab = new HashMap<String, TabItem>();

    private Display display;

    public TabFolder tabPane;

    /**
     * The tab that was selected before the latest tab change; the tab listener in show reads it to
     * check for a running job and then either restores it or replaces it with the new selection.
     */
    private TabItem curTabItem;

    public DirectoryDialog browseDirectoryDialog;

    private Shell shell;

    public Tree historyTree;

    /**
     * Static and created in show only after all compiler tabs are built; the tree actions and
     * canExit use it, and getHistoryManager returns null until show has reached that point.
     */
    private static HistoryManager historyManager;

    public Menu historyPopupMenu;

    /**
     * The -license values joined by getLicense; main sets it before show, which passes it to every
     * CompilerInfo.
     */
    private static String licenseServer;

    /**
     * Option name, without the leading dash, that names the compiler on a .cfg line; main defaults
     * it to "compiler" when the key is absent.
     */
    private static String compilerOptionName;

    /**
     * Compiler properties loaded by main; show reads each compiler's base directory and the
     * template-name keys from it.
     */
    private static LinkedProperties prop;

    public Set<String> getCompilerNames()
    {
        return com2Tab.keySet();
    }

    /**
     * Two-step lookup through com2Tab and tab2ComInfo; an unknown name returns null.
     */
    public CompilerInfo getCompilerInfo(String compilerName)
    {
        TabItem ti = com2Tab.get(compilerName);
        if (ti != null)
            return tab2ComInfo.get(ti);
        return null;
    }

    public Collection<CompilerInfo> getCompilerInfos()
    {
        return tab2ComInfo.values();
    }

    /**
     * Filled per instance from Main.getSystemProperties when the object is constructed.
     */
    public Map<String, String> systemProperties = Main.getSystemProperties();

    /**
     * Every key of the compiler properties that is not one of the reserved keys listed in main;
     * show treats each key's value as that compiler's base directory and builds one tab per entry,
     * in list order.
     */
    private static List<String> compilers = new ArrayList<String>();

    /**
     * Both are produced by the second static block; each StyleRange's start and length are offsets
     * into aboutText.
     */
    public static String aboutText;

    public static StyleRange[] styleRanges;

    /**
     * Reads the compiler-properties file on its own, only for version.package, loads the
     * about-information text, fills in the version placeholders and marks link-like spans for
     * underlining. Load problems are reported on stderr instead of being thrown as checked
     * exceptions.
     */
    static
    {

        String compilerFile = System.getProperty("compiler.properties.file");
        if (compilerFile == null)
        {
            System.err.println("No compiler-properties file is specified");

        }
        Properties prop = new ExtendedProperties();
        try
        {
            prop.load(new FileInputStream(compilerFile));
        } catch (IOException e)
        {
            System.err.println("Load compiler file encountered error." + e.getMessage());
        }
        String versionPackage = prop.getProperty("version.package");
        String aboutInfoFile = System.getProperty("about.information.file");
        if (aboutInfoFile == null)
            System.err.println("No about-information file is specified");
        String aboutInfo = "";

        try
        {
            aboutInfo = FileUtils.getFileContent(new File(aboutInfoFile));
        } catch (IOException e)
        {
            System.err.println("Load about-information file encountered error. " + e.getMessage());
        }
        String MC_VERSION = "MC_VERSION";
        String PACKAGE_VERSION = "PACKAGE_VERSION";
        // Whitespace inside the braces is allowed, so "${ MC_VERSION }" and "${MC_VERSION}" are
        // both replaced with Main.getVersion().
        aboutInfo = aboutInfo.replaceAll("\\$\\{\\s*" + MC_VERSION + "\\s*\\}", Main.getVersion());
        if (versionPackage == null)
        {
            System.err.println("No package version is specified in compiler.properties file.");
            System.err.println("Please add the key version.package=<version-of-package>.");
        }
        // A missing version.package is replaced by an empty string, so the placeholder disappears
        // rather than being left in the text.
        aboutInfo = aboutInfo.replaceAll("\\$\\{\\s*" + PACKAGE_VERSION + "\\s*\\}", versionPackage == null ? "" : versionPackage);

        aboutText = aboutInfo;
        List<StyleRange> ss = new ArrayList<StyleRange>();
        Pattern p1 = Pattern.compile("(http://[^\\s,]+)");
        Matcher m1 = p1.matcher(aboutText);
        while (m1.find())
        {
            StyleRange s = new StyleRange();
            s.underline = true;
            s.underlineStyle = SWT.UNDERLINE_LINK;
            s.start = m1.start();
            s.length = m1.end() - s.start;
            ss.add(s);
        }
        // Second pass for e-mail-like text: a run of non-space characters, an at sign, then
        // characters up to whitespace or a comma. Its ranges are appended after all URL ranges, so
        // the list is ordered by pass first and offset second.
        Pattern p2 = Pattern.compile("([^\\s]+@[^\\s,]+)");
        Matcher m2 = p2.matcher(aboutText);
        while (m2.find())
        {
            StyleRange s = new StyleRange();
            s.underline = true;
            s.underlineStyle = SWT.UNDERLINE_LINK;
            s.start = m2.start();
            s.length = m2.end() - s.start;
            ss.add(s);
        }
        // Converted to an array once here; it is not rebuilt afterwards.
        styleRanges = ss.toArray(new StyleRange[0]);
        
    }

    public Text resultContent;

    public MessageBox exitMessageBox;

    public MessageBox overwriteMessageBox;

    public MessageBox changeComboItemMessageBox;

    public MessageBox cancelMessageBox;

    private ResultInformation resultInfo;

    public Shell getShell()
    {
        return shell;
    }

    /**
     * resultInfo stays null until showResultInfo has run, and the disposed check stops a second
     * dispose of a shell the user already closed.
     */
    public void disposeResultDialog()
    {
        if (resultInfo != null && !resultInfo.resultInfoShell.isDisposed())
        {
            resultInfo.resultInfoShell.dispose();
        }
    }

    /**
     * Setup order: tag library, log4j, compiler properties and release date, compiler list,
     * license, log level, then the window. Any setup failure is logged through LogError and main
     * returns without opening a window.
     */
    public static void main(String[] args)
    {
        modifyCookSwtLibrary();

        /**
         * check and initial log4j
         */
        String log4jFile = System.getProperty("log4j.properties.file");
        if (log4jFile == null)
        {
            LogError.error("Could not initial log. No log4j file properties specified. Use -Dlog4j.properties.file=< file>");
            return;
        }
        try
        {
            // log4j is configured before the log level and appender are set further down, since
            // those depend on it.
            Logger.setLog4jProperties(log4jFile);
        } catch (FileNotFoundException e)
        {
            LogError.error("Could not initial log. " + e.getMessage());
            return;
        }

        /**
         * get and initial Properties
         */
        String compilerFile = System.getProperty("compiler.properties.file");
        if (compilerFile == null)
        {
            LogError.error("No compiler file properties specified. Use -Dcompiler.properties.file=< file>");
            return;
        }
        prop = new LinkedProperties();
        try
        {
            prop.load(new FileInputStream(compilerFile));
            // The release date is parsed from the same properties; a ParseException is caught
            // below and stops startup like an IO error.
            MainCmd.releaseDate = MainCmd.parseReleaseDate(prop);
            String rootPath = System.getProperty("mc.root.path");
            if (rootPath != null)
            {
                // An mc.root.path system property replaces any value from the file; it is also one
                // of the reserved keys, so it never becomes a compiler name.
                prop.setProperty("mc.root.path", rootPath);
            }
        } catch (IOException e)
        {
            LogError.error("Load compiler file encountered error." + e.getMessage());
            return;
        } catch (ParseException e)
        {
            LogError.error("Load compiler file encountered error. " + e.getMessage());
            return;
        }
        compilerOptionName = prop.getProperty("compiler.option.name", "compiler");
        if (compilerOptionName == null)
        {
            LogError.error("No such key compiler.option.name defined in " + compilerFile);
            return;
        }
        // Only the exact string "on" enables the lite mode.
        String eMCLiteStr = prop.getProperty("emc.lite");
        isEMCLite = "on".equals(eMCLiteStr);
        // Every non-reserved key becomes a compiler name: a file with compiler.option.name,
        // emc.lite and memA entries yields compilers = [memA].
        for (Map.Entry<Object, Object> e : prop.propertySet())
        {
            if (!e.getKey().equals("compiler.option.name") && !e.getKey().equals("version.package")
                    && !e.getKey().equals("mc.root.path") && !e.getKey().equals("release.date")
                    && !e.getKey().equals("release.date.format") && !e.getKey().equals("emc.lite")
                    && !e.getKey().equals("compiler.generator.file") && !e.getKey().equals("compiler.info.file"))
            {
                compilers.add((String) e.getKey());
            }
        }

        /**
         * get and initial the license server.
         */
        try
        {
            // getLicense throws when no usable -license value is given; the message is logged and
            // startup stops.
            licenseServer = getLicense(args);
        } catch (IllegalArgumentException ex)
        {
            LogError.error(ex.getMessage());
            return;
        }
        // A -debug flag anywhere in the arguments switches logging to DEBUG; otherwise INFO is
        // used.
        boolean debug = getDebug(args);
        if (debug)
        {
            Logger.setLogLevel(LogLevel.DEBUG);
        } else
        {
            Logger.setLogLevel(LogLevel.INFO);
        }
        // Log output is sent to an SWT text widget; show attaches each compiler's log text widget
        // through SWTTextAppender.setLogText.
        Logger.setPrimaryLogAppender(LogAppender.SWTTEXT);
        MainGUI mcgui = new MainGUI();
        try
        {
            mcgui.show();
        } catch (IOException e)
        {
            LogError.error(e);
        } catch (TemplateException e)
        {
            LogError.error(e);
        } catch (SWTException e)
        {
            // On an SWTException the original console stream is restored before the error is
            // logged at debug level and the process exits with status 1; IO and template errors
            // are only logged.
            System.setOut(STANDARD_OUT);
            LogError.debug(e);
            System.exit(1);
        }

    }


    /**
     * Opens the about dialog over the main shell; treeSelectionListener below does the same.
     */
    public SelectionListener aboutAction = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            loadAbout(shell);
        }
    };

    /**
     * Delegates to XmlDialog's shared close action, passing the same event on.
     */
    public SelectionListener disposeAboutAction = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            XmlDialog.closeAction.widgetSelected(e);
        }
    };

    /**
     * canExit asks the user and stores the history; only on YES are all executor threads stopped
     * and the first shell disposed, which is the same shell show stores in the shell field.
     */
    public SelectionListener exitAction = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            if (canExit())
            {
                // terminate all runnable threads
                ExecutorThread.stopAll();
                // Disposing the first shell of the current display closes the main window.
                Display.getCurrent().getShells()[0].dispose();
            }
        }
    };

    /**
     * Any failure while saving is printed as a stack trace and is not shown to the user.
     */
    public SelectionListener saveAsTemplateAction = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            try
            {
                saveConfig();
            } catch (Exception e2)
            {
                e2.printStackTrace();
            }
        }
    };

    public SelectionListener loadTemplateAction = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            try

            {
                loadTemplate();

            } catch (Exception e2)
            {
                e2.printStackTrace();
            }
        }
    };

    /**
     * getItems returns an array snapshot, so disposing items while looping over it does not skip
     * any.
     */
    private void removeAllMenuItems(Menu menu)
    {
        MenuItem[] items = menu.getItems();
        for (int i = 0; i < items.length; i++)
            items[i].dispose();
    }

    /**
     * The clicked menu item's text decides the action: the same Expand or Collapse label is
     * applied to every selected tree item; events whose source is not a MenuItem are ignored.
     */
    private final SelectionListener expandTreeAction = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            Object obj = e.getSource();
            if (!(obj instanceof MenuItem))
                return;
            TreeItem[] items = historyTree.getSelection();
            for (int i = 0; i < items.length; i++)
            {
                TreeItem it = items[i];
                String text = ((MenuItem) obj).getText();
                if (text.equals(EXPAND_POPUP_MENU))
                    it.setExpanded(true);
                else if (text.equals(COLLAPSE_POPUP_MENU))
                    it.setExpanded(false);
            }
        }
    };

    /**
     * Group nodes are recognized by their text "Today" and "Older days". Because && binds tighter
     * than ||, each name is paired with its own question, and the second question is asked only
     * when the first condition fails. A confirmed group delete removes that node and returns at
     * once, skipping the rest of the selection.
     */
    private final SelectionListener deleteTreeAction = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            TreeItem[] items = historyTree.getSelection();
            for (int i = 0; i < items.length; i++)
            {
                TreeItem it = items[i];
                if (it.getText().equals("Today") && askUser("Confirm Delete", "Are you sure you want to delete today's instances?")
                        || it.getText().equals("Older days") && askUser("Confirm Delete", "Are you sure you want to delete old instances?"))
                {
                    historyManager.remove(it);
                    return;
                }
                // Other items are confirmed through canDelete, which names the path; only a YES
                // removes the item through historyManager.
                String path = historyManager.getPath(it);
                File file = new File(path);
                if (canDelete(file))
                    historyManager.remove(it);
            }
        }
    };

    private final SelectionListener openFileAction = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            TreeItem[] items = historyTree.getSelection();
            for (int i = 0; i < items.length; i++)
            {
                TreeItem it = items[i];
                showHistoryFile(it);
            }
        }
    };

    private final SelectionListener propertiesAction = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            TreeItem[] items = historyTree.getSelection();
            for (int i = 0; i < items.length; i++)
            {
                TreeItem it = items[i];
                loadProperties(shell, it);
            }
        }
    };

    /**
     * The dialog layout comes from the bundled propertiesdialog.xml with a PropertiesDialog as its
     * variable object. load runs before the name, location, size and modified date are set, and
     * open comes last. Location and size are filled only when the item has a path, while the
     * modified date is always read from the history item for that location.
     */
    private void loadProperties(Shell parent, TreeItem item)
    {

        InputStream in = MainGUI.class.getResourceAsStream("propertiesdialog.xml");
        XmlDialog propertiesDialog = new XmlDialog(parent);
        propertiesDialog.setXmlInputStream(in);
        PropertiesDialog dialog = new PropertiesDialog();
        propertiesDialog.setVarObj(dialog);
        propertiesDialog.load();
        dialog.setName(item.getText());
        String location = historyManager.getPath(item);
        if (location != null)
        {
            dialog.setLocation(location);
            File f = new File(location);
            dialog.setSize(FileUtils.getByteSize(f));
        }
        HistoryItem hi = historyManager.getHitoryItem(location);
        dialog.setModified(hi.getDate().toString());
        propertiesDialog.open();
    }

    /**
     * Rebuilds the popup menu for one tree item. Items with children get Expand or Collapse
     * according to their current state. Leaves get Open when their path is a regular file, or else
     * a disabled Expand. A separator and Delete are always added, and Properties appears only for
     * items whose parent is a top-level item, the same depth that isInstanceItem tests.
     */
    private void updateHistoryPopupMenu(TreeItem item)
    {
        removeAllMenuItems(historyPopupMenu);
        int childNum = item.getItemCount();
        if (childNum != 0)
        {
            MenuItem expandItem = new MenuItem(historyPopupMenu, SWT.PUSH);
            expandItem.addSelectionListener(expandTreeAction);
            // The label shows the opposite of the current state, and expandTreeAction acts on that
            // label.
            if (item.getExpanded())
            {
                expandItem.setText(COLLAPSE_POPUP_MENU);
            } else
            {
                expandItem.setText(EXPAND_POPUP_MENU);
            }
        } else
        { // childNum ==0
            String path = historyManager.getPath(item);
            if (path != null)
            {
                File f = new File(path);
                if (f.isFile())
                {
                    MenuItem openItem = new MenuItem(historyPopupMenu, SWT.PUSH);
                    openItem.setText(OPEN_POPUP_MENU);
                    openItem.addSelectionListener(openFileAction);
                } else
                {
                    MenuItem expandItem = new MenuItem(historyPopupMenu, SWT.PUSH);
                    expandItem.setText(EXPAND_POPUP_MENU);
                    expandItem.setEnabled(false);
                }
            } else
            {
                MenuItem expandItem = new MenuItem(historyPopupMenu, SWT.PUSH);
                expandItem.setText(EXPAND_POPUP_MENU);
                expandItem.setEnabled(false);
            }
        }
        new MenuItem(historyPopupMenu, SWT.SEPARATOR);
        MenuItem deleteItem = new MenuItem(historyPopupMenu, SWT.PUSH);
        deleteItem.setText(DELETE_POPUP_MENU);
        deleteItem.addSelectionListener(deleteTreeAction);
        // Top-level items have no parent and stop here, so they never get a Properties entry.
        TreeItem par = item.getParentItem();
        if (par == null)
            return;
        if (par.getParentItem() == null)
        {
            new MenuItem(historyPopupMenu, SWT.SEPARATOR);
            MenuItem propertiesItem = new MenuItem(historyPopupMenu, SWT.PUSH);
            propertiesItem.setText(PROPERTIES_POPUP_MENU);
            propertiesItem.addSelectionListener(propertiesAction);
        }
    }

    /**
     * Each call to updateHistoryPopupMenu first clears the menu, so with several items selected
     * the menu reflects only the last selected item.
     */
    public MenuListener historyPopupMenuAction = new MenuAdapter()
    {
        public void menuShown(MenuEvent e)
        {
            TreeItem[] selection = historyTree.getSelection();
            for (int i = 0; i < selection.length; i++)
            {
                TreeItem item = selection[i];
                updateHistoryPopupMenu(item);
            }
        }
    };

    public StackLayout stackLayout;

    /**
     * Resets the result pane to empty text first, then shows only leaf items whose path is an
     * existing regular file. A file that fails the ASCII check produces a warning box instead of
     * its content.
     */
    private void showHistoryFile(TreeItem item)
    {
        moveTextOnTop("");
        if (item == null || item.getItemCount() != 0)
            return;
        String filepath = historyManager.getPath(item);
        if (filepath == null)
            return;
        File file = new File(filepath);

        try
        {
            if (!file.exists() || !file.isFile())
                return;
            // An IndexOutOfBoundsException from the ASCII check is treated as an empty file and
            // ignored, and an IOException is only printed; in both cases reading continues below.
            if (!FileUtils.isAsciiFile(file))
            {
                MessageBox box = new MessageBox(shell, SWT.ICON_WARNING);
                box.setText("Warning");
                box.setMessage("The program does not support the file type.");
                box.open();
                return;
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException ex)
        { // empty file
        }
        try
        {
            String content = FileUtils.getFileContent(file);
            // File content is shown in a 10-point Courier font; moveTextOnTop sets the parent's
            // font back the next time it runs.
            resultContent.setFont(new Font(display, "Courier", 10, SWT.NORMAL));
            resultContent.setText(content);

        } catch (IOException e1)
        {
            new ErrorDialog(shell, e1);
        }

    }

    /**
     * Puts the text widget on top of the stack layout and sets its text; the parent must be laid
     * out again for the change of top control to be shown.
     */
    public void moveTextOnTop(String message)
    {
        stackLayout.topControl = resultContent;
        resultContent.setFont(resultContent.getParent().getFont());
        resultContent.setText(message);
        resultContent.getParent().layout();
    }

    /**
     * True only for items exactly two levels down: with "Today" > instance > file, the instance
     * gives true, while "Today" and the file give false.
     */
    private boolean isInstanceItem(TreeItem item)
    {
        TreeItem pi = item.getParentItem();
        if (pi == null)
            return false;
        if (pi.getParentItem() == null)
        {
            return true;
        }
        return false;
    }

    /**
     * A single click toggles the expansion of each selected item. A non-instance item shows its
     * file and stops processing the rest of the selection. An instance item shows result
     * information from the file built by FileUtils.mkfile from its path and ".variable.xml".
     */
    public SelectionListener historyDefaultSelectionAction = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            TreeItem[] selection = historyTree.getSelection();
            for (int i = 0; i < selection.length; i++)
            {
                TreeItem item = selection[i];
                if (item.getExpanded())
                {
                    item.setExpanded(false);
                } else
                {
                    item.setExpanded(true);
                }
                if (!isInstanceItem(item))
                {
                    showHistoryFile(item);
                    return;
                }
                String path = historyManager.getPath(item);
                File f = FileUtils.mkfile(path, ".variable.xml");
                showResultInfo(item.getText(), f.getAbsolutePath());
            }
        }

        // A default selection, such as a double click, shows the file of each selected item;
        // showHistoryFile ignores items that have children.
        public void widgetDefaultSelected(SelectionEvent e)
        {
            TreeItem[] selection = historyTree.getSelection();
            for (int i = 0; i < selection.length; i++)
            {
                TreeItem item = selection[i];
                showHistoryFile(item);
            }
        }
    };

    /**
     * Opens the about dialog whenever the tree it is attached to changes selection.
     */
    public SelectionListener treeSelectionListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            loadAbout(shell);
        }
    };

    /**
     * Both are static: logo is reloaded on every loadAbout call, and whiteColor is set in show
     * from the display's system white.
     */
    public static Image logo;

    public static Color whiteColor;

    public Table infoTable;

    public Composite resultComposite;

    public Label memorySize;

    public static HistoryManager getHistoryManager()
    {
        return historyManager;
    }

    /**
     * Reads about.configuration.file and logo.file from the system properties on each call,
     * reports load problems on stderr, and loads the logo before opening the dialog so it is
     * current when the dialog is built. The main object is the dialog's variable object.
     */
    private void loadAbout(Shell parent)
    {
        String aboutCfgFile = System.getProperty("about.configuration.file");
        if (aboutCfgFile == null)
        {
            System.err.println("No about configuration file is specified");
        }
        InputStream in = null;
        try
        {
            in = new FileInputStream(aboutCfgFile);
        } catch (FileNotFoundException e)
        {
            System.err.println("Load about configuration file encountered error. " + e.getMessage());
        }

        String logoFile = System.getProperty("logo.file");
        if (logoFile == null)
        {
            System.err.println("No logo file is specified");
        }
        try
        {
            logo = new Image(display, new FileInputStream(logoFile));
        } catch (FileNotFoundException e)
        {
            System.err.println("Load logo image file encountered error. " + e.getMessage());
        }
        XmlDialog aboutDialog = new XmlDialog(parent);
        aboutDialog.setXmlInputStream(in);
        aboutDialog.setVarObj(this);
        aboutDialog.open();
    }

    /**
     * Returns true when any argument is exactly "-debug".
     */
    public static boolean getDebug(String[] args)
    {
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("-debug"))
                return true;
        }

        return false;
    }

    /**
     * Decodes the main layout with this object as the CookSwt variable object. Nothing else in
     * this class assigns the public widget fields such as tabPane, historyTree, resultContent,
     * stackLayout and the message boxes, so the decoded XML must supply them. After that, one tab
     * is built per compiler, the history manager is created, the first tab is selected, and the
     * display is shown.
     */
    public void show() throws IOException, TemplateException
    {

        /**
         * check and initial xml configuration
         */
        String mcguiCfgFile = System.getProperty("mcgui.configuration.file");
        if (mcguiCfgFile == null)
        {
            LogError.error("No GUI configuration file is specified");
        }
        InputStream in = new FileInputStream(mcguiCfgFile);
        CookSwt cookSwtMain = new CookSwt(this);
        display = (Display) cookSwtMain.xmlDecode(in);
        whiteColor = display.getSystemColor(SWT.COLOR_WHITE);
        // For each compiler: normalize the base directory, take the info and generator template
        // names (defaulting to compiler_info_gui.ftl and generator.ftl), create its CompilerInfo,
        // and get its layout source. If mcgui.xml.ftl exists in the base directory, it is rendered
        // with the CompilerInfo's FreeMarker configuration and root model; otherwise mcgui.xml is
        // read directly.
        for (String compiler : compilers)
        {
            String baseDir = prop.getProperty(compiler);
            baseDir = FileUtils.normalize(baseDir);
            String compilerInfoFile = prop.getProperty("compiler.info.file", "compiler_info_gui.ftl");
            String compilerGeneratorFile = prop.getProperty("compiler.generator.file", "generator.ftl");
            CompilerInfo ci = new CompilerInfo(this, compiler, licenseServer, compilerOptionName, baseDir, compilerGeneratorFile, compilerInfoFile);
            ci.setBrowseDirectoryDialog(browseDirectoryDialog);
            CookSwt cookSwtTab = new CookSwt(ci);
            String readFile = "mcgui.xml";
            File file = new File(baseDir, readFile);
            InputStream input;
            File ftlFile = new File(baseDir, readFile + ".ftl");
            // The stream factory is first set from generator.ftl's ASCII check; when a layout
            // template exists, its own check overrides that just below, so the order of these two
            // calls matters.
            initStreamFactory(baseDir);
            try
            {
                if (ftlFile.exists())
                {
                    boolean ascii = FileUtils.isAsciiFile(new File(baseDir, readFile + ".ftl"));
                    InputStreamFactory.initInstance(!ascii);
                    Writer out = new StringWriter();
                    Template varTemp = ci.getMain().getConfiguration().getTemplate(
                            readFile + ".ftl");
                    varTemp.process(ci.getMain().getRootModel(), out);
                    input = new ByteArrayInputStream(out.toString().getBytes());
                } else
                {
                    input = InputStreamFactory.getDefault().getInputStream(file);
                }
            } catch (FileNotFoundException e)
            {
                LogError.error(e.getMessage());
                LogError.debug(e);
                continue;
            }
            // The tab and its composite are created before decoding so the layout can be built
            // into the composite.
            TabItem compilerTab = new TabItem(tabPane, SWT.NONE);
            Composite composite = new Composite(tabPane, SWT.NONE);
            composite.setLayout(new FillLayout());
            try
            {
                // A CookXmlException disposes the new tab and composite and skips the compiler.
                // Template and CompilerInfo errors are only logged, so that tab is still
                // registered, with whatever fillInfo completed.
                cookSwtTab.xmlDecode(input, null, "composite", composite);
                ci.fillInfo();
            } catch (CookXmlException e)
            {
                LogError.error(e.getMessage());
                LogError.debug(e);
                compilerTab.dispose();
                composite.dispose();
                continue;
            } catch (TemplateException e)
            {
                LogError.error(e.getMessage());
            } catch (CompilerInfoException e)
            {
                LogError.error(e.getMessage());
            }
            compilerTab.setText(compiler);
            compilerTab.setControl(composite);
            SWTTextAppender.setLogText(ci.logText);
            // Registering in both maps together keeps tab2ComInfo and com2Tab consistent for every
            // compiler that reached this point.
            tab2ComInfo.put(compilerTab, ci);
            com2Tab.put(compiler, compilerTab);
        }
        Color color = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        resultContent.setBackground(color);
        historyManager = new HistoryManager(historyTree);

        // The first shell of the display is taken as the main window; dialogs and message boxes
        // elsewhere use it as their parent.
        shell = display.getShells()[0];
        tabPane.setSelection(0);
        curTabItem = tabPane.getItem(0);
        // When this listener runs the selection has already changed, while curTabItem still holds
        // the old tab. If the old tab's compiler is running, the user is asked: NO reselects the
        // old tab and returns, any other answer cancels the running job. The new tab is then
        // recorded.
        tabPane.addSelectionListener(new SelectionAdapter()
        {

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                CompilerInfo ci = tab2ComInfo.get(curTabItem);
                if (ci.isExecuting())
                {
                    MessageBox messageBox = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                    messageBox.setMessage("Are you sure you want to change the compiler? This will stop current process.");
                    int choice = messageBox.open();
                    if (choice == SWT.NO)
                    {
                        tabPane.setSelection(curTabItem);
                        return;
                    } else
                    {
                        ci.cancel();
                    }
                }

                int index = tabPane.getSelectionIndex();
                curTabItem = tabPane.getItem(index);

            }
        });
        SwtUtils.showDisplay(display);

    }

    /**
     * Falls back to a text message when the variables file is missing, cannot be parsed or cannot
     * be read, and parse and read errors also open an error dialog. On success the memory label
     * and info table are filled through ResultInformation, the result composite is put on top, and
     * each parent is laid out again so the switch is shown.
     */
    public void showResultInfo(String name, String variablesFile)
    {
        if (variablesFile == null || (!new File(variablesFile).exists()))
        {
            moveTextOnTop(Messages.getMessage("info.timing.power.file"));
            return;
        }
        try
        {
            resultInfo = new ResultInformation(memorySize, infoTable, variablesFile);
            resultInfo.load();
        } catch (SAXException e)
        {
            moveTextOnTop(Messages.getMessage("info.timing.power.file"));
            new ErrorDialog(shell, e);
            return;
        } catch (IOException e)
        {
            moveTextOnTop(Messages.getMessage("info.timing.power.file"));
            new ErrorDialog(shell, e);
            return;
        }
        stackLayout.topControl = resultComposite;
        memorySize.getParent().layout();
        infoTable.getParent().layout();
        resultComposite.getParent().layout();
    }

    /**
     * Collects the value after every -license flag and joins them with "&": "-license a -license
     * b" gives "a&b". A flag at the end of the arguments, or one followed by another dash-prefixed
     * token, throws, and so does having no flag at all.
     */
    public static String getLicense(String[] args)
    {
        List<String> licenses = new ArrayList<String>();
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("-license"))
            {
                if (i + 1 == args.length)
                    throw new IllegalArgumentException("No value for option -license");
                if (args[i + 1].startsWith("-"))
                    throw new IllegalArgumentException("No value for option -license");
                licenses.add(args[i + 1]);
            }
        }
        if (licenses.size() == 0)
            throw new IllegalArgumentException("No option -license specific");
        return StringUtils.join("&", licenses.toArray(new String[0]));
    }

    /**
     * A generator.ftl that fails the ASCII check makes the factory start with initInstance(true).
     * An IOException is wrapped in an Error, which escapes show's declared exceptions.
     */
    private void initStreamFactory(String baseDir)
    {
        try
        {
            boolean ascii = FileUtils.isAsciiFile(new File(baseDir, "generator.ftl"));
            InputStreamFactory.initInstance(!ascii);
        } catch (IOException e)
        {
            throw new Error(e);
        }
    }

    /**
     * The same exit path as exitAction, used when the window's close button is pressed; when the
     * user declines, doit is set to false so the window stays open.
     */
    public ShellListener shellListener = new ShellAdapter()
    {
        public void shellClosed(ShellEvent e)
        {
            if (canExit())
            {
                // terminate all runnable threads
                ExecutorThread.stopAll();
                Display.getCurrent().getShells()[0].dispose();
            } else
            {
                e.doit = false;
            }
        }
    };

    private void errorDelete(File file)
    {
        MessageBox errorMessage = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
        errorMessage.setText("Error");
        errorMessage.setMessage("Cannot delete " + file.getAbsolutePath());
        errorMessage.open();
    }

    /**
     * Only an explicit YES returns true; any other result of the box counts as a refusal.
     */
    private boolean canDelete(File file)
    {
        String type = file.isDirectory() ? "directory" : "file";
        MessageBox deleteMessageBox = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
        deleteMessageBox.setText("Confirm File Delete");
        deleteMessageBox.setMessage("Are you sure you want to delete the " + type + " " + file.getAbsolutePath());
        int choice = deleteMessageBox.open();
        if (choice == SWT.YES)
            return true;
        return false;
    }

    private boolean askUser(String title, String message)
    {
        MessageBox deleteMessageBox = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
        deleteMessageBox.setText(title);
        deleteMessageBox.setMessage(message);
        int choice = deleteMessageBox.open();
        if (choice == SWT.YES)
            return true;
        return false;
    }

    /**
     * exitMessageBox comes from the decoded layout. On YES the history is stored and all
     * sub-shells are disposed; if storing fails, the error is shown but true is still returned, so
     * the exit goes on.
     */
    private boolean canExit()
    {
        int choice = exitMessageBox.open();
        if (choice == SWT.YES)
        {
            try
            {
                historyManager.store();
                XmlSubShell.disposeAll();
            } catch (IOException e)
            {
                new ErrorDialog(shell, e);
            }
            return true;
        }
        return false;
    }

    /**
     * Builds an ordered option-to-value map for the selected tab and writes it as one line. A null
     * value is written as a bare option, a String as the option plus the quoted value, and an
     * ArrayList as the option repeated once per value. For example, {-c:"m1", -f:null, -d:[x,y]}
     * becomes: -c "m1" -f -d "x" -d "y".
     */
    public void saveConfig() throws IOException
    {

        final LinkedHashMap<String, Object> hashOption = new LinkedHashMap<String, Object>();
        TabItem comTab = tabPane.getSelection()[0];
        CompilerInfo comInfo = tab2ComInfo.get(comTab);
        Map<String, Control> controls = comInfo.getAllControls();

        String memoryName = comInfo.getMemoryName();
        // The file dialog opens before the map is built, with memoryName.cfg suggested; a
        // cancelled dialog returns null and nothing is written at the end.
        String pathTemplate = saveFileDialog(memoryName + ".cfg");

        // add word,bit, mux compiler name
        String[] muxWordBitCompiler = parseWordBitMuxCompilerName();
        // add compiler option
        String compilerOpt = muxWordBitCompiler[6];
        String compilerName = muxWordBitCompiler[7];
        // The compiler, mux, word and bit entries go in first, and the LinkedHashMap keeps that
        // insertion order, so they lead the saved line.
        hashOption.put(compilerOpt, compilerName);
        // add mux option
        String muxOpt = muxWordBitCompiler[0];
        String muxValue = muxWordBitCompiler[1];
        hashOption.put(muxOpt, muxValue);
        // add word option
        String wordOpt = muxWordBitCompiler[2];
        String wordValue = muxWordBitCompiler[3];
        hashOption.put(wordOpt, wordValue);
        // add bit option
        String bitOpt = muxWordBitCompiler[4];
        String bitValue = muxWordBitCompiler[5];
        hashOption.put(bitOpt, bitValue);

        // get content of controls
        String temp = "";
        Iterator it = controls.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            String key = (String) entry.getKey();

            if (value instanceof COCombo)
            {
                COCombo coComboValue = (COCombo) value;
                String coComboOption = coComboValue.getOption();
                if (coComboOption != null)
                {
                    // The controls keyed MUX, WORD and BIT are skipped because their options were
                    // already added from parseWordBitMuxCompilerName.
                    if ("MUX".equals(key) || "WORD".equals(key) || "BIT".equals(key))
                        continue;
                    hashOption.put(coComboValue.getOption(), coComboValue.getText());
                } else
                    // coCombo group
                {
                    // A combo without its own option takes the option and value of its selected
                    // item, and adds nothing when there is no item or the item has no option.
                    COComboItem item = coComboValue.getCOComboItem();
                    String opt = item == null ? null : item.getOption();
                    if (opt != null)
                        hashOption.put(item.getOption(), item.getValue());
                }
            }
            if (value instanceof COText)
            {
                COText coTextValue = (COText) value;
                String textValue = coTextValue.getText();
                String opt = coTextValue.getOption();
                // Disabled, option-less or blank text fields are left out. Spaces are stored as
                // %20 so that the value stays one token when loadTemplate splits the line on
                // spaces; loadTemplate turns %20 back into spaces for text controls.
                if (coTextValue.isEnabled() && opt != null && textValue != null && textValue.trim().length() > 0)
                {
                    hashOption.put(coTextValue.getOption(), coTextValue.getText().replaceAll(" ", "%20"));
                }
            }
            if (value instanceof COCheck)
            {
                COCheck coCheckValue = (COCheck) value;
                if (coCheckValue.getSelection())
                {
                    String optionSelected = coCheckValue.getOptionInTrue();
                    String valueSelected = coCheckValue.getValueInTrue();
                    if (optionSelected == null)
                        continue;
                    // A repeated option turns into a list: two checked boxes with the option -d
                    // and values x and y give [x, y], which is saved as -d "x" -d "y".
                    Object obj = hashOption.get(optionSelected);
                    if (obj != null)
                    {
                        if (obj instanceof String)
                        {
                            ArrayList<String> values = new ArrayList<String>();
                            values.add((String) obj);
                            values.add(valueSelected);
                            hashOption.put(optionSelected, values);
                        } else if (obj instanceof ArrayList)
                        {
                            ((ArrayList<String>) hashOption.get(optionSelected)).add(valueSelected);
                        }
                    } else
                        hashOption.put(optionSelected, valueSelected);
                } else
                { // not selected
                    // For an unchecked box with an existing entry, the new value is the false
                    // value, a space, the option, a space and the old value: false value b with an
                    // existing -o a gives the entry -o "b -o a".
                    String optionSelected = coCheckValue.getOptionInFalse();
                    String valueSelected = coCheckValue.getValueInFalse();
                    if (optionSelected == null)
                        continue;
                    if (valueSelected == null)
                        valueSelected = "";
                    if (hashOption.containsKey(optionSelected))
                    {
                        valueSelected += " " + optionSelected + " " + hashOption.get(optionSelected);
                        hashOption.put(optionSelected, valueSelected);
                    } else
                    {
                        hashOption.put(optionSelected, valueSelected);
                    }
                }
            }
        }

        // print content of controls
        Iterator<Map.Entry<String, Object>> it1 = hashOption.entrySet().iterator();
        while (it1.hasNext())
        {
            Map.Entry entry = (Map.Entry) it1.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            // Entries with an empty option name are never written.
            if ("".equals(key))
                continue;
            if (value == null)
            {
                temp += " " + key;
            } else if (value instanceof String)
            {
                temp += " " + key + " " + "\"" + value + "\"";
            } else if (value instanceof ArrayList)
            {
                for (String val : (ArrayList<String>) value)
                    temp += " " + key + " " + "\"" + val + "\"";
            }
        }

        // Any IOException while writing is reported as a permission problem for the chosen path.
        try
        {
            // Create file
            if (pathTemplate != null)
            {
                FileWriter fstream = new FileWriter(pathTemplate);
                BufferedWriter out = new BufferedWriter(fstream);
                out.write(temp.trim());

                // Close the output stream
                out.close();
                MessageBox result = new MessageBox(shell);
                result.setMessage("Saved successfully.");
                result.open();
            }
        } catch (IOException e)
        {
            MessageBox result = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
            result.setMessage(pathTemplate + "\nYou don't have permission to save in this location.");
            result.open();
        }
    }

    /**
     * Applies a saved .cfg file to the matching compiler tab, one line at a time. For each line it
     * finds the compiler name, selects that tab, checks the options against the generator
     * template, applies values to the controls, resets untouched default controls, and finally
     * sets mux, word and bit. Any exception closes the attempt with an error dialog carrying its
     * message.
     */
    public void loadTemplate() throws IOException
    {
        try
        {
            String pathFile;
            pathFile = loadFileDialog(new String[] { "Configuration Files (*.cfg)", "All Files (*)" }, new String[] { "*.cfg", "*" });
            if (pathFile == null)
                return;
            FileInputStream fstream = new FileInputStream(pathFile);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null)
            {
                strLine = strLine.trim();
                // Collapses doubled separators before splitting, so two spaces between tokens give
                // one split point.
                strLine = strLine.replaceAll("  "," ");
                String compilerOption = compilerOptionName;
                // remove all " of template and parse to arguments
                String[] templateArrayArg = strLine.split(" ");
                List<String> tpArgLst = new ArrayList<String>();
                String compilerNameFromTemplate = null;
                for (int i = 0; i < templateArrayArg.length; i++)
                {
                    // Surrounding quotes are removed in place, so storeVariable below sees
                    // unquoted tokens, including the compiler pair.
                    templateArrayArg[i] = templateArrayArg[i].replaceAll("^\"|\"$", "");
                    // The compiler option and its value are taken out of tpArgLst and not passed
                    // to checkOptions: -compiler "memA" -w 64 gives the name memA and tpArgLst
                    // [-w, 64]. A trailing compiler option with no value stays in the list.
                    if (i < templateArrayArg.length - 1 && templateArrayArg[i].equals("-" + compilerOption))
                    {
                        templateArrayArg[i + 1] = templateArrayArg[i + 1].replaceAll("^\"|\"$", "");
                        compilerNameFromTemplate = templateArrayArg[i + 1];
                        i++;
                    } else
                    {
                        tpArgLst.add(templateArrayArg[i]);
                    }
                }
                Map<String, List<String>> argLst = storeVariable(templateArrayArg);
                // get selected compiler from template configuration file
                if (compilerNameFromTemplate == null)
                {
                    new ErrorDialog(shell, "The compiler name is not found into the configuration file " + pathFile, true);
                    return;
                }
                // The compiler name must match a tab built in show; otherwise an error dialog is
                // shown and loading stops.
                TabItem compilerTab = com2Tab.get(compilerNameFromTemplate);
                if (compilerTab == null)
                {
                    new ErrorDialog(shell,
                            "The compiler name '" + compilerNameFromTemplate + "' is not found " + "in the database", true);
                    return;
                }
                // Selecting the tab here matters because ignorgeWordBitMux,
                // parseWordBitMuxCompilerName and fillInWordBitMux all work on tabPane's current
                // selection.
                tabPane.setSelection(compilerTab);
                // Open file generator.ftl to check whether the options are valid
                CompilerInfo comInfo = tab2ComInfo.get(compilerTab);
                // The custom-name flag is cleared before values are applied and read again at the
                // end of the line to decide whether to rebuild the memory name.
                comInfo.resetCustomMemoryNameFlag();
                String pathSourceCompiler = comInfo.getBaseDir();
                // With no base directory only an error dialog is shown, and the option values are
                // still applied below.
                if ("".equals(pathSourceCompiler))
                {
                    new ErrorDialog(shell, "No compiler directory");
                } else
                {
                    // Get input stream generator.ftl;
                    File file = new File(pathSourceCompiler, "generator.ftl");
                    // The options block from generator.ftl plus COMMAND_ADDITIONAL is the
                    // definition against which the line's tokens are checked.
                    InputStream inStr = FileUtils.getInputStream(file);
                    // Get option list ex: 'options=....../]'
                    String optionsDef = parseOptionsDef(inStr, PATTERN_START, PATTERN_END);
                    optionsDef = optionsDef.concat(COMMAND_ADDITIONAL);
                    comInfo.checkOptions(tpArgLst.toArray(new String[] {}), optionsDef);
                }
                // Used as a set of controls that were set from the file, so the default reset
                // below leaves them alone.
                Map<Control, String> modifiedControls = new HashMap<Control, String>();
                for (String option : argLst.keySet())
                {
                    List<String> values = argLst.get(option);
                    // An option with no value can only select a check box.
                    if (values.size() == 0)
                    {
                        Control control = comInfo.getControl(option, "");
                        if (control instanceof COCheck)
                        {
                            COCheck ctl = (COCheck) control;
                            ctl.setSelection(true);
                            modifiedControls.put(control, "");
                        }
                    } else
                    {
                        // Text values get %20 turned back into spaces. Combos that are the mux,
                        // word or bit are skipped here and set later by fillInWordBitMux, and they
                        // are also kept out of modifiedControls.
                        for (String value : values)
                        {
                            Control control = comInfo.getControl(option, value);
                            if (control instanceof COText)
                            {
                            	value = value.replaceAll("%20"," ");
                                ((COText) control).setText(option, value);
                            }
                            if (control instanceof COCheck)
                            {
                                ((COCheck) control).setSelection(option);
                            }
                            if (control instanceof COCombo && ignorgeWordBitMux(control))
                            {
                                ((COCombo) control).select(option, value);
                            }
                            if (control != null && ignorgeWordBitMux(control))
                            {
                                modifiedControls.put(control, "");
                            }
                        }
                    }
                }
                // Controls with default values that the file did not touch go back to their
                // defaults, so settings left from an earlier load do not remain.
                for (Control control : comInfo.getDefValcontrols())
                {
                    if (modifiedControls.containsKey(control))
                        continue;
                    if (control instanceof COCombo)
                        ((COCombo) control).setDefault();
                    if (control instanceof COCheck)
                        ((COCheck) control).setDefault();

                }
                // Quotes are removed from the whole line before fillInWordBitMux splits it again.
                strLine = strLine.replace("\"", "");
                fillInWordBitMux(strLine);
                if (!comInfo.customedMemoryName())
                {
                    comInfo.resetMemoryNameComponents();
                }
            }
            in.close();
        } catch (Exception e)
        {
            new ErrorDialog(shell, "Cannot load the configuration file. " + e.getMessage(), true);
        }
    }

    /**
     * Reads the whole stream as UTF-8 and returns the text from the first start marker through the
     * first end marker after it. For "x [#assign options = {a:1}/] y" it returns "[#assign options
     * = {a:1}/]". A missing start or end marker makes substring throw.
     */
    public String parseOptionsDef(InputStream originalData, String patternStart, String patternEnd) throws IOException
    {
        // Convert input stream to string
        String input = convertStreamToString(originalData);
        // Parser option list
        String result = input.substring(input.indexOf(patternStart));
        // Adding 2 keeps the two-character end marker in the result.
        result = result.substring(0, result.indexOf(patternEnd) + 2);
        return result;
    }

    /**
     * Sets mux, word and bit from a loaded line. It finds the combo whose option equals the
     * current mux option, selects the mux value, then the word and bit combos stored in that
     * combo's data under "cw" and "cb". A missing option gives an empty value. An unknown mux
     * lists all its items, an unknown word or bit lists the first and last items, and each then
     * stops early; exceptions are printed to stderr.
     */
    public void fillInWordBitMux(String strLine)
    {
        try
        {
            TabItem comTab = tabPane.getSelection()[0];
            CompilerInfo comInfo = tab2ComInfo.get(comTab);
            Map<String, Control> controls = comInfo.getAllControls();
            // get option of mux, bit and word
            String[] muxWordBitCompiler = parseWordBitMuxCompilerName();
            String muxOpt = muxWordBitCompiler[0];
            String wordOpt = muxWordBitCompiler[2];
            String bitOpt = muxWordBitCompiler[4];

            // parse value of mux, word and bit
            String[] templateArrayArg = strLine.split(" ");
            // Only the first value of each of the three options is used.
            Map<String, List<String>> argLst = storeVariable(templateArrayArg);
            // get value word
            List<String> listWordValue = argLst.get(wordOpt);
            String wordValue = "";
            if (listWordValue != null && listWordValue.size() > 0)
                wordValue = listWordValue.get(0);
            // get value mux
            List<String> listMuxValue = argLst.get(muxOpt);
            String muxValue = "";
            if (listMuxValue != null && listMuxValue.size() > 0)
                muxValue = listMuxValue.get(0);
            // get value bit
            List<String> listBitValue = argLst.get(bitOpt);
            String bitValue = "";
            if (listBitValue != null && listBitValue.size() > 0)
                bitValue = listBitValue.get(0);

            Iterator it = controls.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                Object value = entry.getValue();
                Object key = entry.getKey();
                if (value instanceof COCombo)
                {
                    COCombo coComboValue = (COCombo) value;
                    String coComboOption = coComboValue.getOption();
                    if (muxOpt.equals(coComboOption))
                    {
                        COCombo muxCtl = (COCombo) controls.get(key);
                        int indexMux = muxCtl.indexOf(muxValue);
                        if (indexMux < 0)
                        {
                            List<String> listRangeMux = new ArrayList<String>();
                            for (int i = 0; i < muxCtl.getItemCount(); i++)
                                listRangeMux.add(muxCtl.getItem(i));
                            new ErrorDialog(shell, "Mux out of range. Must be one of " + listRangeMux + " but was " + muxValue, true);
                            return;
                        }
                        // The word and bit combos are read from the mux combo's data only after
                        // the mux has been selected.
                        muxCtl.select(indexMux);
                        // set word
                        COCombo wordCtl = (COCombo) muxCtl.getData("cw");
                        int indexWord = wordCtl.indexOf(wordValue);

                        if (indexWord < 0)
                        {
                            List<String> listRangeWord = new ArrayList<String>();
                            int countWord = wordCtl.getItemCount();
                            if (countWord > 0)
                            {
                                listRangeWord.add(wordCtl.getItem(0));
                                listRangeWord.add(wordCtl.getItem(countWord - 1));
                                new ErrorDialog(shell, "Word out of range. Must be range of " + listRangeWord + " but was " + wordValue, true);
                            }
                            return;
                        }
                        wordCtl.select(indexWord);
                        // set bit
                        COCombo bitCtl = (COCombo) muxCtl.getData("cb");
                        int indexBit = bitCtl.indexOf(bitValue);
                        if (indexBit < 0)
                        {
                            List<String> listRangeBit = new ArrayList<String>();
                            int countBit = bitCtl.getItemCount();
                            if (countBit > 0)
                            {
                                listRangeBit.add(bitCtl.getItem(0));
                                listRangeBit.add(bitCtl.getItem(countBit - 1));
                                new ErrorDialog(shell, "Bit out of range. Must be range of " + listRangeBit + " but was " + bitValue, true);
                            }
                            return;
                        }
                        bitCtl.select(indexBit);
                    }
                }
            }
        } catch (Exception e)
        {
            System.err.println("Error: " + e.getMessage());
        }
    }

    /**
     * Groups tokens by option: a dash-prefixed token is an option, and a following token without a
     * dash is one of its values. An option followed by another option, or at the end, gets an
     * empty list. For example, [-a, 1, -b, -a, 2] gives {-a:[1, 2], -b:[]}. A value starting with
     * a dash counts as an option, and any exception returns null.
     */
    public Map<String, List<String>> storeVariable(String[] args)
    {
        try
        {
            Map<String, List<String>> result = new HashMap<String, List<String>>();
            for (int i = 0; i < args.length; i++)
            {
                if (i < args.length - 1)
                {
                    if (args[i].startsWith("-"))
                    {
                        if (!args[i + 1].startsWith("-"))
                        {
                            if (result.containsKey(args[i]))
                            {
                                String key = args[i];
                                List<String> value = result.get(args[i]);
                                value.add(args[i + 1]);
                                result.put(key, value);
                            } else
                            {
                                List<String> dataValue = new ArrayList<String>();
                                dataValue.add(args[i + 1]);
                                result.put(args[i], dataValue);
                            }
                        } else
                        {
                            result.put(args[i], new ArrayList<String>());
                        }
                    }
                } else
                {
                    if (args[i].startsWith("-"))
                    {
                        result.put(args[i], new ArrayList<String>());
                    }
                }
            }
            return result;
        } catch (Exception e)
        {
            System.err.println("Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * saveConfig treats a null result as a cancelled dialog and writes nothing.
     */
    public String saveFileDialog(String defaultFileName) throws IOException
    {
        SafeSaveDialog dialog = new SafeSaveDialog(shell);
        dialog.setFilterNames(new String[] { "Configuration Files (*.cfg)", "All Files (*)" });
        dialog.setFilterExtensions(new String[] { "*.cfg", "*" });
        if (defaultFileName != null)
            dialog.setFileName(defaultFileName);
        String path = dialog.open();
        return path;
    }

    /**
     * A null filter path, as passed by the two-argument overload, leaves the dialog at its default
     * directory.
     */
    public String loadFileDialog(String filterPath, String[] filterNames, String[] filterExtensions)
    {
        FileDialog dialog = new FileDialog(shell);
        dialog.setFilterPath(filterPath);
        dialog.setFilterNames(filterNames);
        dialog.setFilterExtensions(filterExtensions);
        dialog.setOverwrite(false);
        String path = dialog.open();
        return path;
    }

    public String loadFileDialog(String[] filterNames, String[] filterExtensions)
    {
        return loadFileDialog(null, filterNames, filterExtensions);
    }

    /**
     * Decodes the stream as UTF-8 in 1024-character chunks, closes the stream in the finally block
     * even when reading fails, and returns an empty string for a null stream.
     */
    public String convertStreamToString(InputStream is) throws IOException
    {
        if (is != null)
        {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try
            {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1)
                {
                    writer.write(buffer, 0, n);
                }
            } finally
            {
                is.close();
            }
            return writer.toString();
        } else
        {
            return "";
        }

    }

    /**
     * Returns false only for a combo whose option matches the mux, word or bit option of the
     * selected tab's current mux, and true for every other control. The word and bit combos are
     * found in the MUX control's data under the mux text plus "w" or "b": with mux text "4", the
     * keys are "4w" and "4b".
     */
    public boolean ignorgeWordBitMux(Control control)
    {
        if (control instanceof COCombo)
        {
            TabItem comTab = tabPane.getSelection()[0];
            CompilerInfo comInfo = tab2ComInfo.get(comTab);
            Map<String, Control> controls = comInfo.getAllControls();
            COCombo muxCtl = (COCombo) controls.get("MUX");
            String muxOpt = muxCtl.getOption();
            String muxValue = muxCtl.getText();

            COCombo wordCtrl = (COCombo) muxCtl.getData(muxValue + "w");
            String wordOpt = wordCtrl.getOption();
            COCombo bitCtrl = (COCombo) muxCtl.getData(muxValue + "b");
            String bitOpt = bitCtrl.getOption();
            if (control != null
                    && (muxOpt.equals(((COCombo) control).getOption()) || wordOpt.equals(((COCombo) control).getOption()) || bitOpt.equals(((COCombo) control)
                            .getOption())))
            {
                return false;
            }

        }
        return true;
    }

    /**
     * Packs the current selections into eight slots: 0 and 1 mux option and text, 2 and 3 word
     * option and text, 4 and 5 bit option and text, 6 the dash-prefixed compiler option, and 7 the
     * compiler name. saveConfig reads every slot, and fillInWordBitMux reads only the option
     * slots.
     */
    public String[] parseWordBitMuxCompilerName()
    {
        String[] result = new String[8];
        TabItem comTab = tabPane.getSelection()[0];
        CompilerInfo comInfo = tab2ComInfo.get(comTab);
        Map<String, Control> controls = comInfo.getAllControls();
        // get name and value of mux
        COCombo muxCtl = (COCombo) controls.get("MUX");
        String muxOpt = muxCtl.getOption();
        String muxValue = muxCtl.getText();
        result[0] = muxOpt;
        result[1] = muxValue;

        // get name and value of word
        COCombo wordCtrl = (COCombo) muxCtl.getData(muxValue + "w");
        String wordOpt = wordCtrl.getOption();
        String wordValue = wordCtrl.getText();
        result[2] = wordOpt;
        result[3] = wordValue;

        // get name and value of bit
        COCombo bitCtrl = (COCombo) muxCtl.getData(muxValue + "b");
        String bitOpt = bitCtrl.getOption();
        String bitValue = bitCtrl.getText();
        result[4] = bitOpt;
        result[5] = bitValue;

        // get option and value of compiler
        String compilerOpt = "-" + compilerOptionName;
        String compilerName = comInfo.getCompilerName();
        result[6] = compilerOpt;
        result[7] = compilerName;

        return result;
    }

}
