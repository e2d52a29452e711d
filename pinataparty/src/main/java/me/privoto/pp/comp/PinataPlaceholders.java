/*
 * Exposes the plugin's vote, money, pinata and per-player vote-timing figures as PlaceholderAPI
 * placeholders. onRequest lower-cases the requested key and reads the live number from the
 * PinataParty singleton. It then fetches a colorized template through getPlaceholder and
 * substitutes the number for a token such as %amount%, %value% or %time%. Server-wide keys ignore
 * the player argument, while the per-player keys pass it to the plugin's vote lookups. Keys not
 * handled in the switch yield null.
 */
package me.privoto.pp.comp;

import java.text.SimpleDateFormat;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.privoto.pp.PinataParty;
import me.privoto.pp.utils.ColorHelper;

import org.bukkit.OfflinePlayer;

public class PinataPlaceholders extends PlaceholderExpansion {

    /**
     * The plugin name, lower-cased, is the prefix PlaceholderAPI matches, so placeholders take the
     * form of that prefix, an underscore, then one of the keys handled in onRequest.
     */
    @Override
    public String getIdentifier() {
        return PinataParty.getInstance().getDescription().getName().toLowerCase();
    }

    @Override
    public String getVersion() {
        return PinataParty.getInstance().getDescription().getVersion();
    }

