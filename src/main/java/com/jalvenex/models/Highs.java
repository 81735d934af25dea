package com.jalvenex.models;

public class Highs {
    public boolean Daily;
    public boolean Weekly;
    public boolean Overall;

    /**
     * Expects DAILY, WEEKLY or OVERALL; YESTERDAY and unknown codes return false.
     */
    public boolean getByScope(int scope) {
        switch (scope) {
        case LeaderboardScope.DAILY:
            return Daily;
        case LeaderboardScope.WEEKLY:
            return Weekly;
        case LeaderboardScope.OVERALL:
            return Overall;
        default:
            return false;
        }
    }
}
