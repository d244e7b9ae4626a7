package com.dalrevex.sdk.command;

import java.nio.charset.StandardCharsets;

/**
 * A text command line for the tester: "cmd args\r\n".
 */
public abstract class BaseCommands {
    private final String line;

    protected BaseCommands(String cmd, String args) {
        line = (args == null || args.isEmpty() ? cmd : cmd + " " + args) + "\r\n";
    }

    public byte[] getBytes() {
        return line.getBytes(StandardCharsets.UTF_8);
    }
}
