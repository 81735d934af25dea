/*
 * Master depths start at 8 and cap the next level at 7, 6, 5 or 4 for 3, 4, 5 or six-plus choices,
 * so six choices at depth 8 give min(4, 7) = 4.
 */
package games.infiniteTicTacToe.models.Engine;

public class MasterRecusionSettings extends EngineSettings {
    @Override
    public int DefaultRecursionDepth() {
        return 8;
    }

    @Override
    public int On3ChoicesRecursionDepth() {
        return 7;
    }

    @Override
    public int On4ChoicesRecursionDepth() {
        return 6;
    }

    @Override
    public int On5ChoicesRecursionDepth() {
        return 5;
    }

    @Override
    public int OnMoreThan6RecursionDepth() {
        return 4;
    }
}
