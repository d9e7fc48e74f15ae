/*
 * Immutable holder for the five session fields that SharedPrefManager writes at login and rebuilds
 * from preferences. getUser fills it with -1 and nulls when no session is stored.
 */
package com.galtevo.app;

public class User {
    private int id;
    private String username, mobile, SponsorId, accesstoken;

    public User(int id, String username, String mobile, String sponsorId, String accesstoken) {
        this.id = id;
        this.username = username;
        this.mobile = mobile;
        this.SponsorId = sponsorId;
        this.accesstoken = accesstoken;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSponsorId() {
        return  SponsorId;
    }

    public String getAccesstoken() {
        return accesstoken;
    }
}
