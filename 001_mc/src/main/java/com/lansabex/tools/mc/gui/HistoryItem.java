package com.lansabex.tools.mc.gui;

import java.io.File;
import java.util.Date;

/**
 * One generated memory in the history: its name, when it was generated and
 * where. toString gives the line HistoryManager stores and reads back.
 */
public class HistoryItem {
    private final String name;
    private final Date date;
    private final File location;

    public HistoryItem(String name, Date date, File location) {
        this.name = name;
        this.date = date;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    public File getLocation() {
        return location;
    }

    /** name%date%path, the date as Date.toString gives it */
    @Override
    public String toString() {
        return name + "%" + date + "%" + location.getAbsolutePath();
    }
}
