package ui;

/**
 * Called when a MessageDialog button (or its close button) is tapped.
 */
public interface ClickCallback {
    void onClick();
}
