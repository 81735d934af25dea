/*
 * A single leaderboard entry, as sent when saving and as read back.
 */
package com.jalvenex.models;

import java.util.Date;

public class Score {
    /**
     * When null, saveScore sends the current time.
     */
    private Date dated;
    private int points;
    /**
     * When null, saveScore sends "".
     */
    private String data;
    private String username;

    public Date getDated() {
        return dated;
    }

    public void setDated(Date dated) {
        this.dated = dated;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
