// Stand-in for Brigadier's CommandContext (com.mojang.brigadier.context): the source, input and parsed arguments of a run.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    /** Host-side: built by the dispatcher (and by the host for suggestions). */
    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = Map.copyOf(arguments);
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No argument '" + name + "' on this command");
        }
        // Only int, long and boolean are mapped to their wrappers here, while Brigadier maps every
        // primitive class, so a call such as getArgument(name, double.class) fails in this stub
        // only.
        Class<?> boxed = clazz;
        if (clazz == int.class) boxed = Integer.class;
        else if (clazz == long.class) boxed = Long.class;
        else if (clazz == boolean.class) boxed = Boolean.class;
        if (!boxed.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is a " + value.getClass().getName()
                + ", not a " + clazz.getName());
        }
        @SuppressWarnings("unchecked")
        V v = (V) value;
        return v;
    }
}
