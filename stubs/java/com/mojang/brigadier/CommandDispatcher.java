// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier): holds the command tree, parses input and runs commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Input is words separated by single spaces. At each node the children the source may see are tried,
 * literals first, then arguments, backtracking on failure. When nothing matches, the error that got
 * furthest into the input is thrown (the first one on a tie).
 */
@SuppressWarnings("unchecked")
public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private static final String INCORRECT = "Incorrect argument for command";
    private static final String TRAILING = "Expected whitespace to end one argument, but found trailing data";

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /** Adds a top-level command; one with the same name is replaced. */
    public void register(LiteralArgumentBuilder<S> command) {
        // A second register with the same name replaces the whole old tree here. Brigadier instead
        // merges the new node's children into the existing node.
        roots.removeIf(r -> ((LiteralArgumentBuilder<S>) r).getLiteral().equals(command.getLiteral()));
        roots.add(command);
    }

    /** Parses the input (without a leading slash) for that source and runs the matched command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse parse = new Parse(input, source);
        Parse.Match match = parse.walk(roots, 0, new LinkedHashMap<>());
        if (match == null) {
            throw parse.error;
        }
        // Redirects and forks are not followed here; Brigadier's execute follows them.
        return match.command.run(new CommandContext<>(source, input, match.args));
    }

    private final class Parse {
        private final String input;
        private final S source;
        private CommandSyntaxException error;

        private Parse(String input, S source) {
            this.input = input;
            this.source = source;
        }

        private final class Match {
            private final Command<S> command;
            private final Map<String, Object> args;

            private Match(Command<S> command, Map<String, Object> args) {
                this.command = command;
                this.args = args;
            }
        }

        /** Matches the word at cursor against these children, then goes on below the one that matches. */
        private Match walk(List<ArgumentBuilder<S, ?>> children, int cursor, Map<String, Object> args) {
            int len = input.length();
            if (cursor >= len || input.charAt(cursor) == ' ') {
                fail(cursor >= len ? UNKNOWN : INCORRECT, cursor);
                return null;
            }
            for (int pass = 0; pass < 2; pass++) {
                for (ArgumentBuilder<S, ?> child : children) {
                    boolean literal = child instanceof LiteralArgumentBuilder;
                    if (literal != (pass == 0) || !child.getRequirement().test(source)) {
                        continue;
                    }
                    int end;
                    String name = null;
                    if (literal) {
                        String word = ((LiteralArgumentBuilder<S>) child).getLiteral();
                        end = cursor + word.length();
                        if (!input.startsWith(word, cursor) || end < len && input.charAt(end) != ' ') {
                            continue;
                        }
                    } else {
                        RequiredArgumentBuilder<S, ?> arg = (RequiredArgumentBuilder<S, ?>) child;
                        StringReader reader = new StringReader(input);
                        reader.setCursor(cursor);
                        Object value;
                        try {
                            value = arg.getType().parse(reader);
                        } catch (CommandSyntaxException e) {
                            fail(e, e.getCursor() >= 0 ? e.getCursor() : cursor);
                            continue;
                        }
                        end = reader.getCursor();
                        if (end < len && input.charAt(end) != ' ') {
                            fail(TRAILING, end);
                            continue;
                        }
                        name = arg.getName();
                        args.put(name, value);
                    }
                    Match match;
                    if (end >= len) {
                        match = child.getCommand() != null ? new Match(child.getCommand(), new LinkedHashMap<>(args)) : null;
                        if (match == null) {
                            fail(UNKNOWN, end);
                        }
                    } else {
                        match = walk(child.getArguments(), end + 1, args);
                    }
                    if (match != null) {
                        return match;
                    }
                    if (name != null) {
                        args.remove(name);
                    }
                }
            }
            fail(cursor == 0 ? UNKNOWN : INCORRECT, cursor);
            return null;
        }

        private void fail(String text, int cursor) {
            fail(new CommandSyntaxException(new LiteralMessage(text), input, cursor), cursor);
        }

        private void fail(CommandSyntaxException e, int cursor) {
            if (error == null || cursor > error.getCursor()) {
                error = e.getInput() != null ? e : new CommandSyntaxException(e.getRawMessage(), input, cursor);
            }
        }
    }
}
