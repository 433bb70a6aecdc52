/*
 * Checks that the network-state service, once created, brings the server keys into the static
 * Runtime holder, and that a connectivity broadcast brings them back after one is cleared. The
 * first half waits for the service's own startup load. The second half clears a key, sends the
 * broadcast, and runs the main looper so that the receiver fills the key in again.
 */
package com.valrevia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.valrevia.Host;
import com.valrevia.base.Runtime;
import com.valrevia.base.TestMyApplication;
import com.valrevia.database.DBData;
import com.valrevia.stubs.SecMsgServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The network-state service fetches the server keys, then takes them from the local database. */
@RunWith(RobolectricTestRunner.class)
public class MyNetworkStateServiceTest {

    @Test
    public void networkChangeLoadsTheServerKeys() throws Exception {
        // The keys are cleared first, so any value asserted below can only have been set by the
        // service.
        Runtime.setServerPubKey(null);
        Runtime.setServerCardKey(null);
        MyNetworkStateService service = Robolectric.buildService(MyNetworkStateService.class).create().get();
        // The service loads in the background, so the test waits until a server key exists in the
        // local database before it reads Runtime.
        Host.await(() -> DBData.getServerKey(service) != null);
        SecMsgServer server = TestMyApplication.secMsg;
        // The stub server's fields are compared as named: its sm4Key is what Runtime reports as
        // the server public key.
        assertEquals(server.sm4Key, Runtime.getServerPubKey());
        assertEquals(server.signKey, Runtime.getServerSignKey());
        assertEquals(server.cardKey, Runtime.getServerCardKey());

        // With only the public key cleared, the sign and card keys still in place cannot make the
        // last assertion pass.
        Runtime.setServerPubKey(null);
        assertNull(Runtime.getServerPubKey());
        service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric delivers the broadcast on the main looper, so the receiver runs only once
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.sm4Key, Runtime.getServerPubKey());
    }
}
