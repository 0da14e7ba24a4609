/*
 * Five no-result callbacks for connection open, message text, close, retry and cancel.
 */
package app.ui;

public interface ConnectionListener {

    void onOpen();
    void onMessage(String message);
    void onClose();
    void onRetry();
    void onCancel();
}
