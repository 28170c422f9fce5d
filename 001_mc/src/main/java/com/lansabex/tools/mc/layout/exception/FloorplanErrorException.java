/*
 * Checked exception that FloorplanLoader.loadFloorplan uses to wrap any SAXException or
 * IOException raised while reading a floorplan. Its four constructors match those of Exception.
 */
package com.lansabex.tools.mc.layout.exception;

/**
 * 模板文件：floorplan，XML文件。
 */
public class FloorplanErrorException extends Exception {

    private static final long serialVersionUID = 6161068488778391432L;

    public FloorplanErrorException() {
        super();
    }

    public FloorplanErrorException(String message) {
        super(message);
    }

    public FloorplanErrorException(Throwable cause) {
        super(cause);
    }

    public FloorplanErrorException(String message, Throwable cause) {
        super(message, cause);
    }

}
