// Stand-in for the Play services client that owns pending calls, which no registry serves under
// this name: a(id) lets go of the call with that id.
package com.google.android.gms.common.api;

public interface n {
    void a(Integer id);
}
