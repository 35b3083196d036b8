// Stand-in for Brigadier's ArgumentBuilder (com.mojang.brigadier.builder): a command tree node being built.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** The builders are the tree itself: the dispatcher walks them through the host-side getters. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    /** Host-side: children in the order they were added. */
    public List<ArgumentBuilder<S, ?>> getArguments() {
        return Collections.unmodifiableList(children);
    }

    /** Host-side: the command run when input ends here, or null. */
    public Command<S> getCommand() {
        return command;
    }

    /** Host-side: who may see this node. */
    public Predicate<S> getRequirement() {
        return requirement;
    }
}
