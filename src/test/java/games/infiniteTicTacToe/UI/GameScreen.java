/*
 * Drives a GameActivity under Robolectric the way a player would, for the online match tests. The
 * activity is built from an intent, and cells are found by row and column in the board's
 * TableLayout. Every tap or click then idles the main looper, so work posted by the click has run
 * before the test reads the screen.
 */
package games.infiniteTicTacToe.UI;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import SymeTo.Games.MegaTicTacToeFree.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: drives the game screen as a player does.
 */
class GameScreen {
    final ActivityController<GameActivity> controller;
    final GameActivity activity;

    GameScreen(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        activity = controller.get();
        // Board taps are refused until half a second after the board is centred.
        idle();
        Thread.sleep(600);
    }

    /**
     * Runs every task queued on the main looper. Without it, callbacks posted by clicks or
     * background tasks would not yet be visible.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The row index picks the TableRow and the column index picks the cell RelativeLayout within
     * it.
     */
    RelativeLayout cell(int row, int col) {
        TableLayout table = activity.findViewById(R.id.boardTableLayout);
        return (RelativeLayout) ((TableRow) table.getChildAt(row)).getChildAt(col);
    }

    void tap(int row, int col) {
        cell(row, col).performClick();
        idle();
    }

    /**
     * A cell holds its stone as the drawable of its first child ImageView, so no drawable means an
     * empty cell.
     */
    boolean hasStone(int row, int col) {
        return ((android.widget.ImageView) cell(row, col).getChildAt(0)).getDrawable() != null;
    }

    /**
     * Gives the resource id the stone's drawable was created from, so a test can tell the two
     * pieces apart by resource.
     */
    int stone(int row, int col) {
        return shadowOf(((android.widget.ImageView) cell(row, col).getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}
