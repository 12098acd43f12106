// Stand-in for Brigadier's Message (not the library): a piece of text a command can show.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
