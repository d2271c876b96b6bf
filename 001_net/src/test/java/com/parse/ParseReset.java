package com.parse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Test helper: a new process starts with Parse not initialized. */
public class ParseReset {
    public static void reset() {
        // Destroys only when initialized, so a reset with no earlier init does nothing.
        if (Parse.isInitialized()) Parse.destroy();
    }

    /** A file whose data is already in Parse's file cache, as after an earlier download. */
    public static ParseFile cached(String name, byte[] data) throws IOException {
        ParseFile file = new ParseFile(name, data);
        File cache = ParseFile.getFileController().getCacheFile(file.getState());
        // Creates the cache directory first, because Files.write does not create parent
        // directories.
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), data);
        return file;
    }
}
