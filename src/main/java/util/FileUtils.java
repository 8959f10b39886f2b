/*
 * Holds a file helper that drains an input stream into a file in 8192-byte chunks.
 */
package util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Writes the whole stream to file, replacing it, and closes both.
     */
    public static void copyToFile(InputStream inputStream, File file) throws IOException {
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
            final byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of stream; writing only the bytes just read keeps stale
            // buffer contents out of the file.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
