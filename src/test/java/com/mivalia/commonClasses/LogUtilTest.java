/*
 * Checks LogUtil's byte formatting and that two saveLog calls for one port append to one file
 * under AcmeMeters/Log on external storage.
 */
package com.mivalia.commonClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void convertsBytesAndAppendsToTheLogFile() throws Exception {
        // Each byte becomes two uppercase hex digits with no separator: 0x0A gives 0A, 0xFF gives
        // FF.
        assertEquals("0AFF7E", LogUtil.bytesToHex(new byte[]{0x0A, (byte) 0xFF, 0x7E}));
        assertEquals("Grüße", LogUtil.bytesToString("Grüße".getBytes(StandardCharsets.UTF_8)));

        LogUtil.saveLog(true, "ping".getBytes(StandardCharsets.UTF_8), "COM7");
        LogUtil.saveLog(false, "pong".getBytes(StandardCharsets.UTF_8), "COM7");
        File[] files = new File(Environment.getExternalStorageDirectory(), "AcmeMeters/Log").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("COM7_log_"));
        String log = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // (?s) lets .* span newlines; true logs as sent data and false as received, each after a
        // blank line and a header.
        assertTrue(log, log.matches("(?s)\n\nSent data: .* : \nping\n\nReceived data: .* : \npong"));
    }
}
