/*
 * Feeds raw gateway JSON to the DataParser singleton and checks that a reply with a known tag
 * reaches the registered callback while an unknown tag produces nothing.
 */
package com.lansatec.sunsights.commissioningapp.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lansatec.sunsights.commissioningapp.network.WebServiceClientForSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

    private final List<Payload> received = new ArrayList<>();

    /**
     * DataParser is a singleton that keeps its callback between tests, so each test registers its
     * own one, pointing at this instance's list, before parsing.
     */
    private void listen() {
        DataParser.getInstance(new WebServiceClientForSocket.ResponseCallback() {
            @Override
            public void onPayloadResponse(Payload objPayload) {
                received.add(objPayload);
            }

            @Override
            public void onError(Boolean msg) {
            }
        });
    }

    @Test
    public void replyWithKnownTagReachesCallback() {
        listen();
        // The call without arguments returns the instance that listen() gave the callback to;
        // etoday is read back from the payload as 4200.
        DataParser.getInstance().parseJSONReceivedFromGateway(
                "{\"tag\":\"generation\",\"payload\":{\"active_power\":1500,\"etoday\":4200}}");
        assertEquals(1, received.size());
        assertEquals(4200, received.get(0).getEtoday());
    }

    @Test
    public void replyWithUnknownTagIsDropped() {
        listen();
        // An unknown tag does not throw; the test expects nothing to be passed to the callback.
        DataParser.getInstance().parseJSONReceivedFromGateway("{\"tag\":\"reboot\",\"payload\":{}}");
        assertTrue(received.isEmpty());
    }
}
