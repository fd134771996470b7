/*
 * Robolectric tests for two helpers: MapUtil turning JSON into React Native maps, and Checksum's
 * hex and MD5 functions on strings, files and folders.
 */
package com.quadevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.quadevia.push.utils.MapUtil;

import de.norrono.sdk.tools.Checksum;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void convertsNestedJsonToAWritableMap() throws Exception {
        // The input mixes an int, a long past int range, a double, a string, a boolean, and an
        // array holding each of these plus a nested object and array.
        ReadableMap map = MapUtil.convertJsonToWritableMap(new JSONObject(
                "{\"a\":{\"b\":[1,12345678901,2.5,\"x\",true,{\"c\":false},[7]]},\"n\":2,\"l\":12345678901,\"d\":1.5,\"s\":\"str\",\"t\":true}"));
        assertEquals(2, map.getInt("n"));
        // 12345678901 cannot be an int, so it is read back as the double 12345678901.0, while 2
        // stays an int.
        assertEquals(12345678901.0, map.getDouble("l"), 0);
        assertEquals(1.5, map.getDouble("d"), 0);
        assertEquals("str", map.getString("s"));
        assertTrue(map.getBoolean("t"));
        ReadableArray array = map.getMap("a").getArray("b");
        assertEquals(1, array.getInt(0));
        assertEquals(12345678901.0, array.getDouble(1), 0);
        assertEquals(2.5, array.getDouble(2), 0);
        assertEquals("x", array.getString(3));
        assertTrue(array.getBoolean(4));
        assertEquals(false, array.getMap(5).getBoolean("c"));
        assertEquals(7, array.getArray(6).getInt(0));
    }

    @Test
    public void checksumsStringsAndFilesOnly() throws Exception {
        // Each byte becomes two uppercase hex digits; the negative byte (byte) 0xA0 prints as A0.
        assertEquals("3FA0", Checksum.getHex(new byte[] { 0x3F, (byte) 0xA0 }));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Checksum.getMD5Checksum("abc"));
        File file = folder.newFile();
        Files.write(file.toPath(), "abc".getBytes());
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Checksum.getMD5Checksum(file));
        // A folder and a missing file give null instead of throwing.
        assertNull(Checksum.getMD5Checksum(folder.getRoot()));
        assertNull(Checksum.getMD5Checksum(new File(folder.getRoot(), "missing")));
    }
}
