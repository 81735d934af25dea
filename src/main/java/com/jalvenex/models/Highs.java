package com.jalvenex.models;

public class Highs {
    public boolean Daily;
    public boolean Weekly;
    public boolean Overall;

    /**
     * Expects LeaderboardScope codes 1-3; YESTERDAY (4) and unknowns return false.
     */
    public boolean getByScope(int scope) {
        switch (scope) {
        case 1:
            return Daily;
        case 2:
            return Weekly;
        case 3:
            return Overall;
        default:
            return false;
        }
    }
}
