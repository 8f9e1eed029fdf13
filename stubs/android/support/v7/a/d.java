// Stand-in for the support library's compat activity, which no registry serves under this name:
// the app's screens extend it, and a plain Activity gives them all they call.
package android.support.v7.a;

public class d extends android.app.Activity {
}
