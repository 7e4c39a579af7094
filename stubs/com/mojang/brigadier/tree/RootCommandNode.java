// Stand-in for Brigadier's RootCommandNode: only the members this project calls.
package com.mojang.brigadier.tree;

/** The nameless top of the command tree, open to every source. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() {
        return "";
    }
}
