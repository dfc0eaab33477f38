/*
 * Contract a drawer activity offers its screens for locking or unlocking the drawer.
 */
package ui;

/**
 * An activity with a navigation drawer that its screens can switch on and off.
 */
public interface HostActivity {

    DrawerHelper getDrawerHelper();

    interface DrawerHelper {
        void setDrawerEnabled(boolean enabled);
    }
}
