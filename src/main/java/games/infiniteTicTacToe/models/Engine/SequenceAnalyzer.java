/*
 * Finds runs of one player's cells through a given cell on the shared GameBoard and filters
 * collections of such runs. For each of the four directions it walks outward on side A and side B,
 * builds a straight Sequence from a run of three or more, then looks past one Empty square at each
 * end for a further run that joins into a Sequence with space. The static SearchSequences methods
 * scan per-cell sequence lists with SequenceCondition tests; the second one looks for two
 * sequences in different directions on the same cell.
 */
package games.infiniteTicTacToe.models.Engine;

import games.infiniteTicTacToe.models.BoardCell;
import games.infiniteTicTacToe.models.ITicTacToe;

import java.util.ArrayList;
import java.util.HashMap;

public class SequenceAnalyzer {
    private GameBoard gameBoard;

    public SequenceAnalyzer(GameBoard gameBoard) {
        this.gameBoard = gameBoard;
    }

    /**
     * Each direction yields up to three sequences, the straight run and one gapped run per side,
     * appended in the order horizontal, vertical, top diagonal, bottom diagonal.
     */
    public ArrayList<Sequence> GetSequencesOnCell(BoardCell cell, ITicTacToe.CellType cellType) {
        ArrayList<Sequence> sequences = new ArrayList<Sequence>();
        sequences.addAll(GetSequenceOnCellUsingDirectionMultiplier(cell, cellType, Sequence.SequenceDirection.Horizontal,
                HorizontalSequence.sideAMultiplier, HorizontalSequence.sideBMultiplier));

        sequences.addAll(GetSequenceOnCellUsingDirectionMultiplier(cell, cellType, Sequence.SequenceDirection.Vertical,
                VerticalSequence.sideAMultiplier, VerticalSequence.sideBMultiplier));

        sequences.addAll(GetSequenceOnCellUsingDirectionMultiplier(cell, cellType, Sequence.SequenceDirection.DiagonalTop,
                DiagonalTopSequence.sideAMultiplier, DiagonalTopSequence.sideBMultiplier));

        sequences.addAll(GetSequenceOnCellUsingDirectionMultiplier(cell, cellType, Sequence.SequenceDirection.DiagonalBottom,
                DiagonalBottomSequence.sideAMultiplier, DiagonalBottomSequence.sideBMultiplier));

        return sequences;
    }

    protected ArrayList<Sequence> GetSequenceOnCellUsingDirectionMultiplier(BoardCell cell, ITicTacToe.CellType cellType, Sequence.SequenceDirection direction, int[] sideAMultipliers, int[] sideBMultipliers) {
        ArrayList<Sequence> sequences = new ArrayList<Sequence>();

        // Nothing is found unless the cell itself holds cellType, and the cell must be on the
        // board because this read is unchecked.
        if (gameBoard.GetCellWithoutValidation(cell.x, cell.y) == cellType) {
            ArrayList<BoardCell> straightSequenceCells = new ArrayList<BoardCell>();

            straightSequenceCells.add(cell);
            // Both walks append to the same list, so it ends up holding the whole unbroken run;
            // each return value is how far that side reached.
            int currentIndexOnSideA = IterateCells(cell.x, cell.y, sideAMultipliers, cellType, straightSequenceCells);
            int currentIndexOnSideB = IterateCells(cell.x, cell.y, sideBMultipliers, cellType, straightSequenceCells);

            // A straight sequence needs three or more cells, but shorter runs still take part in
            // the gap checks below.
            if (straightSequenceCells.size() > 2) {
                Sequence straightSequence = SequenceFactory.GetSequence(gameBoard, straightSequenceCells, direction, cellType, false);
                sequences.add(straightSequence);
            }

            //check sequence with space on side A
            int nextRowSideA = cell.x + (currentIndexOnSideA + 1) * sideAMultipliers[0];
            // This is the square just past the side A run: cell (5,5) with one X at (5,4) and
            // offset {0,-1} gives (5, 5 - 2) = (5,3).
            int nextColSideA = cell.y + (currentIndexOnSideA + 1) * sideAMultipliers[1];

            if (gameBoard.IsValidIndex(nextRowSideA, nextColSideA) && gameBoard.GetCellWithoutValidation(nextRowSideA, nextColSideA) == ITicTacToe.CellType.Empty) {
                ArrayList<BoardCell> sequenceWithSpaceCells = new ArrayList<BoardCell>();

                currentIndexOnSideA += 1;
                // The new start is the gap square itself; IterateCells looks one step further, so
                // with a gap at (5,3) the walk begins at (5,2).
                int newStartRow = cell.x + sideAMultipliers[0] * (currentIndexOnSideA);
                int newStartCol = cell.y + sideAMultipliers[1] * (currentIndexOnSideA);

                int iterated = IterateCells(newStartRow, newStartCol, sideAMultipliers, cellType, sequenceWithSpaceCells);
                // At least one cell must lie beyond the gap and the total must exceed two: X at
                // (5,5) and (5,4), a gap, then X at (5,2) gives three.
                if (iterated > 0 && straightSequenceCells.size() + sequenceWithSpaceCells.size() > 2) {
                    // The gapped sequence holds the far run plus the whole straight run, side B
                    // cells included; the empty gap square itself is never added.
                    sequenceWithSpaceCells.addAll(straightSequenceCells);
                    Sequence sequenceWithSpace = SequenceFactory.GetSequence(gameBoard, sequenceWithSpaceCells, direction, cellType, true);
                    sequences.add(sequenceWithSpace);
                }
            }

            //check sequence with space on side B
            int nextRowSideB = cell.x + (currentIndexOnSideB + 1) * sideBMultipliers[0];
            int nextColSideB = cell.y + (currentIndexOnSideB + 1) * sideBMultipliers[1];

            if (gameBoard.IsValidIndex(nextRowSideB, nextColSideB) && gameBoard.GetCellWithoutValidation(nextRowSideB, nextColSideB) == ITicTacToe.CellType.Empty) {
                ArrayList<BoardCell> sequenceWithSpaceCells = new ArrayList<BoardCell>();

                // Mirrors the side A search, using the side B offset and the length of the run on
                // side B.
                currentIndexOnSideB += 1;
                int newStartRow = cell.x + sideBMultipliers[0] * (currentIndexOnSideB);
                int newStartCol = cell.y + sideBMultipliers[1] * (currentIndexOnSideB);

                int iterated = IterateCells(newStartRow, newStartCol, sideBMultipliers, cellType, sequenceWithSpaceCells);
                if (iterated > 0 && straightSequenceCells.size() + sequenceWithSpaceCells.size() > 2) {
                    sequenceWithSpaceCells.addAll(straightSequenceCells);
                    Sequence sequenceWithSpace = SequenceFactory.GetSequence(gameBoard, sequenceWithSpaceCells, direction, cellType, true);
                    sequences.add(sequenceWithSpace);
                }
            }
        }

        return sequences;
    }

