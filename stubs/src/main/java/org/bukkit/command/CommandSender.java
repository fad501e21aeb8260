// Stand-in for Paper's CommandSender (not the real API): prints each message on its own line, with
// the receiver's name in front, as MiniMessage text so that its colours show.
package org.bukkit.command;

import java.io.PrintStream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public class CommandSender {
    private final String name;
    private final PrintStream out;

    public CommandSender(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(Component message) {
        out.println(name + ": " + MiniMessage.miniMessage().serialize(message));
    }
}
