package com.lansabex.tools.mc.gds;

import com.lansabex.tools.mc.jj.CharStream;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A CharStream over binary data for the jj token managers: each byte is one
 * char (0..255), the column of a char is its byte offset and all is on line 1.
 * The end of the data is an IOException, as the token managers expect.
 */
public class BinaryStream implements CharStream {
    private final byte[] data;
    private int pos = 0;
    private int tokenBegin = 0;

    public BinaryStream(InputStream in) throws IOException {
        data = FileUtils.dump(in);
    }

    public char BeginToken() throws IOException {
        tokenBegin = pos;
        return readChar();
    }

    public char readChar() throws IOException {
        if (pos >= data.length) {
            throw new IOException("End of data");
        }
        return (char) (data[pos++] & 0xFF);
    }

    public void backup(int amount) {
        pos -= amount;
    }

    public String GetImage() {
        return new String(GetSuffix(pos - tokenBegin));
    }

    public char[] GetSuffix(int len) {
        char[] c = new char[len];
        for (int i = 0; i < len; i++) {
            c[i] = (char) (data[pos - len + i] & 0xFF);
        }
        return c;
    }

    public int getBeginColumn() {
        return tokenBegin;
    }

    public int getEndColumn() {
        return pos - 1;
    }

    @Deprecated
    public int getColumn() {
        return getEndColumn();
    }

    public int getBeginLine() {
        return 1;
    }

    public int getEndLine() {
        return 1;
    }

    @Deprecated
    public int getLine() {
        return 1;
    }

    public void Done() {
    }
}
