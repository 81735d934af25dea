/*
 * Abstract test on a Sequence; SequenceAnalyzer.SearchSequences keeps only the sequences for which
 * it returns true.
 */
package games.infiniteTicTacToe.models.Engine;

public abstract class SequenceCondition {
    public abstract boolean CheckCondition(Sequence sequence);
}
