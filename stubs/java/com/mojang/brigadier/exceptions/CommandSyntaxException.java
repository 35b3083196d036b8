// Stand-in for Brigadier's CommandSyntaxException (com.mojang.brigadier.exceptions): a command parse or run error.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString());
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The reason alone, without the position. */
    public Message getRawMessage() {
        return message;
    }

    /** The reason, then where in the input it happened when that is known. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return message.getString();
        }
        int end = Math.min(cursor, input.length());
        int from = Math.max(0, end - 10);
        return message.getString() + " at position " + cursor + ": "
            + (from > 0 ? "..." : "") + input.substring(from, end) + "<--[HERE]";
    }

    public String getInput() {
        return input;
    }

    /** Position in the input, or -1 when the error has no input. */
    public int getCursor() {
        return cursor;
    }
}
