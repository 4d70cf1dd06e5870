// Stand-in for Brigadier's ParsedCommandNode: a node matched on the command line with its text range.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public record ParsedCommandNode<S>(CommandNode<S> getNode, int start, int end) {
}
