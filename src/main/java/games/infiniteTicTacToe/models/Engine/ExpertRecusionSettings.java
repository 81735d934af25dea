/*
 * Expert depths start at 6 and cap the next level at 5, 4, 3 or 2 for 3, 4, 5 or six-plus choices,
 * so 4 choices at depth 6 give min(4, 5) = 4.
 */
package games.infiniteTicTacToe.models.Engine;

public class ExpertRecusionSettings extends EngineSettings {
    @Override
    public int DefaultRecursionDepth() {
        return 6;
    }

    @Override
    public int On3ChoicesRecursionDepth() {
        return 5;
    }

    @Override
    public int On4ChoicesRecursionDepth() {
        return 4;
    }

    @Override
    public int On5ChoicesRecursionDepth() {
        return 3;
    }

    @Override
    public int OnMoreThan6RecursionDepth() {
        return 2;
    }
}