    /**
     * Counts consecutive cells of cellType starting one step past the start square, never checking
     * the start itself, and appends each board-owned BoardCell to cells.
     */
    protected int IterateCells(int startRow, int startCol, int[] sideMultipliers, ITicTacToe.CellType cellType, ArrayList<BoardCell> cells) {
        int iteratedCells = 0;

        while (true) {
            int nextRow = startRow + (iteratedCells + 1) * sideMultipliers[0];
            int nextCol = startCol + (iteratedCells + 1) * sideMultipliers[1];
            try {
                // Leaving the board on either index, including going negative, throws
                // ArrayIndexOutOfBoundsException, which the catch treats as the end of the walk.
                if (gameBoard.matrix[nextRow][nextCol] == cellType) {
                    iteratedCells += 1;
                    cells.add(gameBoard.boardCells[nextRow][nextCol]);
                } else {
                    break;
                }
            } catch (IndexOutOfBoundsException e) {
                break;
            }
        }

        return iteratedCells;
    }

    /**
     * Maps each cell to the first of its sequences that meets the condition. Every match counts
     * toward stopAfter, even one for a cell already mapped: 0 returns after the first match, 2
     * after the third, and a negative value never stops early. HashMap iteration order decides
     * which cells are reached first.
     */
    public static HashMap<BoardCell, Sequence> SearchSequences(HashMap<BoardCell, ArrayList<Sequence>> sequences, SequenceCondition condition, int stopAfter) {
        HashMap<BoardCell, Sequence> searchResult = new HashMap<BoardCell, Sequence>();

        for (BoardCell cell : sequences.keySet()) {
            ArrayList<Sequence> cellSequences = sequences.get(cell);
            for(Sequence sequence : cellSequences) {
                if (condition.CheckCondition(sequence)) {
                    if (!searchResult.containsKey(cell)) {
                        searchResult.put(cell, sequence);
                    }
                    if (stopAfter == 0) {
                        return searchResult;
                    }
                    stopAfter -= 1;
                }
            }
        }

        return  searchResult;
    }

    /**
     * For each cell, pairs a sequence meeting condition1 with another sequence on that cell, in a
     * different direction, that meets condition2. Only the first pair found per cell is kept, and
     * stopAfter counts matching pairs the same way as in the single-condition search.
     */
    public static HashMap<BoardCell, ArrayList<Sequence>> SearchSequences(HashMap<BoardCell, ArrayList<Sequence>> sequences, SequenceCondition condition1, SequenceCondition condition2, int stopAfter) {
        HashMap<BoardCell, ArrayList<Sequence>> searchResult = new HashMap<BoardCell, ArrayList<Sequence>>();

        for (BoardCell cell : sequences.keySet()) {
            ArrayList<Sequence> cellSequences = sequences.get(cell);
            for (Sequence firstSequence : cellSequences) {
                if (condition1.CheckCondition(firstSequence)) {
                    for (Sequence secondSequence : cellSequences) {
                        // Skipping the same direction means a sequence never pairs with itself or
                        // with a gapped run along its own line.
                        if (secondSequence.Direction() == firstSequence.Direction()) {
                            continue;
                        }

                        if (condition2.CheckCondition(secondSequence)) {
                            if (!searchResult.containsKey(cell)) {
                                ArrayList<Sequence> pair = new ArrayList<Sequence>();
                                pair.add(firstSequence);
                                pair.add(secondSequence);

                                searchResult.put(cell, pair);
                            }
                            if (stopAfter == 0) {
                                return searchResult;
                            }
                            stopAfter -= 1;
                        }
                    }
                }
            }
        }

        return searchResult;
    }
}
