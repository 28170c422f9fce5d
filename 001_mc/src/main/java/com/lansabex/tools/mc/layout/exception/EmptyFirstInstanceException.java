/*
 * Checked exception that only hands the given message to Exception.
 */
package com.lansabex.tools.mc.layout.exception;

public class EmptyFirstInstanceException extends Exception {

private static final long serialVersionUID = 5202510709933116162L;

public EmptyFirstInstanceException(String message) {
        super(message);
    }

}
