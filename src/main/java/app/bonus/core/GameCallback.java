/*
 * Declares callbacks for an open event and a close event.
 */
package app.bonus.core;

@SuppressWarnings("unused")
public interface GameCallback {
    void onOpen();

    void onClose();
}
