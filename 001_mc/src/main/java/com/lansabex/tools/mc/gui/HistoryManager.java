/*
 * Keeps a persisted list of recently used locations and shows it in an SWT tree, under Today and
 * Older days groups, with each location's directory contents beneath it. The history map is keyed
 * by canonical path and kept in insertion order, and a re-added path moves to the end. load merges
 * lines from a file in the user's home folder, store rewrites the whole file, and fillTree
 * rebuilds the tree with the newest entry first. A map from tree items to paths, refilled on every
 * rebuild, turns a chosen item into a file path.
 */
package com.lansabex.tools.mc.gui;

import com.lansabex.tools.mc.util.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class HistoryManager {
    private LinkedHashMap<String, HistoryItem> history = new LinkedHashMap<String, HistoryItem>();
    /**
     * Maps each tree item to its canonical path, for location items and every file beneath them;
     * group items have no entry.
     */
    private HashMap<TreeItem, String> paths = new HashMap<TreeItem, String>();
    private Tree historyTree = null;

    public static final String TODAY_GROUP = "Today";
    public static final String OLDER_DAYS_GROUP = "Older days";
    public static final String[] GROUPS = { TODAY_GROUP, OLDER_DAYS_GROUP };

    /**
     * Maps each group name to its top-level tree item; remove uses the keys to recognize group
     * items.
     */
    private HashMap<String, TreeItem> parents = new HashMap<String, TreeItem>();

    public HistoryManager(Tree historyTree) throws IOException {
        // load must run before fillTree so that the first tree shows the stored history.
        this.historyTree = historyTree;
        load();
        fillTree();
    }

    public void add(HistoryItem hi) throws IOException {
        // Reloads first so that entries written since construction are merged in, then re-puts the
        // item, redraws the tree and writes the merged list back.
        load();
        put(hi.getLocation().getCanonicalPath(), hi);
        fillTree();
        store();
    }

    public HistoryItem getHitoryItem(String location) {
        return history.get(location);
    }

    public String getPath(TreeItem item) {
        return paths.get(item);
    }

    public static File getHistoryFile() {
        File historyDir = FileUtils.mkfile(System.getProperty("user.home"),
                ".sdsmc");
        // The folder sits in the user's home directory and is created on first use; the file
        // itself is created only by store.
        if (!historyDir.exists()) {
            historyDir.mkdir();
        }
        File historyFile = FileUtils.mkfile(historyDir.getAbsolutePath(),
                ".sdsmc.history.28");
        return historyFile;
    }

    private Date parseDate(String dateStr) throws ParseException {
        // The pattern matches the Date.toString form: weekday, month, day, time, zone and year.
        // SimpleDateFormat is not thread safe, so a new one is made on each call.
        DateFormat df = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy");
        return df.parse(dateStr);
    }

    public void remove(TreeItem item) {

        // An item whose text is a group name counts as a group: its children are removed one by
        // one, and the group itself stays.
        if (parents.containsKey(item.getText())) {
            TreeItem[] subItems = item.getItems();
            for (int i = 0; i < subItems.length; i++) {
                remove(subItems[i]);
            }
            return;
        }

        String path = paths.get(item);
        if (path != null) {
            // Only items with a stored path are handled; the path goes to FileUtils.rm before the
            // item and its children leave the tree.
            FileUtils.rm(path);
            item.removeAll();
            item.dispose();
        }
    }

    private void put(String location, HistoryItem hi) {
        // Removing first moves an existing key to the end, because LinkedHashMap keeps the old
        // position on a plain put. Example: with order A, B, putting A gives B, A.
        history.remove(location);
        history.put(location, hi);
    }

    public void load() throws IOException {
        File historyFile = getHistoryFile();
        if (!historyFile.exists()) {
            return;
        }

        BufferedReader hisFile = new BufferedReader(
                new FileReader(historyFile));

        String line = null;
        while ((line = hisFile.readLine()) != null) {
            // Each line must read name%date%location. Lines with no %, with other than three
            // fields, with a bad date or with a missing location are skipped.
            if (!Pattern.compile("%").matcher(line).find()) {
                continue;
            }

            String[] eles = line.split("%");
            if (eles.length != 3) {
                continue;
            }
            String name = eles[0];

            Date date = null;
            try {
                date = parseDate(eles[1]);
            } catch (Exception e) {
                continue;
            }

            File location = new File(eles[2]);
            if (!location.exists()) {
                continue;
            }

            HistoryItem hi = new HistoryItem(name, date, location);
            // Keyed by canonical path, so two lines for one location collapse into the later one.
            // The map is not cleared first, so load merges into what is already held.
            put(location.getCanonicalPath(), hi);
        }
        hisFile.close();
    }

    private void fill(HistoryItem hi, String group) {
        fill(hi, group, null);
    }

    private void fill(HistoryItem hi, String group, Integer index) {
        TreeItem par = parents.get(group);
        if (par == null)
            return;
        TreeItem item = null;
        if (index == null) {
            // A null index appends the item at the end of its group.
            item = new TreeItem(par, SWT.NONE);
        } else {
            item = new TreeItem(par, SWT.NONE, index);
        }
        item.setText(hi.getName());
        // store location in hashMap
        fillDirectoryTree(item, hi.getLocation());
    }

    private void fillChildren() {
        Vector<String> locations = new Vector<String>(history.keySet());
        // Walks from the end so that the most recently put entry appears first. The key list is a
        // copy, so removing from history inside the loop is allowed.
        for (int i = locations.size() - 1; i >= 0; i--) {
            String locate = locations.get(i);
            HistoryItem hi = history.get(locate);
            // Locations that have vanished since loading are dropped from history and left out of
            // the tree.
            if (!hi.getLocation().exists()) {
                history.remove(locate);
                continue;
            }
            String groupName = getGroupName(hi.getDate());
            fill(hi, groupName);
        }
    }

    public void fillTree() {
        // removeAll disposes the old tree items, so their path entries are cleared first.
        paths.clear();
        // Redraw is off while the tree is rebuilt, so it paints only once at the end.
        historyTree.setRedraw(false);
        historyTree.removeAll();

        parents = new HashMap<String, TreeItem>();
        for (int i = 0; i < GROUPS.length; i++) {
            TreeItem item = new TreeItem(historyTree, SWT.NONE);
            item.setText(GROUPS[i]);
            parents.put(GROUPS[i], item);
        }

        fillChildren();
        historyTree.setRedraw(true);
        // The Today group is always present here, because it was just created from GROUPS.
        parents.get(TODAY_GROUP).setExpanded(true);
    }

    private void fillDirectoryTree(TreeItem item, File dir) {
        try {
            // A path that cannot be resolved leaves the item with no children.
            paths.put(item, dir.getCanonicalPath());
        } catch (IOException e) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, so plain files end the
        // recursion.
        if (files == null || files.length == 0)
            return;

        for (int i = 0; i < files.length; i++) {
            if (!files[i].exists()) {
                continue;
            }
            // skip hidden files and names starting with a dot
            if (files[i].isHidden() || files[i].getName().indexOf(".") == 0) {
                continue;
            }

            // Recurses into every visible child, so a deep directory yields an equally deep tree,
            // built in one pass.
            TreeItem child = new TreeItem(item, SWT.NONE);
            child.setText(files[i].getName());
            try {
                paths.put(child, files[i].getCanonicalPath());
            } catch (IOException e) {
                continue;
            }
            fillDirectoryTree(child, files[i]);
        }
    }

    private String getGroupName(Date datetime) {
        Date curDatetime = Calendar.getInstance().getTime();
        Date curDate = getDate(curDatetime);
        Date date = getDate(datetime);
        // Compares dates cut down to the day, so any time today counts as Today and every other
        // day, past or future, counts as Older days.
        if (date.compareTo(curDate) == 0) {
            return TODAY_GROUP;
        }

        return OLDER_DAYS_GROUP;
    }

    private Date getDate(Date datetime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(datetime);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);
        // clear drops the hour, minute, second and millisecond, leaving midnight of the same day
        // in the default time zone.
        cal.clear();
        // set a month to 'month', it uses month=0 for January, month=1 for
        // february and so forth
        cal.set(year, month, date);
        return cal.getTime();
    }

    public void store() throws IOException {
        BufferedWriter out = new BufferedWriter(new FileWriter(
                getHistoryFile()));
        // Falls back to a newline when the property is absent.
        String eol = System.getProperty("line.separator", "\n");

        // Writes the entries in map order and replaces the file's old content. Each line is the
        // item's toString, which load reads back only when it has the three-field % form.
        for (String location : history.keySet()) {
            HistoryItem hi = history.get(location);
            out.write(hi.toString() + eol);
        }
        out.close();
    }

    public void remove(Object ob) throws IOException {
    }

}
