package org.bukkit.scoreboard;

/**
 * Stand-in for the scoreboard manager: the main scoreboard.
 */
public class ScoreboardManager {
    private final Scoreboard mainScoreboard = new Scoreboard();

    public Scoreboard getMainScoreboard() {
        return mainScoreboard;
    }
}
