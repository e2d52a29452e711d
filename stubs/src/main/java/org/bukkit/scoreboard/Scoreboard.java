package org.bukkit.scoreboard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a scoreboard's teams.
 */
public class Scoreboard {
    private final Map<String, Team> teams = new ConcurrentHashMap<>();

    /**
     * A null name throws NullPointerException from the map here, where Bukkit throws
     * IllegalArgumentException.
     */
    public Team getTeam(String name) {
        return teams.get(name);
    }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    public Team getEntryTeam(String entry) {
        for (Team team : teams.values()) {
            if (team.hasEntry(entry)) return team;
        }
        return null;
    }

    void unregister(Team team) {
        teams.remove(team.getName());
    }
}
