/*
 * Robolectric tests that drive the two-player game as a user would, starting from the main menu.
 * The @Before step builds the menu, clicks its two-player entry and builds a GameScreen from the
 * intent that click started. Each test then taps cells or clicks buttons and checks the turn text,
 * move counter, stone drawables and layout sizes. The asserted sizes imply board cells of 64 px at
 * the default zoom, 80 after one zoom-in and 48 after two zoom-outs from there.
 */
package games.infiniteTicTacToe.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import SymeTo.Games.MegaTicTacToeFree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TwoPlayerGameTest {
    private GameScreen game;

    @Before
    public void openGameFromMainMenu() throws Exception {
        // setup() runs the menu activity through its start-up lifecycle, so its views exist and
        // can be clicked.
        MainMenuActicity menu = org.robolectric.Robolectric.buildActivity(MainMenuActicity.class).setup().get();
        menu.findViewById(R.id.twoPlayerTextView).performClick();
        // Robolectric records the started activity rather than launching it, so the game is built
        // from exactly the intent the menu sends.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        game = new GameScreen(intent);
        // Every test starts with the intro dismissed; quickIntroCanBeTurnedOff builds its own
        // screens to check the intro itself.
        game.click(R.id.closeQuickIntroButton);
    }

    @Test
    public void playersAlternateAndInvalidTapsChangeNothing() {
        assertEquals("X's turn", game.text(R.id.player_turn_text));
        game.tap(3, 3);
        assertEquals(R.drawable.x_image, game.stone(3, 3));
        assertEquals("O's turn", game.text(R.id.player_turn_text));
        assertEquals("Moves: 1", game.text(R.id.moves_count_text));

        // (10,10) is far from the only stone at (3,3), so the touching rule that GameRulesTest
        // checks refuses it.
        game.tap(10, 10); // touches no stone
        game.tap(3, 3); // taken
        assertFalse(game.hasStone(10, 10));
        // Neither refused tap counts as a move or passes the turn.
        assertEquals("Moves: 1", game.text(R.id.moves_count_text));

        game.tap(4, 4);
        assertEquals(R.drawable.o_image, game.stone(4, 4));
        assertEquals("X's turn", game.text(R.id.player_turn_text));
        assertEquals("Moves: 2", game.text(R.id.moves_count_text));
    }

    @Test
    public void fiveInARowWinsAndDrawsTheLine() {
        // X on the anti-diagonal (7,3)..(3,7), O below it.
        for (int i = 0; i < 5; i++) {
            // Trace: X (7,3), O (8,3), X (6,4), O (7,4) and so on, up to X's fifth stone at (3,7).
            // O always sits one row below, so O never gets five of its own.
            game.tap(7 - i, 3 + i);
            if (i < 4) {
                game.tap(8 - i, 3 + i);
            }
        }
        assertEquals("X wins!", game.text(R.id.player_turn_text));
        ImageView line = game.activity.findViewById(R.id.winningLine);
        // The anti-diagonal line uses the 135-degree drawable.
        assertEquals(R.drawable.line_black_135, shadowOf(line.getDrawable()).getCreatedFromResId());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) line.getLayoutParams();
        // The line spans rows and columns 3 to 7, so both margins are 3 cells and the width is 5
        // cells of 64 px.
        assertEquals(3 * 64, params.topMargin);
        assertEquals(3 * 64, params.leftMargin);
        assertEquals(5 * 64, params.width);
        game.click(R.id.zoomInButton);
        params = (RelativeLayout.LayoutParams) line.getLayoutParams();
        // After zooming in, the line is laid out again with the same cell counts at 80 px.
        assertEquals(3 * 80, params.topMargin);
        assertEquals(5 * 80, params.width);

        // (2,8) extends X's diagonal and touches a stone, so only the finished game can be what
        // refuses it.
        game.tap(2, 8);
        assertFalse(game.hasStone(2, 8));
    }

    @Test
    public void oWinPlaysNoErrorSound() {
        // Default media info for every source lets the shadow players load any sound resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        new SoundManager(game.activity); // reloads the players that the game's own manager shares
        // X's opening stone hands O the first move of the loop. O then fills row 5, columns 3 to
        // 7, while X's row 6 only reaches four stones before O's fifth.
        game.tap(4, 3);
        for (int i = 0; i < 5; i++) {
            game.tap(5, 3 + i);
            if (i < 4) {
                game.tap(6, 3 + i);
            }
        }
        assertEquals("O wins!", game.text(R.id.player_turn_text));
        // The players are static fields of SoundManager, so they are read by reflection. The win
        // plays the line sound and not the error sound.
        assertTrue(((MediaPlayer) ReflectionHelpers.getStaticField(SoundManager.class, "winningLine")).isPlaying());
        assertFalse(((MediaPlayer) ReflectionHelpers.getStaticField(SoundManager.class, "error")).isPlaying());
    }

    @Test
    public void undoTakesBackTheLastMoveOnce() {
        game.tap(5, 5);
        game.tap(5, 6);
        // Undo removes O's stone at (5,6) and gives O the turn again.
        game.click(R.id.undoButton);
        assertFalse(game.hasStone(5, 6));
        assertTrue(game.hasStone(5, 5));
        assertEquals("O's turn", game.text(R.id.player_turn_text));
        // A second undo in a row does nothing: X's first stone and the counter stay.
        game.click(R.id.undoButton);
        assertTrue(game.hasStone(5, 5));
        assertEquals("Moves: 1", game.text(R.id.moves_count_text));
    }

    @Test
    public void barButtonsWork() {
        ScrollView vertical = game.activity.findViewById(R.id.vertical_scrollbar);
        HorizontalScrollView horizontal = game.activity.findViewById(R.id.horizontal_scrollbar);
        // A nonzero height shows the views have been laid out, which the scroll checks below rely
        // on.
        assertTrue(vertical.getHeight() > 0);
        game.tap(5, 5);
        assertTrue(vertical.getScrollY() > 5 * 64); // the board starts centred
        game.activity.findViewById(R.id.lastMoveButton).performClick();
        assertTrue(game.cell(5, 5).getChildAt(0).getAnimation() != null);
        // Cell (5,5) covers pixels 5*64 to 6*64, and these asserts check it lies inside the
        // visible window in both directions.
        assertTrue(vertical.getScrollY() <= 5 * 64 && 6 * 64 <= vertical.getScrollY() + vertical.getHeight());
        assertTrue(horizontal.getScrollX() <= 5 * 64 && 6 * 64 <= horizontal.getScrollX() + horizontal.getWidth());

        game.click(R.id.zoomInButton);
        // Each zoom step changes the cell size by 16 px here: 64 becomes 80, then 64, then 48.
        assertEquals(80, game.cell(0, 0).getLayoutParams().width);
        game.click(R.id.zoomOutButton);
        game.click(R.id.zoomOutButton);
        assertEquals(48, game.cell(0, 0).getLayoutParams().width);

        // A new game clears the stones and the counter, and also puts the zoom back to 64.
        game.click(R.id.newGameButton);
        assertFalse(game.hasStone(5, 5));
        assertEquals(64, game.cell(0, 0).getLayoutParams().width);
        assertEquals("Moves: 0", game.text(R.id.moves_count_text));

        assertFalse(game.visible(R.id.gameAppBarTextLayout));
        game.click(R.id.expandAppBarButton);
        assertTrue(game.visible(R.id.gameAppBarTextLayout));
        game.click(R.id.expandAppBarButton);
        assertFalse(game.visible(R.id.gameAppBarTextLayout));

        // The setting is read before the click through a fresh SoundManager. The click must flip
        // the "SoundEnabled" flag stored in the "Sound" preferences (read with a default of true).
        boolean soundOn = new SoundManager(game.activity).isSoundEnabled();
        game.click(R.id.soundButton);
        assertNotEquals(soundOn, RuntimeEnvironment.getApplication().getSharedPreferences("Sound", 0).getBoolean("SoundEnabled", true));
    }

    @Test
    public void quickIntroCanBeTurnedOff() throws Exception {
        // Closes the activity built by the @Before step before fresh screens are built from a
        // hand-made intent.
        game.controller.pause().stop().destroy();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("NumberOfPlayers", "2");
        GameScreen again = new GameScreen(intent);
        // The @Before step closed the intro without ticking the box, so it still shows here.
        assertTrue(again.visible(R.id.quickIntroLayout));
        again.click(R.id.doNotShowCheckBox);
        again.click(R.id.closeQuickIntroButton);
        assertEquals(View.INVISIBLE, again.activity.findViewById(R.id.quickIntroLayout).getVisibility());

        GameScreen third = new GameScreen(intent);
        // The ticked box is remembered, so a later screen starts with the intro hidden.
        assertFalse(third.visible(R.id.quickIntroLayout));
    }
}
