/*
 * Medium depths are all 0, so with three or more choices the next level is min(0, current - 1);
 * only fewer choices give current minus one.
 */
package games.infiniteTicTacToe.models.Engine;

public class MediumRecusionSettings extends EngineSettings {
    @Override
    public int DefaultRecursionDepth() {
        return 0;
    }

    @Override
    public int On3ChoicesRecursionDepth() {
        return 0;
    }

    @Override
    public int On4ChoicesRecursionDepth() {
        return 0;
    }

    @Override
    public int On5ChoicesRecursionDepth() {
        return 0;
    }

    @Override
    public int OnMoreThan6RecursionDepth() {
        return 0;
    }
}
