/*
 * Checks that a Gateway parses the JSON label with the SN, STA, BT, ZB and TL keys into its five
 * fields and marks it as parsed. A label with missing keys, or text that is not JSON, makes
 * setSourceAsJSON return false without throwing. A second test writes a Gateway with Java
 * serialization and reads it back, nested channel included.
 */
package com.lansatec.sunsights.commissioningapp.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansatec.sunsights.commissioningapp.utils.CommonUtils;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

    @Test
    public void readsAGatewayLabelAndReportsAFailedParse() {
        // The Gateway comes from the CommonUtils singleton, the one the app itself reads.
        Gateway gateway = CommonUtils.getInstance().getGatewayInfo();
        assertTrue(gateway.setSourceAsJSON(
                "{\"SN\":\"SN0001\",\"STA\":\"b4e62dd2b0e1\",\"BT\":\"b4e62dd2b0e2\",\"ZB\":\"00124b0001\",\"TL\":\"7c01\"}"));
        assertEquals("SN0001 b4e62dd2b0e1 b4e62dd2b0e2 00124b0001 7c01", gateway.getSerialNumber() + " "
                + gateway.getStationMAC() + " " + gateway.getBluetoothMAC() + " " + gateway.getZigbeeMAC() + " "
                + gateway.getTeelinkMAC());
        assertTrue(gateway.isParsedQR());

        // A label holding only SN fails and also clears isParsedQR, so a failed parse undoes the
        // earlier success on the same object.
        assertFalse(gateway.setSourceAsJSON("{\"SN\":\"SN0002\"}"));
        assertFalse(gateway.isParsedQR());
        // Text that is not JSON gives false instead of an exception.
        assertFalse(gateway.setSourceAsJSON("not json"));
    }

    @Test
    public void aGatewayGoesThroughJavaSerialization() throws Exception {
        Gateway gateway = new Gateway();
        gateway.setSourceAsJSON("{\"SN\":\"SN0001\",\"STA\":\"b4e62dd2b0e1\",\"BT\":\"b4e62dd2b0e2\",\"ZB\":\"00124b0001\",\"TL\":\"7c01\"}");
        // The channel sits on the nested objJnInformation object, so reading it back shows that
        // the nested object goes through serialization too.
        gateway.objJnInformation.setChannel("15");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Serializes into memory; the bytes are read back straight away below.
        new ObjectOutputStream(bytes).writeObject(gateway);

        Gateway copy = (Gateway) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("SN0001", copy.getSerialNumber());
        assertEquals("15", copy.objJnInformation.getChannel());
    }
}
