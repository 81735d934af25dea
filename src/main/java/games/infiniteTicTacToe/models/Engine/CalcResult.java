/*
 * Pairs a board cell with an integer rank, and supplies named ranks 0 to 5 plus a mapping of any
 * rank onto its mirror below 20.
 */
package games.infiniteTicTacToe.models.Engine;

import games.infiniteTicTacToe.models.BoardCell;

public class CalcResult {
    public static int Rank0 = 0;
    public static int Rank1 = 1;
    public static int Rank2 = 2;
    public static int Rank3 = 3;
    public static int Rank4 = 4;
    public static int Rank5 = 5;

    private static int WorseRank = 20;

    public BoardCell Cell;
    public int Rank;

    public CalcResult(BoardCell result, int rank) {
        this.Cell = result;
        this.Rank = rank;
    }

    /**
     * Subtracts the rank from 20, so Rank2 maps to 18 and Rank5 maps to 15.
     */
    public static int OppositeRank(int rank) {
        return WorseRank - rank;
    }
}
