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
     * Empty typed array, letting toArray allocate a snapshot of the right size so the loops can
     * remove entries while iterating.
     */
    private static final n.a<?, ?>[] b = new n.a[0];
    final Set<n.a<?, ?>> a;
    private final b c;
    private final Map<com.google.android.gms.common.api.a.d<?>, com.google.android.gms.common.api.a.f> d;

    public aa(com.google.android.gms.common.api.a.d<?> api, com.google.android.gms.common.api.a.f client)
    {
        // Weakly keyed, so a result nobody else references can drop out of the set on its own;
        // wrapped for thread safety because callbacks may remove entries from other threads.
        a = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<n.a<?, ?>, Boolean>()));
        c = new b()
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
        d = new ArrayMap<>();
        d.put(api, client);
    }

    private static void a(n.a<?, ?> result, final com.google.android.gms.common.api.n client, final IBinder binder){

        // A result that is already complete gets a listener without linking to the binder; a live
        // binder is linked so its death triggers cleanup.
        if(result.e()){
            result.a(new a(result, client, binder));
        } else if (binder != null && binder.isBinderAlive()){
            a deathListener = new a(result, client, binder);
            result.a(deathListener);
            try {
                binder.linkToDeath(deathListener, 0);
            } catch (RemoteException remoteException){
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

        // Iterates a snapshot because the set is changed inside the loop.
        for (n.a result : a.toArray(b)){
            result.a((b) null);
            if(result.a() != null){
                result.c();
                IBinder binder = d.get(result.b()).e();
                a(result, null, binder);
                a.remove(result);
            } else if (result.g()){
                a.remove(result);
            }
        }
    }

    <A extends com.google.android.gms.common.api.a.c> void a(n.a<? extends com.google.android.gms.common.api.f, A> result){

        a.add(result);
        result.a(c);
    }

    public boolean b() {
        boolean pending = false;
        // Reports true as soon as one tracked result is not yet complete; an empty set gives
        // false.
        for (n.a<?, ?> pendingResult : a.toArray(b)) {
            if(!pendingResult.e()){
                pending = true;
                break;
            }
        }
        return pending;
    }

    /**
     * Holds only weak references so a pending listener never keeps the client, result or binder
     * alive.
     */
    private static class a implements IBinder.DeathRecipient, b
    {
        private final WeakReference<com.google.android.gms.common.api.n> b;
        private final WeakReference<n.a <?,?>> a;
        private final WeakReference<IBinder> c;

        private a(n.a<?, ?> result, com.google.android.gms.common.api.n client, IBinder binder)
        {
            b = new WeakReference(client);
            a = new WeakReference(result);
            c = new WeakReference(binder);
        }

        private void a(){
            n.a result = (n.a)a.get();
            com.google.android.gms.common.api.n client = (com.google.android.gms.common.api.n)this.b.get();
            if ((client != null) && (result != null)) {
                client.a(result.a());
            }
            IBinder binder = (IBinder) c.get();
            // Unlinks from the binder so a listener that has already fired is not called a second
            // time on binder death.
            if (binder != null){
                binder.unlinkToDeath(this, 0);
            }
        }

        @Override
        public void a(n.a<?, ?> result) {
            a();
        }

        @Override
        public void binderDied() {
            a();
        }
    }

    interface b
    {
        void a(n.a<?, ?> result);
    }
}
