/*
 * Copies a whole input file into an output file over their NIO channels.
 */
package net.weltevia.kidsworld.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {
    /**
     * Copies the whole of from into to and closes both.
     */
    public static void copyFile(FileInputStream from, FileOutputStream to) throws IOException {
        FileChannel fromChannel = from.getChannel();
        FileChannel toChannel = to.getChannel();
        try {
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
        } finally {
            // Closing each channel also closes the stream it came from, so callers must not reuse
            // either stream.
            fromChannel.close();
            toChannel.close();
        }
    }
}
