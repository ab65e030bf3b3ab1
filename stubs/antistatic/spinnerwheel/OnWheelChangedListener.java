// Stand-in for the android-spinnerwheel library's OnWheelChangedListener, which no registry serves:
// written from the app's callers only.
package antistatic.spinnerwheel;

/**
 * Told synchronously each time a wheel's current index changes, from code or from the user.
 */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
