/*
 * Tracks a weakly held, synchronized set of n.a objects and a map holding the single api key and
 * client given to the constructor. a(result) adds an object to the set and registers
 * releaseListener on it, and that callback removes the object again. a() walks a snapshot of the
 * set and clears each object's listener. Objects whose a() is non-null get c() called, have the
 * client's binder looked up by their b() key, are passed to attachDeathListener and are dropped;
 * objects for which g() is true are also dropped. b() reports whether any object still has e()
 * false.
 */
package com.google.android.gms.c;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class aa
{
    /**
     * Shared zero-length array handed to toArray so each snapshot comes back as a correctly typed
     * array without allocating a template every call.
     */
    private static final n.a<?, ?>[] EMPTY_RESULTS = new n.a[0];
    final Set<n.a<?, ?>> a;
    private final b releaseListener;
    private final Map<com.google.android.gms.common.api.a.d<?>, com.google.android.gms.common.api.a.f> clients;

    public aa(com.google.android.gms.common.api.a.d<?> api, com.google.android.gms.common.api.a.f client)
    {
        // Backed by a WeakHashMap, so entries disappear once nothing else references them;
        // synchronizedSet guards single calls but not iteration, which is why the loops copy the
        // set with toArray first.
        a = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<n.a<?, ?>, Boolean>()));
        releaseListener = new b()
        {
            @Override
            public void a(n.a<?, ?> result)
            {
                a.remove(result);
                // the client reference is always null here
                if ((result.a()!=null) && (((com.google.android.gms.common.api.n) null)!= null)){
                    ((com.google.android.gms.common.api.n) null).a(result.a());
                }
            }
        };
        // Only the key and client passed to this constructor are ever stored, so lookups by any
        // other key return null.
        clients = new ArrayMap<>();
        clients.put(api, client);
    }

    /**
     * Takes one of three branches: if e() is true, attaches a listener without linking to the
     * binder; if the binder is alive, attaches and links it; otherwise clears the listener, calls
     * f() and notifies the client when one is given.
     */
    private static void attachDeathListener(n.a<?, ?> result, final com.google.android.gms.common.api.n client, final IBinder binder){

        if(result.e()){
            result.a(new DeathListener(result, client, binder));
        } else if (binder != null && binder.isBinderAlive()){
            DeathListener deathListener = new DeathListener(result, client, binder);
            result.a(deathListener);
            try {
                binder.linkToDeath(deathListener, 0);
            } catch (RemoteException remoteException){
                // If linking fails, the listener stays attached but f() runs and the client, if
                // any, is told right away.
                result.f();
                if (client != null) client.a(result.a());
            }
        } else {
            result.a((b) null);
            result.f();
            if (client != null) client.a(result.a());
        }
    }

    public void a(){

        // Iterating a copy lets entries be removed inside the loop without a
        // ConcurrentModificationException.
        for (n.a result : a.toArray(EMPTY_RESULTS)){
            result.a((b) null);
            if(result.a() != null){
                result.c();
                IBinder binder = clients.get(result.b()).e();
                // The client argument is null, so none of the client notifications inside
                // attachDeathListener fire from this path.
                attachDeathListener(result, null, binder);
                a.remove(result);
            } else if (result.g()){
                a.remove(result);
            }
        }
    }

    <A extends com.google.android.gms.common.api.a.c> void a(n.a<? extends com.google.android.gms.common.api.f, A> result){

        a.add(result);
        result.a(releaseListener);
    }

    public boolean b() {
        boolean pending = false;
        // Stops at the first object whose e() is false; an empty set returns false.
        for (n.a<?, ?> pendingResult : a.toArray(EMPTY_RESULTS)) {
            if(!pendingResult.e()){
                pending = true;
                break;
            }
        }
        return pending;
    }

    /**
     * Holds everything through weak references, so it keeps neither the result, the client nor the
     * binder alive; release runs for both the b callback and binder death.
     */
    private static class DeathListener implements IBinder.DeathRecipient, b
    {
        private final WeakReference<com.google.android.gms.common.api.n> clientRef;
        private final WeakReference<n.a <?,?>> resultRef;
        private final WeakReference<IBinder> binderRef;

        private DeathListener(n.a<?, ?> result, com.google.android.gms.common.api.n client, IBinder binder)
        {
            clientRef = new WeakReference<>(client);
            resultRef = new WeakReference<>(result);
            binderRef = new WeakReference<>(binder);
        }

        private void release(){
            n.a<?, ?> result = resultRef.get();
            com.google.android.gms.common.api.n client = clientRef.get();
            if ((client != null) && (result != null)) {
                client.a(result.a());
            }
            IBinder binder = binderRef.get();
            if (binder != null){
                binder.unlinkToDeath(this, 0);
            }
        }

        @Override
        public void a(n.a<?, ?> result) {
            release();
        }

        @Override
        public void binderDied() {
            release();
        }
    }

    /**
     * Callback type invoked with an n.a; implemented by releaseListener and DeathListener.
     */
    interface b
    {
        void a(n.a<?, ?> result);
    }
}
