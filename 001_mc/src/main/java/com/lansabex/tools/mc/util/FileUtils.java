package com.lansabex.tools.mc.util;

import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 * This utility contains a group of operation about files. 
 *  1. Normalize a file path.
 *  2. Cat (concatenate) multiple files to one
 *  3. Delete a file or folder
 *  4. Create file writer or file output stream
 *  5. Judge the file whether is ASCII file or not
 *  6. Get all size of files in the path
 * </pre>
 */
public final class FileUtils {

    public static final String FILE_SEPERATOR   = "/";

    private FileUtils() {
    }

    /**
     * @description get the content of the file as a string
     * @param file
     * @return the file content
     * @throws IOException
     */
    public static String getFileContent(File file) throws IOException {
        // Bytes are decoded with the platform default charset, so the same file can give different
        // text on machines with different defaults.
        byte[] b = getBytes(file);
        return new String(b);
    }

    /**
     * @description get all bytes of the file
     * @param file
     * @return byte[]
     * @throws IOException
     */
    public static byte[] getBytes(File file) throws IOException {
        // The length is taken at the time of the call and cast to int, so the array holds at most
        // Integer.MAX_VALUE bytes.
        byte[] b = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        in.read(b);
        in.close();
        return b;
    }

    /**
     * Reads dstream to its end and leaves it open; closing it is up to the caller.
     */
    public static byte[] dump(InputStream dstream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cat(out, dstream);
        return out.toByteArray();
    }

    public static byte[] dump(String fileName) throws IOException {
        return dump(new File(fileName));
    }

    public static byte[] dump(File file) throws IOException {
        // This overload opens the stream itself, so it also closes it after reading.
        FileInputStream in = new FileInputStream(file);
        byte[] b = dump(in);
        in.close();
        return b;
    }

    /**
     * @description concatenate files to one file
     */
    public static void cat(String output, String ... inputs) throws IOException {
        // The output file is created or truncated, parent directories included, and the inputs are
        // appended in argument order through one 8 KiB buffer. With no inputs, an empty file is
        // left behind.
        byte[] buf = new byte[8 * 1024];

        BufferedOutputStream out = new BufferedOutputStream(
            newFileOutputStream(output));
        for (String file : inputs) {
            FileInputStream in = new FileInputStream(file);
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
        }
        out.flush();
        out.close();
    }

    /**
     * Each input is closed once it has been copied, so the caller hands over every stream passed
     * in. The output file is closed at the end.
     */
    public static void cat(String output, InputStream ... inputs) throws IOException {
        byte[] buf = new byte[8 * 1024];

        BufferedOutputStream out = new BufferedOutputStream(
            newFileOutputStream(output));
        for (InputStream in : inputs) {
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
        }

        out.flush();
        out.close();
    }

    /**
     * Nothing is closed here: the caller keeps ownership of output and of every input, and output
     * is only flushed.
     */
    public static void cat(OutputStream output, InputStream ... inputs) throws IOException {
        byte[] buf = new byte[8 * 1024];

        for (InputStream in : inputs) {
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
        }

        output.flush();
    }

    /**
     * @description normalize the path
     * @param path
     * @return normalized path
     * @throws IOException
     */
    public static String normalize(String path) throws IOException {
        // The canonical form is absolute with "." and ".." resolved, so for a relative path the
        // result depends on the working directory.
        String s = new File(path).getCanonicalPath();
        // Backslash runs become slashes first, so a mixed run such as "\/\" turns into "///",
        // which the next step collapses to one slash.
        s = s.replaceAll("\\\\+", "/");
        s = s.replaceAll("//+", "/");
        return s;
    }

    /**
     * @description make a file named name + '.' + extension in the path
     * @param path
     * @param name
     * @param extension
     * @return file name with file path
     */
    public static File mkfile(String path, String name, String extension) {
        // Only builds the File object; nothing is created on disk. Example: ("out", "report",
        // "txt") gives out/report.txt. An extension that already starts with a dot ends up with
        // two.
        return new File(path, name + "." + extension);
    }

    /**
     * @description make a file named name in the path
     * @param path
     * @param name
     * @return file name with file path
     */
    public static File mkfile(String path, String name) {
        return new File(path, name);
    }

    public static boolean rm(String ... files) {
        // Each name is handled independently; a failure on one is logged and does not stop the
        // rest.
        for (String fileName : files) {
            File file = new File(fileName);
            delete(file);
        }
        return false;
    }

