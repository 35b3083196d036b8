// Stand-in for Brigadier's Message (com.mojang.brigadier): a text that a command error carries.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
