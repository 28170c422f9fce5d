package com.lansabex.tools.mc.io;

import java.io.Writer;

/**
 * A writer that discards everything written to it.
 */
public class NullWriter extends Writer {
    @Override
    public void write(char[] cbuf, int off, int len) {
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
