/*
 * Hard depths start at 3 and cap the next level at 4 for 3 or 4 choices, 3 for five and 1 for six
 * or more, so six choices at depth 3 give min(1, 2) = 1.
 */
package games.infiniteTicTacToe.models.Engine;

public class HardRecusionSettings extends EngineSettings {
    @Override
    public int DefaultRecursionDepth() {
        return 3;
    }

    @Override
    public int On3ChoicesRecursionDepth() {
        return 4;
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
        return 1;
    }
}
