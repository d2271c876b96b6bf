package com.parse;

/** Test helper: a new process starts with Parse not initialized. */
public class ParseReset {
    public static void reset() {
        if (Parse.isInitialized()) Parse.destroy();
    }
}
