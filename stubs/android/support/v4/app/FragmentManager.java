/*
 * Stand-in for the Android support library v4 android.support.v4.app.FragmentManager: hands on to
 * the activity's framework android.app.FragmentManager.
 */
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public android.app.Fragment findFragmentById(int id) {
        return manager.findFragmentById(id);
    }
}
