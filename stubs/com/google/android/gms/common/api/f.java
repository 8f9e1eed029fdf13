// Stand-in for the Play services result type, which no registry serves under this name.
package com.google.android.gms.common.api;

public interface f {
}
