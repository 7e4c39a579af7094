// Stand-in for Brigadier's CommandSyntaxException: only the members this project calls.
package com.mojang.brigadier.exceptions;

/** A command that cannot be parsed or run. */
public class CommandSyntaxException extends Exception {
    /**
     * Plain message here; Brigadier's takes a type and a Message.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
