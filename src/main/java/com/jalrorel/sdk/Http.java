/*
 * Opens a connection through Connector.open with the given URL and access mode, and any
 * IOException reaches the caller.
 */
package com.jalrorel.sdk;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

final class Http {
    static final Connection openConnection(String sURL, int iMode) throws IOException {
        return Connector.open(sURL, iMode);
    }
}
