package com.vexsoftware.votifier.model;

/**
 * Stand-in for a vote as Votifier (or VotifierPlus) delivers it.
 */
public class Vote {
    private final String username;

    public Vote(String serviceName, String username, String address, String timeStamp) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
