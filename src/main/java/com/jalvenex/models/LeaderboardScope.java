/*
 * Integer codes for leaderboard time ranges; Highs.getByScope matches all but YESTERDAY.
 */
package com.jalvenex.models;

public class LeaderboardScope {
    public final static int DAILY = 1;
    public final static int WEEKLY = 2;
    public final static int OVERALL = 3;
    public final static int YESTERDAY = 4;
}
