/*
 * Loads one or more lines from the language section of the config and lets callers transform them
 * before sending. Each transform replaces the stored list and returns the same object, so calls
 * chain as constructor, applyPlaceholders, applyColor, then send. Running placeholders before
 * colour means substituted values also get their '&' codes translated.
 */
package me.privoto.pp.objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import me.privoto.pp.PinataParty;
import me.privoto.pp.utils.VersionHelper;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

// Lets the user add multiple lines into storage to send them off at once later
public class PluginMessage {

    private List<String> messages = new ArrayList<>();

    public PluginMessage(String path) {
        FileConfiguration config = PinataParty.getInstance().getConfig();
        String message = "language." + path;
        // A single string becomes a one-line list and a list is copied; any other or missing value
        // leaves the list empty.
        if(config.isString(message)) {
            messages = Arrays.asList(config.getString(message));
        }else if(config.isList(message)) {
            messages = config.getStringList(message).stream().collect(Collectors.toList());
        }
    }

    /**
     * Arguments come in search/replacement pairs, so the count must be even: ("{amount}", "3")
     * turns "Won {amount}" into "Won 3". Pairs run in order, so a later pair also sees text an
     * earlier one produced.
     */
    public PluginMessage applyPlaceholders(String... placeholders) {
        for (int i = 0; i < placeholders.length; i += 2) {
            // Copied because the lambda needs an effectively final index.
            int c = i;
            messages = messages.stream().map(s -> s.replace(placeholders[c], placeholders[c + 1])).collect(Collectors.toList());
        }
        return this;
    }

    // Replaces <#RRGGBB> tags with hex colours, then translates '&' colour codes
    private final Pattern hexPattern = Pattern.compile("<#([A-Fa-f0-9]){6}>");
    public PluginMessage applyColor() {
        List<String> oldList = this.messages;
        List<String> newList = new ArrayList<>();
        for(String old : oldList) {
            if(VersionHelper.getMajorVersionNumber() >= 16) { // Only if 1.16+
                Matcher matcher = hexPattern.matcher(old);
                while (matcher.find()) {
                    final ChatColor hexColor = ChatColor.of(matcher.group().substring(1, matcher.group().length() - 1));
                    final String before = old.substring(0, matcher.start());
                    final String after = old.substring(matcher.end());
                    old = before + hexColor + after;
                    // The replacement changes the string's length, so the matcher is rebuilt on
                    // the new text instead of reusing stale offsets; "<#FF0000>Hi" passes
                    // "#FF0000" to ChatColor.of and ends as that colour followed by Hi.
                    matcher = hexPattern.matcher(old);
                }
            }
            newList.add(ChatColor.translateAlternateColorCodes('&', old));
        }
        this.messages = newList;
        return this;
    }

    public void send(CommandSender sender) {
        for (String s : messages) {
            if (s.isEmpty()) {
                continue; // Skip empty lines
            }
            // Only players get placeholder parsing; other senders receive the raw line.
            sender.sendMessage(sender instanceof Player ? PinataParty.getInstance().getPlaceholderParser().parse((Player) sender, s) : s);
        }
    }

    public void send(Collection<? extends CommandSender> list) {
        if (!messages.isEmpty()) {
            list.forEach(this::send);
        }
    }

    /**
     * Throws when the list is empty, as when the path was missing.
     */
    public String getFirstMessage() {
        return messages.get(0);
    }
}
