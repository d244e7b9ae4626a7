/*
 * Wraps a CWDM command name, with optional arguments, as a tester command line.
 */
package com.dalrevex.sdk.command;

public class CWDMCommands extends BaseCommands {
    public CWDMCommands(String cmd) {
        super(cmd, null);
    }

    public CWDMCommands(String cmd, String args) {
        super(cmd, args);
    }
}
