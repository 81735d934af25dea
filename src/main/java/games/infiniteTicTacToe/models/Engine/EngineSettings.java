/*
 * Supplies search depths for each difficulty and derives the depth of the next search level from
 * how many choices the current level offers.
 */
package games.infiniteTicTacToe.models.Engine;

public abstract class EngineSettings {
    public abstract int DefaultRecursionDepth();
    public abstract int On3ChoicesRecursionDepth();
    public abstract int On4ChoicesRecursionDepth();
    public abstract int On5ChoicesRecursionDepth();
    public abstract int OnMoreThan6RecursionDepth();

    /**
     * The result is always one below the current depth, and three or more choices also cap it: 5
     * choices at depth 6 with a cap of 3 give min(3, 5) = 3, while 2 choices give 5.
     */
    public int GetNextRecursionDepth(int numOfChoices, int currentRecursionDepth) {
        // Six choices already fall under the OnMoreThan6 cap.
        if (numOfChoices >= 6) {
            return Math.min(OnMoreThan6RecursionDepth(), currentRecursionDepth - 1);
        }
        if (numOfChoices == 5) {
            return Math.min(On5ChoicesRecursionDepth(), currentRecursionDepth - 1);
        }
        if (numOfChoices == 4) {
            return Math.min(On4ChoicesRecursionDepth(), currentRecursionDepth - 1);
        }
        if (numOfChoices == 3) {
            return Math.min(On3ChoicesRecursionDepth(), currentRecursionDepth - 1);
        }

        return currentRecursionDepth - 1;
    }
}
