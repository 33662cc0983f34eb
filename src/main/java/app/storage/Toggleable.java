/*
 * Declares a single boolean on/off flag read through isOn and written through setOn.
 */
package app.storage;

public interface Toggleable {
    boolean isOn();
    void setOn(boolean enabled);
}
