package com.jalvenex.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a leaderboard, in the order the service listed it.
 */
public class LeaderboardScores {
    private final List<Score> scores = new ArrayList<Score>();

    public List<Score> getScores() {
        return scores;
    }
}