    @Override
    public String getAuthor() {
        return String.join(", ", PinataParty.getInstance().getDescription().getAuthors());
    }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    @SuppressWarnings("deprecation")
    public String onRequest(OfflinePlayer player, String identifier) {
        // Lower-casing makes keys case-insensitive, so "Votes_Left" resolves the same as
        // "votes_left".
        switch (identifier.toLowerCase()) {
            case "votes_left":
                // The configured auto-summon target minus current votes, with no clamp: 50 needed
                // and 53 counted renders -3.
                return getPlaceholder("votes_left")
                        .replace("%amount%",
                                Integer.toString(PinataParty.getInstance().getConfig().getInt("auto-summon.votes-needed") -
                                        PinataParty.getInstance().getVotes()));
            case "votes_needed":
                return getPlaceholder("votes_needed")
                        .replace("%amount%",
                                Integer.toString(PinataParty.getInstance().getConfig().getInt("auto-summon.votes-needed")));
            case "current_votes":
                return getPlaceholder("current_votes")
                        .replace("%amount%",
                                Integer.toString(PinataParty.getInstance().getVotes()));

            case "is_active":
                return getPlaceholder("is_active")
                        .replace("%value%",
                                Boolean.toString(!PinataParty.getInstance().pinatas.isEmpty()));
            case "active_count":
                return getPlaceholder("active_count")
                        .replace("%amount%",
                                Integer.toString(PinataParty.getInstance().pinatas.size()));

            // Computed as a long, the same way as votes_left, and also unclamped, so it turns
            // negative once the pool passes the target.
            case "money_left":
                return getPlaceholder("money_left")
                        .replace("%amount%",
                                Long.toString(PinataParty.getInstance().getConfig().getLong("money-pool.money-needed") -
                                        PinataParty.getInstance().getMoney()));
            case "money_needed":
                return getPlaceholder("money_needed")
                        .replace("%amount%",
                                Long.toString(PinataParty.getInstance().getConfig().getLong("money-pool.money-needed")));
            case "current_money":
                return getPlaceholder("current_money")
                        .replace("%amount%",
                                Long.toString(PinataParty.getInstance().getMoney()));

            // From here on each key depends on the requesting player and passes it to the plugin's
            // per-player lookups.
            case "votes_total":
                return getPlaceholder("votes_total")
                        .replace("%amount%",
                                Integer.toString(PinataParty.getInstance().getVotes(player)));
            case "votes_queued":
                return getPlaceholder("votes_queued")
                        .replace("%amount%",
                                Integer.toString(PinataParty.getInstance().getQueued(player)));
            // The recorded and queued counts are summed, e.g. 12 recorded plus 3 queued renders
            // 15.
            case "votes_total_and_queued":
                return getPlaceholder("votes_total_and_queued")
                        .replace("%amount%",
                                Integer.toString(PinataParty.getInstance().getVotes(player) + PinataParty.getInstance().getQueued(player)));
            // The raw long is inserted unformatted; the formatted variants below give the same
            // value to SimpleDateFormat, which reads a Number as epoch milliseconds.
            case "last_vote_time":
                return getPlaceholder("last_vote_time")
                        .replace("%time%",
                                Long.toString(PinataParty.getInstance().getLastVoteTime(player)));
            case "next_vote_time":
                return getPlaceholder("next_vote_time")
                        .replace("%time%",
                                Long.toString(PinataParty.getInstance().getNextVoteTime(player)));
            case "last_vote_time_formatted":
                // A last vote time of zero or less counts as never voted and selects the
                // never-voted text instead of a date.
                if (PinataParty.getInstance().getLastVoteTime(player) > 0) {
                    // A new formatter is built on each request from the pattern stored under the
                    // nested ".format" key.
                    return new SimpleDateFormat(getPlaceholder("last_vote_time_formatted.format"))
                            .format(PinataParty.getInstance().getLastVoteTime(player));
                }
                return getPlaceholder("last_vote_time_formatted.never-voted");
            case "next_vote_time_formatted":
                // The check uses the last vote time, not the next, so a player with no recorded
                // vote always gets the never-voted text here.
                if (PinataParty.getInstance().getLastVoteTime(player) > 0) {
                    return new SimpleDateFormat(getPlaceholder("next_vote_time_formatted.format"))
                            .format(PinataParty.getInstance().getNextVoteTime(player));
                }
                return getPlaceholder("next_vote_time_formatted.never-voted");
            case "next_vote_time_countdown":
                long nextVoteTime = PinataParty.getInstance().getNextVoteTime(player),
                        timeLeft = nextVoteTime - System.currentTimeMillis();

                // The can-vote text is shown when the cooldown has already elapsed or when the
                // player has never voted.
                if (timeLeft <= 0 || PinataParty.getInstance().getLastVoteTime(player) <= 0) {
                    return getPlaceholder("next_vote_time_countdown.can-vote");
                }

                // Trace: timeLeft 3,725,000 ms gives 3725 seconds and 1 hour; seconds %= 3600
                // leaves 125, which gives 2 minutes; 125 % 60 then leaves 5 seconds, rendering
                // 01:02:05.
                int seconds = (int) (timeLeft / 1000),
                        hours = seconds / 3600,
                        minutes = (seconds %= 3600) / 60;

                seconds = seconds % 60;

                // Each value is padded to two digits. Hours are not capped at 24, so a 30-hour
                // wait shows 30 and 100 or more shows three digits.
                String hoursString = hours < 10 ? "0" + hours : Integer.toString(hours),
                        minutesString = minutes < 10 ? "0" + minutes : Integer.toString(minutes),
                        secondsString = seconds < 10 ? "0" + seconds : Integer.toString(seconds);

                // Every literal HH, mm and ss in the cooldown template is replaced, in that order,
                // including any that appear inside ordinary words.
                return getPlaceholder("next_vote_time_countdown.cooldown").replace("HH", hoursString)
                        .replace("mm", minutesString)
                        .replace("ss", secondsString);
        }
        // Returning null tells PlaceholderAPI that the key is unknown, so the placeholder text is
        // left unreplaced.
        return null;
    }

    /**
     * All templates live under the config's "placeholders" section; dotted paths such as
     * "next_vote_time_countdown.cooldown" select nested keys.
     */
    private String getPlaceholder(String path) {
        return ColorHelper.colorize(PinataParty.getInstance().getConfig().getString("placeholders." + path));
    }
}
