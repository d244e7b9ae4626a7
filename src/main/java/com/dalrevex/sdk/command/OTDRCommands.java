/*
 * Wraps an OTDR command name, with optional arguments, as a tester command line.
 */
package com.dalrevex.sdk.command;

public class OTDRCommands extends BaseCommands {
    public OTDRCommands(String cmd) {
        super(cmd, null);
    }

    public OTDRCommands(String cmd, String args) {
        super(cmd, args);
    }
}
