// Stand-in for the Play services pending call, which no registry serves under this name: a call
// with an id (may be null) and its API's key, that completes, fails or is released, and tells its
// listener when it completes.
package com.google.android.gms.c;

public class n {

    public static class a<R extends com.google.android.gms.common.api.f, A extends com.google.android.gms.common.api.a.c> {
        private final Integer id;
        private final com.google.android.gms.common.api.a.d<A> key;
        private aa.b listener;
        private boolean complete;
        private boolean released;

        public a(Integer id, com.google.android.gms.common.api.a.d<A> key) {
            this.id = id;
            this.key = key;
        }

        public Integer a() {
            return id;
        }

        public com.google.android.gms.common.api.a.d<A> b() {
            return key;
        }

        public boolean e() {
            return complete;
        }

        void a(aa.b listener) {
            this.listener = listener;
        }

        public void f() {
            complete = true;
            if (listener != null) {
                listener.a(this);
            }
        }

        public void c() {
            released = true;
        }

        public boolean g() {
            return complete || released;
        }
    }
}
