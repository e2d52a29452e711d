package com.vexsoftware.votifier.model;

/**
 * Stand-in for a vote as Votifier (or VotifierPlus) delivers it.
 */
public class Vote {
    private final String serviceName, username, address, timeStamp;

    public Vote(String serviceName, String username, String address, String timeStamp) {
        this.serviceName = serviceName;
        this.username = username;
        this.address = address;
        this.timeStamp = timeStamp;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getUsername() {
        return username;
    }

    public String getAddress() {
        return address;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
