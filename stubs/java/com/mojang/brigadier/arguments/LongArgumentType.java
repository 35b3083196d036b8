// Stand-in for Brigadier's LongArgumentType (com.mojang.brigadier.arguments): a long argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LongArgumentType implements ArgumentType<Long> {
    private LongArgumentType() {
    }

    public static LongArgumentType longArg() {
        return new LongArgumentType();
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        return reader.readLong();
    }
}
