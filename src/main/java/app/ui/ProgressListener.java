/*
 * Two callbacks: one resets progress, the other passes a new integer progress value.
 */
package app.ui;

public interface ProgressListener {
    
    void onReset();
    void onProgress(int progressPercent);
}
