/*
 * Immutable pair of an option name and a flag saying whether that option is enabled.
 */
package com.melvimex.ggwin.net.CommandResult;

public class CommandOption {
    public final String name;
    public final boolean enabled;

    public CommandOption(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
