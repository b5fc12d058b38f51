/*
 * Checks that NetworkUtils reports internet available while CloudFixture's API host is up and
 * unavailable after CloudFixture.down().
 */
package com.lansatec.sunsights.commissioningapp.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansatec.sunsights.commissioningapp.CloudFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void answersWhetherTheApiHostAcceptsAConnection() {
        CloudFixture.cloud();
        assertTrue(new NetworkUtils().isInternetAvailable());

        CloudFixture.down();
        try {
            assertFalse(new NetworkUtils().isInternetAvailable());
        } finally {
            // Brings the host back even if the assertion fails, so later tests see it up.
            CloudFixture.up();
        }
    }
}
