package de.norrono.sdk.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Checksum {

    private static final String HEXES = "0123456789ABCDEF";

    public static String getHex(byte[] raw) {

        if (raw == null)
            return null;

        // Each byte becomes two uppercase hex digits, high nibble first. For example, 0x3F gives
        // "3F".
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }
        return hex.toString();
    }

    public static String getMD5Checksum(String data) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so text other than ASCII can hash
        // differently on a platform with another default.
        md.update(data.getBytes());
        byte[] digest=md.digest();
        return getHex(digest);
    }

    public static String getMD5Checksum(File file) throws Exception{

        // Get file input stream for reading the file
        // content
        if (!file.isFile()) {
            // Returns null for directories and for paths that do not exist.
            return null;
        }
        InputStream fis = new FileInputStream(file);

        // Create byte array to read data in chunks
        byte[] byteArray = new byte[1024];

        // Create MessageDigest instance for MD5
        MessageDigest md = MessageDigest.getInstance("MD5");
        int bytesCount = 0;

        // Read file data and update in message digest
        while ((bytesCount = fis.read(byteArray)) != -1) {
            md.update(byteArray, 0, bytesCount);
        }

        // The stream is closed only when reading succeeds. An exception thrown by read skips this
        // close.
        fis.close();

        byte[] digest = md.digest();
        return getHex(digest);
    }

}
