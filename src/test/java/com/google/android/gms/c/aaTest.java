/*
 * Robolectric tests that pass calls built with n.a to aa, then check its set a and its b() result.
 * They use a client whose binder can be marked dead and that keeps the death recipient linked to
 * it. The first test covers a call that completes, one that is released and one with an id. The
 * second covers a call whose binder is already dead.
 */
package com.google.android.gms.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.common.api.a;
import com.google.android.gms.common.api.f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class aaTest {

    /**
     * isBinderAlive returns the alive flag, and linkToDeath only stores the recipient so the test
     * can check that one was linked.
     */
    static class ServiceBinder extends Binder {
        DeathRecipient linked;
        boolean alive = true;

        @Override
        public boolean isBinderAlive() {
            return alive;
        }

        @Override
        public void linkToDeath(DeathRecipient recipient, int flags) {
            linked = recipient;
        }
    }

    /**
     * Returns the same binder from every e() call, so flags set on client.binder are what the
     * tracker sees.
     */
    static class Client implements a.f {
        final ServiceBinder binder = new ServiceBinder();

        @Override
        public IBinder e() {
            return binder;
        }
    }

    @Test
    public void tracksPendingResultsAndReleasesThem() {
        a.d<Client> key = new a.d<>();
        Client client = new Client();
        aa tracker = new aa(key, client);
        n.a<f, Client> withId = new n.a<>(7, key);
        n.a<f, Client> withoutId = new n.a<>(null, key);
        n.a<f, Client> completing = new n.a<>(null, key);

        tracker.a(withId);
        tracker.a(withoutId);
        tracker.a(completing);
        assertTrue(tracker.b());

        // f() marks the call complete and calls any listener it was given, so the call is expected
        // to leave tracker.a with no further step.
        completing.f();
        assertFalse(tracker.a.contains(completing));

        // c() only sets released. The tracker.a() call after it is what is expected to empty the
        // set.
        withoutId.c();
        tracker.a();
        assertEquals(Collections.emptySet(), tracker.a);
        assertNotNull(client.binder.linked);
        assertFalse(tracker.b());
    }

    @Test
    public void aCallWhoseServiceHasDiedIsCompletedAndDropped() {
        a.d<Client> key = new a.d<>();
        Client client = new Client();
        // The binder is marked dead before the tracker is built, so it is already dead when the
        // call is added.
        client.binder.alive = false;
        aa tracker = new aa(key, client);
        n.a<f, Client> call = new n.a<>(3, key);
        tracker.a(call);

        tracker.a();
        assertTrue(call.e());
        assertEquals(Collections.emptySet(), tracker.a);
    }
}
