/*
 * Five named slots of a screen layout; declaration order fixes each constant's ordinal.
 */
package unnamed;

public enum ScreenSlot {
    TopBar,
    MainContent,
    Snackbar,
    Fab,
    BottomBar
}
