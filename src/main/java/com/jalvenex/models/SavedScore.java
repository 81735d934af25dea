/*
 * Pairs a Ranks value with per-scope Highs flags for one score.
 */
package com.jalvenex.models;

public class SavedScore {
    public Ranks Ranks;
    public Highs Highs;
}
