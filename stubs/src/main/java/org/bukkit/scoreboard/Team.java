package org.bukkit.scoreboard;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;

/**
 * Stand-in for a scoreboard team: its colour is the glow colour of its entries.
 */
public class Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> entries = ConcurrentHashMap.newKeySet();
    private ChatColor color = ChatColor.RESET;

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ChatColor getColor() {
        return color;
    }

    public void setColor(ChatColor color) {
        this.color = color;
    }

    public void addEntry(String entry) {
        // An entry stays in any earlier team here, while in Minecraft adding it moves it out of
        // that team.
        entries.add(entry);
    }

    public boolean hasEntry(String entry) {
        return entries.contains(entry);
    }

    public void unregister() {
        scoreboard.unregister(this);
    }
}
