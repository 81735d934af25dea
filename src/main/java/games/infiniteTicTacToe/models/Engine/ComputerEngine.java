package games.infiniteTicTacToe.models.Engine;

import android.util.SparseArray;

import games.infiniteTicTacToe.models.BoardCell;
import games.infiniteTicTacToe.models.ITicTacToe;
import games.infiniteTicTacToe.models.TicTacToeComp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class ComputerEngine
{
    /**
     * Null when the level is Easy, because SetRecursionSettings returns without assigning it in
     * that case.
     */
    public EngineSettings recursionSettings;
    public TicTacToeComp.Level level;

    public ComputerEngine(TicTacToeComp.Level level) {
        this.level = level;
        SetRecursionSettings(level);
    }

    /**
     * Easy returns before assigning, so recursionSettings stays null for an Easy engine. Any code
     * that reads it must first branch away on Easy, as CalcNextMove does.
     */
    protected void SetRecursionSettings(TicTacToeComp.Level level)
    {
        switch(level)
        {
            case Easy:
                return;
            case Medium:
                recursionSettings = new MediumRecusionSettings();
                break;
            case Hard:
                recursionSettings = new HardRecusionSettings();
                break;
            case Expert:
                recursionSettings = new ExpertRecusionSettings();
                break;
            case Master:
                recursionSettings = new MasterRecusionSettings();
                break;
        }
    }

    /**
     * The Easy check has to come first: recursionSettings is null for Easy and is read below.
     */
    public BoardCell CalcNextMove(TicTacToeComp compGame)
    {
        if (level == TicTacToeComp.Level.Easy)
            return CalculateEasyMove(compGame);

        ITicTacToe.CellType opponent = compGame.GetCurrentPlayer() == ITicTacToe.CellType.Player1 ?
                ITicTacToe.CellType.Player2 : ITicTacToe.CellType.Player1;

        // Both maps are built in full over every available cell. The recursion then reuses them as
        // the cached "last" maps and only recomputes cells in line with the newest move.
        HashMap<BoardCell, ArrayList<Sequence>> computerPotentialSequences =
                GetPotentialSequences(compGame.gameBoard, compGame.availableCells, compGame.GetCurrentPlayer());

        HashMap<BoardCell, ArrayList<Sequence>> opponentPotentialSequences =
                GetPotentialSequences(compGame.gameBoard, compGame.availableCells, opponent);

        // Starting at DefaultRecursionDepth() is what marks the top-level call. CalculateBestMove
        // compares against that value to apply its top-level shortcuts. Only the cell of the
        // result is used, so ranks from those shortcuts never reach the caller.
        CalcResult result = CalculateBestMove(compGame, recursionSettings.DefaultRecursionDepth(),
                computerPotentialSequences, opponentPotentialSequences);

        return result.Cell;
    }

    /**
     * Fixed priority with no search: win now, block an immediate loss, block an open four,
     * otherwise any random available cell.
     */
    protected BoardCell CalculateEasyMove(TicTacToeComp compGame)
    {
        ITicTacToe.CellType opponent;
        if (compGame.GetCurrentPlayer() == ITicTacToe.CellType.Player1)
            opponent = ITicTacToe.CellType.Player2;
        else
            opponent = ITicTacToe.CellType.Player1;

        HashMap<BoardCell, ArrayList<Sequence>> computerPotentialSequences =
                GetPotentialSequences(compGame.gameBoard, compGame.availableCells, compGame.GetCurrentPlayer());

        HashMap<BoardCell, ArrayList<Sequence>> opponentPotentialSequences =
                GetPotentialSequences(compGame.gameBoard, compGame.availableCells, opponent);


        // A stop limit of 1 is enough here, since only one winning cell is taken.
        CheckResult checkResult = CheckIfCanWin(computerPotentialSequences, 1);
        if (checkResult.IsSuccess())
            return checkResult.Cells.get(0);

        checkResult = CheckIfCanWin(opponentPotentialSequences, 1);
        if (checkResult.IsSuccess())
            return checkResult.Cells.get(0);

        // Defend mode returns blocking candidates, and one is picked at random rather than ranked.
        checkResult = CheckIfCanMake4Free(opponentPotentialSequences, true, compGame.availableCells);
        if (checkResult.IsSuccess())
            return GetRandomCell(checkResult.Cells);

        // GetRandomCell throws on an empty list, so at least one cell must be available.
        return GetRandomCell(compGame.availableCells);
    }

    // Main engine method. Returns the best calculated move from this current board position.
    protected CalcResult CalculateBestMove(TicTacToeComp compGame, int currentRecursionDepth,
                                         HashMap<BoardCell, ArrayList<Sequence>> lastPlayerSequences,
                                         HashMap<BoardCell, ArrayList<Sequence>> lastOpponentSequences)
    {
        // Candidate cells for the search loop below. The checks further down append to it, so it
        // can hold duplicates and cells from several threat types at once.
        ArrayList<BoardCell> ChosenCellsToPlay = new ArrayList<>();
        // The subset of candidates that are our own blocked-four attacks. Their search depth is
        // capped, and a good enough result from one of them at top level ends the loop early.
        ArrayList<BoardCell> ComputerForcedMovesAttacks = new ArrayList<>();
        CheckResult checkResult;
        // When true, the recursive call keeps the current depth instead of lowering it, so
        // answering a forced threat does not use up search depth.
        boolean isForcedMove = false;

        ITicTacToe.CellType opponent;
        if (compGame.GetCurrentPlayer() == ITicTacToe.CellType.Player1)
            opponent = ITicTacToe.CellType.Player2;
        else
            opponent = ITicTacToe.CellType.Player1;

        // GENERAL CHECKS
        // Check for first move of the game. What ever cell the AI plays on - it doesn't matter because
        // the cells do not have any influence on one another.
        if (compGame.gameBoard.MovesHistory.size() == 1)
        {
            // At most one stone is on the board, so no sequence can exist yet. The rank is a plain
            // default.
            return new CalcResult(GetRandomCell(compGame.availableCells), CalcResult.Rank5);
        }

        // Calculate for every cell, all of the potential sequences for this cell for the last player
        HashMap<BoardCell, ArrayList<Sequence>> computerPotentialSequences =
                GetPotentialSequencesOptimized(compGame.gameBoard, compGame.availableCells,
                lastPlayerSequences, compGame.GetCurrentPlayer());

        // Check if the game can end in this turn.
        checkResult = CheckIfCanWin(computerPotentialSequences, 1);
        if (checkResult.IsSuccess())
        {
            return new CalcResult(checkResult.Cells.get(0), CalcResult.Rank0);
        }

        // Calculate for every cell, all of the potential sequences for this cell for the opponent
        HashMap<BoardCell, ArrayList<Sequence>> opponentPotentialSequences =
                GetPotentialSequencesOptimized(compGame.gameBoard, compGame.availableCells,
                lastOpponentSequences, opponent);

        // If the enemy can win in this move, there is no need to check anything else.
        checkResult = CheckIfCanWin(opponentPotentialSequences, 2);
        // The search above was allowed to stop after 2 cells. That is just enough to tell one
        // winning cell, which can be blocked, from two, which cannot both be blocked.
        if (checkResult.IsSuccess())
        {
            // There are more than 1 way for the opponent to win.
            if (checkResult.Cells.size() > 1)
                return new CalcResult(ChooseBetweenEqualCells(checkResult.Cells), CalcResult.OppositeRank(CalcResult.Rank0));

            // Save time if the next cell is the ending of a chain.
            if (currentRecursionDepth == recursionSettings.DefaultRecursionDepth())
            {
                // At top level the only reply to a single winning threat is to block it, so the
                // block is returned without searching.
                return new CalcResult(checkResult.Cells.get(0), CalcResult.OppositeRank(CalcResult.Rank3));
            }

            // The blocking cell becomes the only candidate. Every check below is skipped because
            // this list is no longer empty.
            ChosenCellsToPlay.addAll(checkResult.Cells);
            isForcedMove = true;
            // Depth 0 means leaf: return a rank instead of recursing.
            if (currentRecursionDepth == 0)
            {
                return new CalcResult(checkResult.Cells.get(0), CalcResult.OppositeRank(CalcResult.Rank3));
            }
        }
        else    // If the player can't win, enemy will surely try to make a 4
        {
            // If can make a 4, he should do that.
            checkResult = CheckIfCanMake4Free(computerPotentialSequences, false, compGame.availableCells);
            if (checkResult.IsSuccess())
            {
                return new CalcResult(ChooseBetweenEqualCells(checkResult.Cells), CalcResult.Rank1);
            }

            // If we can make two 4blocked, enemy will have to respond to one of them. enemy can't
            // block both because it will be 5 in line in next turn.
            checkResult = CheckIfCanMakeTwice4Blocked(computerPotentialSequences);
            if (checkResult.IsSuccess())
            {
                return new CalcResult(ChooseBetweenEqualCells(checkResult.Cells), CalcResult.Rank1);
            }

            // If we can build a 4 and a 3 cross on the same cell. The enemy will have to respond to
            // the 4, allowing us to make a 4 with the 3
            checkResult = CheckIfCanMake4and3Cross(computerPotentialSequences, false, compGame.availableCells);
            if (checkResult.IsSuccess())
            {
                return new CalcResult(checkResult.Cells.get(0), CalcResult.Rank1);
            }
        }

        // Empty here means the opponent had no immediate win, and none of the three attacking
        // patterns above returned.
        if (ChosenCellsToPlay.size() == 0)
        {
            // Set only when we have a blocked four to play. It lets the check against the
            // opponent's double open three add candidates without returning straight away.
            boolean compHasForcedMovesToMake = false;

            // Making a blocked 4 forces the enemy to respond.
            checkResult = CheckIfCanMake4Blocked(computerPotentialSequences);
            if (checkResult.IsSuccess())
            {
                ChosenCellsToPlay.addAll(checkResult.Cells);

                if (currentRecursionDepth == 0)
                    return new CalcResult(ChooseBetweenEqualCells(checkResult.Cells), CalcResult.Rank3);

                // These cells are also tracked separately so their depth can be capped at 4 in the
                // loop.
                compHasForcedMovesToMake = true;
                ComputerForcedMovesAttacks.addAll(checkResult.Cells);
            }

            // If enemy can make a 4 in this turn - a forced move is needed.
            checkResult = CheckIfCanMake4Free(opponentPotentialSequences, true, compGame.availableCells);
            if (checkResult.IsSuccess())
            {
                ChosenCellsToPlay.addAll(checkResult.Cells);
                if (currentRecursionDepth == 0)
                    return new CalcResult(ChooseBetweenEqualCells(checkResult.Cells), CalcResult.OppositeRank(CalcResult.Rank3));
            }
            else
            {
                // If is a forced move, and the enemy can make two 4 blocked crosses on the same
                // cell, then it's a good idea to play on a one of those cross cells, since the enemy will
                // have to block a single block, and we will win in next turn.
                checkResult = CheckIfCanMakeTwice4Blocked(opponentPotentialSequences);
                if (checkResult.IsSuccess())
                {
                    ChosenCellsToPlay.addAll(checkResult.Cells);
                    if (currentRecursionDepth == 0)
                        return new CalcResult(checkResult.Cells.get(0), CalcResult.OppositeRank(CalcResult.Rank3));
                }
                else
                {
                    // If is a forced move, and the enemy can make a 4 and a 3 in the same cross,
                    // it's a good idea to play on the 4 to force the opponent to block, and then he can win.
                    checkResult = CheckIfCanMake4and3Cross(opponentPotentialSequences, true, compGame.availableCells);
                    if (checkResult.IsSuccess())
                    {
                        ChosenCellsToPlay.addAll(checkResult.Cells);
                        if (currentRecursionDepth == 0)
                            return new CalcResult(checkResult.Cells.get(0), CalcResult.OppositeRank(CalcResult.Rank3));
                    }
                    else
                    {
                        // playing on the cell that creates two 3 free in the same cross will create a definite victory in 2 turns.
                        checkResult = CheckIfCanMake3FreeTwice(computerPotentialSequences);
                        if (checkResult.IsSuccess())
                        {
                            return new CalcResult(ChooseBetweenEqualCells(checkResult.Cells), CalcResult.Rank2);
                        }
                        else
                        {
                            // Making a 3 free forces the enemy to respond.
                            checkResult = CheckIfCanMake3Free(computerPotentialSequences);
                            if (checkResult.IsSuccess())
                            {
                                ChosenCellsToPlay.addAll(checkResult.Cells);

                                if (currentRecursionDepth == 0)
                                    return new CalcResult(ChooseBetweenEqualCells(checkResult.Cells), CalcResult.Rank2);
                            }
                            else
                            {
                                // Blocking the enemy from making two 3 free in the same cross is important also.
                                checkResult = CheckIfCanMake3FreeTwice(opponentPotentialSequences);
                                if (checkResult.IsSuccess())
                                {
                                    ChosenCellsToPlay.addAll(checkResult.Cells);

                                    // With our own blocked four available, the double-three block
                                    // at a non-leaf depth becomes one more candidate to search,
                                    // not an immediate answer.
                                    if (!compHasForcedMovesToMake || currentRecursionDepth == 0)
                                        return new CalcResult(checkResult.Cells.get(0), CalcResult.OppositeRank(CalcResult.Rank4));
                                }
                            }
                        }
                    }
                }
            }

            // If still have no opportunities, we will determine the possible moves based on neighbors.

            // If can't force a four, and the enemy can not force a four, then the enemy will probably
            // try to make a 3 free and block it.
            if (ChosenCellsToPlay.size() == 0 || ComputerForcedMovesAttacks.size() == ChosenCellsToPlay.size())
            {
                // Reached only when nothing was chosen, or when the only candidates are our own
                // blocked-four attacks. The list sizes can only be equal in that case, since the
                // attacks are always added first.
                checkResult = CheckIfCanMake3Free(opponentPotentialSequences);
                if (checkResult.IsSuccess())
                {
                    // Open-three candidates are cut to the 2 cells with the most opponent
                    // neighbours, so this fallback adds at most two branches.
                    ArrayList<BoardCell> reducedCells = ReduceBasedOnMostNeighborsCount(compGame, checkResult.Cells, opponent, 2);
                    ChosenCellsToPlay.addAll(reducedCells);
                    if (currentRecursionDepth == 0)
                        return new CalcResult(ChooseBetweenEqualCells(reducedCells), CalcResult.OppositeRank(CalcResult.Rank5));
                }
                else
                {
                    // With no threat on either side, the 2 available cells with the most of our
                    // own neighbours are taken as quiet moves.
                    ArrayList<BoardCell> reducedCells = ReduceBasedOnMostNeighborsCount(compGame, compGame.availableCells, compGame.GetCurrentPlayer(), 2);
                    ChosenCellsToPlay.addAll(reducedCells);
                    if (currentRecursionDepth == 0)
                        return new CalcResult(ChooseBetweenEqualCells(reducedCells), CalcResult.Rank5);
                }
            }

        }

        // If we only have one cell to play on - the best optimization is to play it and not continue
        // perforiming calculations.
        if (currentRecursionDepth == recursionSettings.DefaultRecursionDepth()
                && ChosenCellsToPlay.size() == 1)
        {
            // At top level a single candidate needs no search. The rank is not used there, since
            // CalcNextMove reads only the cell.
            return new CalcResult(ChosenCellsToPlay.get(0), CalcResult.Rank5);
        }

        // Search breadth is limited to 6 cells.
        if (ChosenCellsToPlay.size() > 6)
        {
            // Cells with more of the current player's neighbours are kept first. For example, 9
            // candidates become the 6 best-connected.
            ChosenCellsToPlay = ReduceBasedOnMostNeighborsCount(compGame, ChosenCellsToPlay, compGame.GetCurrentPlayer(), 6);
        }

        // Lower rank is better for the side to move. The loop keeps the minimum and stops at 0.
        int bestRankSoFar = Integer.MAX_VALUE;
        ArrayList<BoardCell> bestCells = new ArrayList<>();

        // The loop plays each candidate on the shared board and must undo it before the next one.
        // A missed undo would corrupt every sibling evaluation and the caller's board.
        for (BoardCell checkedCell : ChosenCellsToPlay)
        {
            // Play the checked cell
            compGame.gameBoard.SetMove(checkedCell, compGame.GetCurrentPlayer());
            // The roles swap for the recursive call, so the opponent's map is passed as the moving
            // player's cache and ours as the other side's. Each map is only ever reused for the
            // player it was built for.
            compGame.SwitchPlayer();
            compGame.UpdateAvailableCells();

            // A forced move keeps the current depth. Otherwise GetNextRecursionDepth sees how many
            // candidates there are at this level, which lets the settings trade breadth for depth.
            int nextRecursionDepth = 0;
            if (isForcedMove)
            {
                nextRecursionDepth = currentRecursionDepth;
            }
            else
            {
                nextRecursionDepth = recursionSettings.GetNextRecursionDepth(ChosenCellsToPlay.size(), currentRecursionDepth);
            }

            // Our blocked-four attacks are searched no deeper than 4, even when the settings would
            // allow more.
            if (ComputerForcedMovesAttacks.contains(checkedCell))
            {
                nextRecursionDepth = Math.min(nextRecursionDepth, 4);
            }

            // go 1 level deeper, into the next turn.
            CalcResult nextTurnRankedCell = CalculateBestMove(compGame, nextRecursionDepth,
                    opponentPotentialSequences, computerPotentialSequences);

            // Take the opposite rank since we calculated the turn for the opponent,
            // and we want to reason from the computer point of view.
            int currentTurnRank = CalcResult.OppositeRank(nextTurnRankedCell.Rank);
            // Ties are collected rather than replaced, so the final choice among equally ranked
            // cells is random.
            if (currentTurnRank < bestRankSoFar)
            {
                bestRankSoFar = currentTurnRank;
                bestCells.clear();
                bestCells.add(checkedCell);
            }
            else
            {
                if (currentTurnRank == bestRankSoFar)
                {
                    bestCells.add(checkedCell);
                }
            }

            // Undo the played cell since our purpose now is to continue iterating and not to change the board.
            compGame.gameBoard.ClearCellWithoutValidation(checkedCell);
            // Available cells are not rebuilt here. The next iteration rebuilds them after its own
            // SetMove, and the call after the loop restores them for the caller.
            compGame.SwitchPlayer();

            // If a rank 0 choice was found - no need to look any further.
            // If in the first iteration of computer move calculation, and has a forced move to make,
            // and the current choice can result a rank of 3 or less - no need to look any further.
            if (bestRankSoFar == 0 ||
                    (currentRecursionDepth == recursionSettings.DefaultRecursionDepth()
                    && ComputerForcedMovesAttacks.contains(checkedCell)
                    && currentTurnRank <= CalcResult.Rank3))
            {
                // At top level, a forcing attack that already scores Rank3 or better is accepted
                // without trying the remaining candidates.
                break;
            }
        }

        // Restores availableCells to the board as it was on entry, because the last iteration left
        // them computed with a move that has since been undone.
        compGame.UpdateAvailableCells();

        // bestCells must not be empty: with no candidates it stays empty, and picking from it
        // throws.
        return new CalcResult(ChooseBetweenEqualCells(bestCells), bestRankSoFar);
    }

    // Checks if a sequence of 5 without gaps can be completed in one move, stopping after stopAfter cells.
    protected CheckResult CheckIfCanWin(HashMap<BoardCell, ArrayList<Sequence>> sequences,
                                               int stopAfter)
    {
        // Length 5 or more counts, so a move that makes a longer line is also a win. Gapped
        // sequences are excluded because a gap means an unfilled cell.
        HashMap<BoardCell, Sequence> searchResult =
                SequenceAnalyzer.SearchSequences(sequences,
                        new SequenceCondition()
                        {
                            @Override
                            public boolean CheckCondition(Sequence sequence)
                            {
                                return sequence.SequenceLength >= 5
                                        && !sequence.IsWithSpace;
                            }
                        }, stopAfter);

        // Holds at most stopAfter cells, the limit passed to the search.
        return new CheckResult(new ArrayList<BoardCell>(searchResult.keySet()));
    }

    // Check if can make 4 free in the next turn.
    // If the enemy is the one moving - we want to find if he can make ANY 4, and counter-attack it immediately.
    // If we are the ones moving - we want to find if we can build a 4 free, so the enemy would have
    // to block one of the 2 ends of the 4 that give it the ability of building a five in next turn
    protected CheckResult CheckIfCanMake4Free(HashMap<BoardCell, ArrayList<Sequence>> sequences,
                                                     boolean defendMode,
                                                     ArrayList<BoardCell> allowedCells)
    {
        // Starts empty and is only filled by one of the two branches below, so failure means no
        // cells.
        CheckResult checkResult = new CheckResult();

        // Search the board for sequences with exactly 4 in a row, and 2 free cells on its edges.
        // Stop condition is for any sequence.
        HashMap<BoardCell, Sequence> searchResult =
                SequenceAnalyzer.SearchSequences(sequences,
                        new SequenceCondition()
                        {
                            @Override
                            public boolean CheckCondition(Sequence sequence)
                            {
                                // Exactly 4 with no gap and both ends open: a four that cannot be
                                // blocked at both ends in one move.
                                return sequence.SequenceLength == 4
                                        && !sequence.IsWithSpace
                                        && sequence.NumOfFreeEdges() == 2;
                            }
                        }, 1);

        // Attack mode returns every cell that completes such a four, without filtering by
        // allowedCells.
        if (!defendMode)    // We want to attack - look for any 4 free.
        {
            checkResult.Cells.addAll(searchResult.keySet());
        }
        else // We want to defend - block the cell or the edges of the 3 the opponent would extend.
        {
            // Iterate over all the opponent 4 free potential sequences on all cells
            for (BoardCell cell : searchResult.keySet())
            {
                // This is the four the opponent would make by playing on this cell.
                Sequence potential4Sequence = searchResult.get(cell);

                // Exclude the cell itself to get the 3 free.
                Sequence current3Sequence = potential4Sequence.ExcludeCell(cell);

                // If this cells can build a 3xBlocked then it should be considered it order
                // to avoid the 4, the player can defend with building his 3 sequence.
                if (current3Sequence.IsWithSpace
                    && !checkResult.Cells.contains(cell)
                    && allowedCells.contains(cell))
                {
                    // The cell itself is only a defence when the remaining three has a gap,
                    // because filling that gap breaks the future four.
                    checkResult.Cells.add(cell);
                }

                // Add the edges of this sequence.
                for (BoardCell edge : current3Sequence.GetEdges())
                {
                    // The allowedCells check keeps edges that are not available out of the result.
                    // The contains check stops duplicates when two threats share an edge.
                    if (!checkResult.Cells.contains(edge)
                        && allowedCells.contains(edge))
                    {
                        checkResult.Cells.add(edge);
                    }
                }
            }
        }

        return checkResult;
    }

    // Checks if a player can make 2 4 sequences with at least one free edge on both of them, on the same cell.
    protected CheckResult CheckIfCanMakeTwice4Blocked(HashMap<BoardCell, ArrayList<Sequence>> sequences)
    {
        // Search 2 4 in a row sequences that cross with one another sequence both of them have at least 1
        // free edge.
        HashMap<BoardCell, ArrayList<Sequence>> searchResult =
                SequenceAnalyzer.SearchSequences(sequences,
                        new SequenceCondition()
                        {
                            @Override
                            public boolean CheckCondition(Sequence sequence)
                            {
                                // No gap check, so gapped fours qualify as well. Both conditions
                                // must hold on two different sequences through the same cell.
                                return sequence.SequenceLength == 4
                                        && sequence.NumOfFreeEdges() >= 1;
                            }
                        }, new SequenceCondition()
                        {
                            @Override
                            public boolean CheckCondition(Sequence sequence)
                            {
                                return sequence.SequenceLength == 4
                                        && sequence.NumOfFreeEdges() >= 1;
                            }
                        }, 1);

        // Each cell found would create two fours at once, and a single reply cannot block both.
        return new CheckResult(new ArrayList<BoardCell>(searchResult.keySet()));
    }

    // Searches the board for a sequence of bounded 4 with at least 1 free edge, meaning the player can
    // play on that spot to make 5, by blocking the sequence.
    protected CheckResult CheckIfCanMake4Blocked(HashMap<BoardCell, ArrayList<Sequence>> sequences)
    {
        HashMap<BoardCell, Sequence> searchResult =
                SequenceAnalyzer.SearchSequences(sequences,
                        new SequenceCondition()
                        {
                            @Override
                            public boolean CheckCondition(Sequence sequence)
                            {
                                // Gapless open fours are left out because CheckIfCanMake4Free
                                // covers them. A gapped four with two open ends still needs only
                                // one block, at its gap.
                                return (sequence.SequenceLength == 4
                                        && sequence.NumOfFreeEdges() == 1)
                                        || (sequence.SequenceLength == 4
                                        && sequence.NumOfFreeEdges() == 2
                                        && sequence.IsWithSpace);   // include 4 which have a gap
                            }
                        }, Integer.MAX_VALUE);

        return new CheckResult(new ArrayList<BoardCell>(searchResult.keySet()));
    }

    // Searches the board for a sequence of 3 with 2 free edges.
    protected CheckResult CheckIfCanMake3Free(HashMap<BoardCell, ArrayList<Sequence>> sequences)
    {
        HashMap<BoardCell, Sequence> searchResult =
                SequenceAnalyzer.SearchSequences(sequences,
                        new SequenceCondition()
                        {
                            @Override
                            public boolean CheckCondition(Sequence sequence)
                            {
                                // Gapped threes are not excluded, so they count as open threes
                                // too.
                                return sequence.SequenceLength == 3
                                        && sequence.NumOfFreeEdges() == 2;
                            }
                        }, Integer.MAX_VALUE);

        return new CheckResult(new ArrayList<BoardCell>(searchResult.keySet()));
    }

    // Checks if a player can make 2 3 sequences free on the same cell.
    protected CheckResult CheckIfCanMake3FreeTwice(HashMap<BoardCell, ArrayList<Sequence>> sequences)
    {
        // Search 2 3 free sequences that cross with one another.
        HashMap<BoardCell, ArrayList<Sequence>> searchResult =
                SequenceAnalyzer.SearchSequences(sequences,
                        new SequenceCondition()
                        {
                            @Override
                            public boolean CheckCondition(Sequence sequence)
                            {
                                // Both conditions are identical, so the cell must lie on two
                                // distinct open threes.
                                return sequence.SequenceLength == 3
                                        && sequence.NumOfFreeEdges() == 2;
                            }
                        }, new SequenceCondition()
                        {
                            @Override
                            public boolean CheckCondition(Sequence sequence)
                            {
                                return sequence.SequenceLength == 3
                                        && sequence.NumOfFreeEdges() == 2;
                            }
                        }, 1);

        return new CheckResult(new ArrayList<BoardCell>(searchResult.keySet()));
    }

    // Checks if it's possible to make a 3 free and 4 blocked in the same cross, and one of the 4's free sides overlap
    // with one of the 3's.
    protected CheckResult CheckIfCanMake4and3Cross(HashMap<BoardCell, ArrayList<Sequence>> sequences,
                                                   boolean defendMode, ArrayList<BoardCell> allowedCells)
    {
        // Search a 3 free and a 4 with a free edge that cross with one another.
        CheckResult checkResult = new CheckResult();
        HashMap<BoardCell, ArrayList<Sequence>> searchResult =
                SequenceAnalyzer.SearchSequences(sequences,
                        new SequenceCondition()
                        {
                            @Override
                            public boolean CheckCondition(Sequence sequence)
                            {
                                // One sequence through the cell must be an open three and another
                                // a four with at least one open end.
                                return sequence.SequenceLength == 3
                                        && sequence.NumOfFreeEdges() == 2;
                            }
                        }, new SequenceCondition()
                        {
                            @Override
                            public boolean CheckCondition(Sequence sequence)
                            {
                                return sequence.SequenceLength == 4
                                        && sequence.NumOfFreeEdges() >= 1;
                            }
                        }, 1);

        // As in CheckIfCanMake4Free, attack mode returns cells without filtering by allowedCells.
        if (!defendMode)    // We want to attack - look for any such cross.
        {
            checkResult.Cells.addAll(searchResult.keySet());
        }
        else // We want to defend from 4xblocked+3 cross, we need to block one of the, 3's edges.
        {
            // Iterate over the cells from which this cross can be made.
            for (BoardCell cell : searchResult.keySet())
            {
                // Get the sequences of the cell which contains the cross
                ArrayList<Sequence> crossingSequences = searchResult.get(cell);

                // Append only the edges of the 3 cross.
                for (Sequence crossingSequence : crossingSequences)
                {
                    // Only the three's side is used. Blocking the three leaves the four as a
                    // single threat that can be answered later.
                    if (crossingSequence.SequenceLength == 3)
                    {
                        // If the cell itself is good - add it to the cells.
                        if (!checkResult.Cells.contains(cell)
                            && allowedCells.contains(cell))
                        {
                            checkResult.Cells.add(cell);
                        }

                        // Only add the edges of the 3 (not the common cell since it was already checked)
                        for (BoardCell edge : crossingSequence.Edges)
                        {
                            // Edges come from the three as built with the cell in place, and only
                            // available cells are kept.
                            if (!checkResult.Cells.contains(edge)
                                    && allowedCells.contains(edge))
                            {
                                checkResult.Cells.add(edge);
                            }
                        }
                    }
                }
            }
        }

        return checkResult;
    }

    // Iterates over every cell in the cellsToCheck parameter, sets the move of the cell as cellType
    // and finds all of the potential sequences for this cell.
    protected HashMap<BoardCell, ArrayList<Sequence>> GetPotentialSequences(GameBoard gameBoard, ArrayList<BoardCell> cellsToCheck,
                                                                            ITicTacToe.CellType cellType)
    {
        // A cell with no sequences is left out of the map, so callers must allow a missing key.
        HashMap<BoardCell, ArrayList<Sequence>> result = new HashMap<>();
        SequenceAnalyzer sequenceAnalyzer = new SequenceAnalyzer(gameBoard);

        for (BoardCell cellToCheck : cellsToCheck)
        {
            // Each candidate is filled in temporarily so the analyser sees the line it would
            // create. The matching clear below is required to leave the board as it was.
            gameBoard.SetMove(cellToCheck,cellType);

            ArrayList<Sequence> sequences = sequenceAnalyzer.GetSequencesOnCell(cellToCheck, cellType);
            if (sequences.size() > 0)
                result.put(cellToCheck, sequences);

            // The cell just set is the last move, which is why clearing the last cell is correct
            // here.
            gameBoard.ClearLastCellWithoutValidation(cellToCheck);
        }

        return result;
    }

    // To improve calculation speed, we want to avoid the need to calculate the sequences for each cell,
    // every time. We will store the existing sequences on relevant cells for the computer and opponent.
    // Instead of searching all of the potential sequences, we will search for sequences that were not present in
    // previous calculation - if the sequence is impacted by the last move.
    protected HashMap<BoardCell, ArrayList<Sequence>> GetPotentialSequencesOptimized(GameBoard gameBoard,
                                                                            ArrayList<BoardCell> cellsToCheck,
                                                                            HashMap<BoardCell, ArrayList<Sequence>> lastSequences,
                                                                            ITicTacToe.CellType cellType)
    {
        // Produces the same map as GetPotentialSequences, provided lastSequences was built for the
        // same player, with only the board's last move played since then.
        HashMap<BoardCell, ArrayList<Sequence>> result = new HashMap<>();
        SequenceAnalyzer sequenceAnalyzer = new SequenceAnalyzer(gameBoard);

        // The board must hold at least one move, since its coordinates are read for every cell.
        BoardCell lastBoardCell = gameBoard.LastMove();
        // The four tests match the same column, the same row and both diagonals. For last move
        // (5,5), cell (7,7) gives -2 == -2, and cell (7,3) gives -2 == 3-5. Distance is not
        // limited, so every cell on those lines is recomputed.
        for (BoardCell cellToCheck : cellsToCheck)
        {
            // Check if the cell is in the grid of the last played cell.
            if (lastBoardCell.x == cellToCheck.x
                    || lastBoardCell.y == cellToCheck.y
                    || lastBoardCell.x - cellToCheck.x == lastBoardCell.y - cellToCheck.y
                    || lastBoardCell.x - cellToCheck.x == cellToCheck.y - lastBoardCell.y)
            {
                // Only if the cell is impacted by the last move, we want to reevaluate the sequence for this cell.
                gameBoard.SetMove(cellToCheck,cellType);

                ArrayList<Sequence> sequences = sequenceAnalyzer.GetSequencesOnCell(cellToCheck, cellType);
                if (sequences.size() > 0)
                    result.put(cellToCheck, sequences);

                gameBoard.ClearLastCellWithoutValidation(cellToCheck);
            }
            else // If not impacted by the last move, copy the last player's evaluated sequences to the current calculation.
            {
                // The cached list object itself is stored, so both maps share it. Null means the
                // cell had no sequences before.
                ArrayList<Sequence> cachedSequences = lastSequences.get(cellToCheck);
                if (cachedSequences != null)
                    result.put(cellToCheck, cachedSequences);
            }
        }

        return result;
    }

    // Just fancy way of returning a random cell.
    protected  BoardCell GetRandomCell(ArrayList<BoardCell> cells)
    {
        // A new Random per call. nextInt below throws IllegalArgumentException when the list is
        // empty.
        Random random = new Random();   // can be improved by static random

        int rand = random.nextInt(cells.size());

        return cells.get(rand);
    }

    // Just fancy way of returning a random cell.
    protected BoardCell ChooseBetweenEqualCells(ArrayList<BoardCell> equalCells)
    {
        // Tie-breaking is purely random, so equally ranked cells can differ from run to run.
        return GetRandomCell(equalCells);
    }

    // Reduce the amount of cells to a less number based on highest neighbors count.
    protected ArrayList<BoardCell> ReduceBasedOnMostNeighborsCount(TicTacToeComp ticTacToeGame,
                                                                   ArrayList<BoardCell> cells,
                                                                   ITicTacToe.CellType neighborType,
                                                                   int reduceToCount)
    {
        // With no reduction the input list itself is returned, not a copy, so changes to the
        // result also change the caller's list.
        ArrayList<BoardCell> result;
        // No need to reduce.
        if (cells.size() <= reduceToCount)
        {
            result = cells;
        }
        else
        {
            result = new ArrayList<>();

            // Create map of neighbors count mapping cells
            SparseArray<ArrayList<BoardCell>> neighborsMap = new SparseArray<>();

            int neighborsCount;
            // Iterate over cells and count their neighbors
            for (BoardCell cell : cells)
            {
                // Cells are grouped by neighbour count into a SparseArray keyed by that count.
                neighborsCount = ticTacToeGame.GetNeighborsOfType(cell.x, cell.y, neighborType).size();
                ArrayList<BoardCell> keyList = neighborsMap.get(neighborsCount, null);
                if (keyList == null)
                {
                    ArrayList<BoardCell> newKeyList = new ArrayList<>();
                    newKeyList.add(cell);
                    neighborsMap.put(neighborsCount, newKeyList);
                }
                else
                {
                    neighborsMap.get(neighborsCount).add(cell);
                }
            }

            // Counts are read from 8 down to 0, so a count outside that range is never selected.
            int added = 0;

            // Iterate in the map from highest neighbors count to lowest and choose that amount of cells.
            outerloop:
            for (int i=8; i>=0; i--)
            {
                ArrayList<BoardCell> keyList = neighborsMap.get(i, null);
                if (keyList != null)
                {
                    Iterator<BoardCell> iterator = keyList.iterator();
                    while (iterator.hasNext())
                    {
                        BoardCell cell = iterator.next();
                        result.add(cell);
                        // Within one count the input order decides. For counts 3,1,3,0 reduced to
                        // 2, the two cells with 3 are returned.
                        if (++added == reduceToCount)
                            break outerloop;
                    }
                }
            }
        }

        return result;
    }
}
