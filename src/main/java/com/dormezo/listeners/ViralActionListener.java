package com.dormezo.listeners;

/**
 * Told when a share/invite/like action finishes.
 */
public interface ViralActionListener {
    void onViralActionDone(boolean success);
}
