/*
 * Single-method callback that hands a received message string to its listener.
 */
package com.talnono.vvmanager.tools;

public interface MessageListener {
    void OnReceived(String message);
}
