package com.jalvenex.models;

/**
 * A saved score's place per LeaderboardScope, 1 being the top.
 */
public class Ranks {
    public int Daily;
    public int Weekly;
    public int Overall;
}
