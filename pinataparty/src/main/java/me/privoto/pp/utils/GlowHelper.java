/*
 * Makes living entities glow in a chosen colour by putting each one in its own team on the main
 * scoreboard, named "pp" plus the entity id. The glow takes the team's colour. TEAMS records the
 * names created here, so unregisterTeams can remove them all at once, while unregisterTeam removes
 * the team for one entity.
 */
package me.privoto.pp.utils;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Gives each glowing entity a team of its own on the main scoreboard, whose colour is the glow's.
 */
public class GlowHelper {
    private static final Random RANDOM = new Random();
    private static final Set<String> TEAMS = new HashSet<>();

    /**
     * A null colour picks one of the 16 colours at random.
     */
    public static void setGlowing(LivingEntity entity, ChatColor color) {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        String name = getTeamName(entity);
        Team team = scoreboard.getTeam(name);
        // The team is created and the entity's UUID added only on the first call. Later calls just
        // recolour the existing team.
        if (team == null) {
            team = scoreboard.registerNewTeam(name);
            team.addEntry(entity.getUniqueId().toString());
            TEAMS.add(name);
        }
        // nextInt(16) returns 0 to 15, so only the first 16 ChatColor constants can be picked.
        team.setColor(color != null ? color : ChatColor.values()[RANDOM.nextInt(16)]);
        entity.setGlowing(true);
    }

    public static void unregisterTeam(Entity entity) {
        String name = getTeamName(entity);
        // The private overload checks for null, so this also works for an entity that never had a
        // team.
        unregisterTeam(name);
        TEAMS.remove(name);
    }

    public static void unregisterTeams() {
        // The set is cleared after the loop rather than changed inside forEach while it is still
        // being walked.
        TEAMS.forEach(GlowHelper::unregisterTeam);
        TEAMS.clear();
    }

    private static void unregisterTeam(String name) {
        Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam(name);
        if (team != null) {
            team.unregister();
        }
    }

    /**
     * The name is built from the entity id, so each later call for the same entity finds the same
     * team.
     */
    private static String getTeamName(Entity entity) {
        return "pp" + entity.getEntityId();
    }
}
