// Stand-in for the support library's array map, which no registry serves under this name: the
// pending-result tracker keeps its clients in it, and java.util.HashMap does that work.
package android.support.v4.f;

public class a<K, V> extends java.util.HashMap<K, V> {
}
