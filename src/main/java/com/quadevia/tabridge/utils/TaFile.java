package com.quadevia.tabridge.utils;

import java.io.File;

public class TaFile {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Deletes a folder with everything in it; a plain file is deleted too.
     */
    public static void deleteFolder(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        // listFiles() returns null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        file.delete();
    }
}
