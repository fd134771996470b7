/*
 * Copies an asset path out of the APK into a folder, recursing through asset folders;
 * AssetManager.list tells the two apart, and each file is streamed in 8 KB chunks.
 */
package com.quadevia.tabridge.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TaAssets {

    /**
     * Copies the asset file, or the asset folder with everything in it, to destinationDir/asset.
     * An asset that does not exist throws FileNotFoundException.
     */
    public static void copyFileOrDir(Context context, String asset, String destinationDir) throws IOException {
        AssetManager assets = context.getAssets();
        String[] children = assets.list(asset);
        if (children == null || children.length == 0) {
            File target = new File(destinationDir, asset);
            target.getParentFile().mkdirs();
            // The asset is opened before the output file, so a missing asset throws before any
            // target file is created.
            try (InputStream in = assets.open(asset); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        } else {
            for (String child : children) {
                // Child names are bare, so the path is rebuilt: images with child clock_font.png
                // copies to destinationDir/images/clock_font.png.
                copyFileOrDir(context, asset + "/" + child, destinationDir);
            }
        }
    }
}
