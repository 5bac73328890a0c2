/*
 * Contract for getting a session id, which may throw, and for resetting it.
 */
package com.obdemex.main.Model;

public interface HandleSessionInterface {
    long getSessionId() throws Exception;

    void resetSessionId();
}
