// Stand-in for Brigadier's CommandContext: only the members this project calls.
package com.mojang.brigadier.context;

/** The source of one command run. */
public class CommandContext<S> {
    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
