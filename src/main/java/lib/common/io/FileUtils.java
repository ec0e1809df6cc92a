package lib.common.io;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils
{
    /** The children of a directory; empty when it is no directory. */
    public static File[] listFiles(File directory)
    {
        final File[] files = directory.listFiles();
        return files == null ? new File[0] : files;
    }

    public static File[] listMatching(File directory, FileFilter filter)
    {
        final File[] files = directory.listFiles(filter);
        return files == null ? new File[0] : files;
    }

    /** Deletes a file, or a directory with everything inside it. */
    public static void deleteRecursively(File file)
    {
        if (file.isDirectory()) for (File child : listFiles(file)) deleteRecursively(child);
        file.delete();
    }

    /** The file name without directories and extension. */
    public static String getBaseName(String path)
    {
        final String name = path.substring(path.lastIndexOf('/') + 1);
        final int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The extension without the dot, or "" when there is none. */
    public static String getExtension(String path)
    {
        final String name = path.substring(path.lastIndexOf('/') + 1);
        final int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static long copy(InputStream input, OutputStream output) throws IOException
    {
        final byte[] buffer = new byte[8192];
        long total = 0;
        for (int n; (n = input.read(buffer)) != -1; total += n) output.write(buffer, 0, n);
        return total;
    }

    public static void write(byte[] data, File file) throws IOException
    {
        try (OutputStream output = new FileOutputStream(file)) { output.write(data); }
    }
}