    /**
     * @description delete a file, or a directory together with all files in it.
     * @param path
     * @return true if the path itself was deleted
     */
    private static boolean delete(File path) {
        // listFiles returns null for a regular file, so a plain file goes straight to the final
        // delete. Children go first because File.delete only removes an empty directory.
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (File file : files)
                    if (file.isDirectory()) {
                        delete(file);
                    } else {
                        if (file.delete()) {
                            Logger.logger.debug("Deleted " + file);
                        } else {
                            Logger.logger.error("Cannot delete the " + file);
                        }
                    }
            }
        }

        // Also reached when path does not exist; the delete then fails and is logged as an error.
        if (path.delete()) {
            Logger.logger.debug("Deleted " + path);
            return true;
        } else {
            Logger.logger.error("Cannot delete the " + path);
            return false;
        }
    }

    public static FileWriter newFileWriter(String outputFile) throws IOException {
        return newFileWriter(outputFile, false);
    }

    public static FileWriter newFileWriter(String outputFile, boolean append)
        throws IOException {
        // A bare file name has no parent, so nothing is created and the file lands in the working
        // directory.
        File file = new File(outputFile).getParentFile();
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
        // FileWriter encodes with the platform default charset. With append false, an existing
        // file is truncated.
        FileWriter out = new FileWriter(outputFile, append);
        return out;
    }

    public static FileOutputStream newFileOutputStream(String outputFile)
        throws IOException {
        File file = new File(outputFile).getParentFile();
        // mkdirs does nothing when the directories exist. If they cannot be made, the
        // FileOutputStream constructor below throws instead.
        if (file != null) {
            file.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(outputFile);
        return out;
    }

    /**
     * @description check whether the file contains non-ASCII characters, only read 512 bytes of the file.
     * @param file
     * @return true if the bytes read can be encoded as US-ASCII
     * @throws IOException
     */
    public static boolean isAsciiFile(File file) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));

        // Only one read is examined, at most 512 bytes, so a non-ASCII byte further into the file
        // is not seen.
        byte[] b = new byte[512];
        int n = in.read(b);

        CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
        // An empty file makes read return -1, which gives an empty string; that always encodes, so
        // empty files count as ASCII. Bytes are decoded with the platform default charset before
        // the check.
        String s = n > 0 ? new String(b, 0, n) : "";

        in.close();
        return asciiEncoder.canEncode(s);
    }

    /**
     * @description get size of all files in the directory, including all the subfolders and sub-files
     * @param file
     * @return total size in bytes
     */
    public static long getByteSize(File file) {
        // A path that does not exist or cannot be listed gives 0, because isFile is false and
        // listFiles returns null.
        if (file.isFile()) {
            return file.length();
        } else {
            File[] sFiles = file.listFiles();
            long size = 0;
            if (sFiles == null) {
                return size;
            }
            for (int i = 0; i < sFiles.length; i++) {
                File sF = sFiles[i];
                if (sF.isFile()) {
                    size += sFiles[i].length();
                } else {
                    size += getByteSize(sF);
                }
            }
            return size;
        }
    }

    /**
     * @description find the file from the path list
     * @param fileName
     * @param listDir
     * @return the first existing file, or null
     */
    public static File find(String fileName, List<String> listDir) throws FileNotFoundException {
        // Directories are tried in list order and the first match wins; a directory with that name
        // matches too. Not finding the name returns null rather than throwing.
        for (String dir : listDir) {
            File file = new File(dir, fileName);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * @description find the file from the path list
     * @param fileName
     * @param dirs
     * @return the first existing file, or null
     */
    public static File find(String fileName, String ... dirs) throws FileNotFoundException {
        // An empty dirs array gives null.
        List<String> lstDir = new ArrayList<String>(Arrays.asList(dirs));
        return find(fileName, lstDir);
    }

    public static InputStream getInputStream(File file) throws IOException {
        // isAsciiFile opens and closes the file once before it is opened again for the returned
        // stream.
        if (isAsciiFile(file)) {
            return new FileInputStream(file);
        }
        return InputStreamFactory.getDefault().getInputStream(file); // non-ASCII file
    }

    public static InputStream getInputStream(String file) throws IOException {
        return getInputStream(new File(file));
    }

    public static List<String> getFileContentLine(String file) throws IOException {
        // FileReader decodes with the platform default charset. readLine strips line terminators,
        // so a trailing newline adds no empty line.
        BufferedReader buf = new BufferedReader(new FileReader(file));
        String line;
        List<String> lines = new ArrayList<String>();
        while ((line = buf.readLine()) != null) {
            lines.add(line);
        }
        buf.close();
        return lines;
    }
}
