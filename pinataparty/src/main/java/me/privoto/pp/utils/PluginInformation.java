package me.privoto.pp.utils;

import me.privoto.pp.PinataParty;

public class PluginInformation {

    public static String getName() {
        return PinataParty.getInstance().getDescription().getName();
    }

    public static String getVersion() {
        return PinataParty.getInstance().getDescription().getVersion();
    }

    // Filled in by the marketplace when the plugin is downloaded
    public static String getPurchaser() {
        return "%%__USER__%%";
    }

    public static String getNonce() {
        return "%%__NONCE__%%";
    }
}
