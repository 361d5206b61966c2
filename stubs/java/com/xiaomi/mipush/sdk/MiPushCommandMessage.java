/* Stands in for Xiaomi push's MiPushCommandMessage, the answer to a command such as register. */
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
    private final String command;
    private final List<String> arguments;

    MiPushCommandMessage(String command, List<String> arguments) {
        this.command = command;
        this.arguments = arguments;
    }

    public List<String> getCommandArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return "command={" + command + "}, commandArguments={" + arguments + "}";
    }
}
