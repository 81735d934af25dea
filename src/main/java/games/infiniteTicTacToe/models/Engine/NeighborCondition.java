/*
 * Abstract test on a single cell type; each subclass decides which types pass.
 */
package games.infiniteTicTacToe.models.Engine;

import games.infiniteTicTacToe.models.ITicTacToe;

public abstract class NeighborCondition {
    public abstract boolean CheckCondition(ITicTacToe.CellType cellType);
}
