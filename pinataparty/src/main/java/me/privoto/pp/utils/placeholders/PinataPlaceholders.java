/*
 * Supplies PlaceholderAPI values under the pinataparty identifier from the plugin's shared state:
 * vote and money totals, active pinata counts and per-player vote times. Each case reads a
 * color-translated template from the placeholders section of the config. It then puts a computed
 * value into %amount%, %value% or %time%, or uses the template as a date pattern or countdown
 * layout. Identifiers that are not handled return null.
 */
package me.privoto.pp.utils.placeholders;

import java.text.SimpleDateFormat;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.privoto.pp.PinataParty;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

public class PinataPlaceholders extends PlaceholderExpansion {

	public String getAuthor() {
		return "SampleDev";
	}
	
	public String getIdentifier() {
		return "pinataparty";
	}

	public String getVersion() {
		return PinataParty.getInstance().getDescription().getVersion();
	}
	
	/**
	 * Returning true keeps the expansion registered across PlaceholderAPI reloads.
	 */
	public boolean persist() {
		return true;
	}
	
	public String onPlaceholderRequest(Player player, String identifier) {
		// Identifiers are lowercased first, so VOTES_LEFT and votes_left give the same result.
		switch (identifier.toLowerCase()) {
		case "votes_left":
			// Remaining votes are votes-needed minus current votes, and the result can go
			// negative. For example, 50 needed with 53 cast gives -3.
			return getPlaceholder("votes_left").replace("%amount%", Integer.toString(
					PinataParty.getInstance().getConfig().getInt("auto-summon.votes-needed") - PinataParty.getInstance().getVotes()));
		case "votes_needed":
			return getPlaceholder("votes_needed").replace("%amount%", 
					Integer.toString(PinataParty.getInstance().getConfig().getInt("auto-summon.votes-needed")));
		case "current_votes":
			return getPlaceholder("current_votes").replace("%amount%", Integer.toString(PinataParty.getInstance().getVotes()));
		case "is_active":
			return getPlaceholder("is_active").replace("%value%", 
					Boolean.toString(!PinataParty.getInstance().pinatas.isEmpty()));
		case "active_count":
			return getPlaceholder("active_count").replace("%amount%", 
					Integer.toString(PinataParty.getInstance().pinatas.size()));
		case "money_left":
			// The int config value is widened to long before the long money total is subtracted.
			// For example, 1000 needed minus 250 collected gives 750.
			return getPlaceholder("money_left").replace("%amount%", Long.toString(
					PinataParty.getInstance().getConfig().getInt("money-pool.money-needed") - PinataParty.getInstance().getMoney()));
		case "money_needed":
			return getPlaceholder("money_needed").replace("%amount%", 
					Integer.toString(PinataParty.getInstance().getConfig().getInt("money-pool.money-needed")));
		case "current_money":
			return getPlaceholder("current_money").replace("%amount%", Long.toString(PinataParty.getInstance().getMoney()));
		case "votes_total":
			return getPlaceholder("votes_total").replace("%amount%", Integer.toString(PinataParty.getInstance().getVotes(player)));
		case "votes_queued":
			return getPlaceholder("votes_queued").replace("%amount%", Integer.toString(PinataParty.getInstance().getQueued(player)));
		case "votes_total_and_queued":
			return getPlaceholder("votes_total_and_queued").replace("%amount%", 
					Integer.toString(PinataParty.getInstance().getVotes(player) + PinataParty.getInstance().getQueued(player)));
		case "last_vote_time":
			return getPlaceholder("last_vote_time").replace("%time%", Long.toString(PinataParty.getInstance().getLastVoteTime(player)));
		case "next_vote_time":
			return getPlaceholder("next_vote_time").replace("%time%", Long.toString(PinataParty.getInstance().getNextVoteTime(player)));
		case "last_vote_time_formatted":
			// The configured text itself serves as the SimpleDateFormat pattern, and the vote time
			// is formatted as epoch milliseconds.
			return new SimpleDateFormat(getPlaceholder("last_vote_time_formatted")).format(PinataParty.getInstance().getLastVoteTime(player));
		case "next_vote_time_formatted":
			return new SimpleDateFormat(getPlaceholder("next_vote_time_formatted")).format(PinataParty.getInstance().getNextVoteTime(player));
		case "next_vote_time_countdown":
			final long last = PinataParty.getInstance().getLastVoteTime(player);
			final long next = PinataParty.getInstance().getNextVoteTime(player) - System.currentTimeMillis();
			// A player with no recorded vote (last time 0), or whose next vote time has already
			// passed, gets the can-vote text instead of a countdown.
			if (last == 0 || next <= 0)
				return getPlaceholder("next_vote_time_countdown.can-vote");
			// Integer division drops leftover milliseconds. For example, 3725900 ms gives 3725 s,
			// which splits into 1 hour, 2 minutes and 5 seconds.
			final int seconds = (int) (next / 1000);
			final int hours = seconds / 3600;
			final int remainder = seconds % 3600;
			final int minutes = remainder / 60;
			final int leftSeconds = remainder % 60;
			// Values under 10 get a leading zero, so 1 becomes 01. Hours are not wrapped at 24, so
			// 30 hours shows as 30.
			final String hoursDisplay = (hours < 10 ? "0" : "") + hours;
			final String minutesDisplay = (minutes < 10 ? "0" : "") + minutes;
			final String secondsDisplay = (leftSeconds < 10 ? "0" : "") + leftSeconds;
			// Every literal HH, mm and ss in the cooldown template is replaced, in that order.
			return getPlaceholder("next_vote_time_countdown.cooldown").replace("HH", hoursDisplay).replace("mm", minutesDisplay)
					.replace("ss", secondsDisplay);
		}
		// Null tells PlaceholderAPI that this expansion has no value for the identifier.
		return null;
	}
	
	private String getPlaceholder(String key) {
		// Ampersand color codes in the configured text are turned into section-sign color codes.
		return ChatColor.translateAlternateColorCodes('&', PinataParty.getInstance().getConfig().getString("placeholders." + key));
	}
}
