/*
 * Lets the player pick a mark and a computer difficulty before a one-player game, then launches
 * the game screen. Each click writes the choice into one of two static fields and then redraws the
 * highlights from those fields, so the screen always matches them. The fields start at Player1 and
 * Easy and keep their values for as long as the process lives. Starting a game begins loading an
 * interstitial ad, logs usage and opens GameActivity. The ad is only shown in onStart, when the
 * user comes back to this screen and the ad has finished loading.
 */
package games.infiniteTicTacToe.UI;

import SymeTo.Games.MegaTicTacToeFree.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import games.infiniteTicTacToe.models.ITicTacToe.CellType;
import games.infiniteTicTacToe.models.TicTacToeComp.Level;
import games.infiniteTicTacToe.models.UsageLogger;

public class LevelMenuActivity extends Activity {

    /**
     * Public and static, so the choice outlives this activity instance and any class can read it.
     * Player1 is drawn as the X mark, and picking it makes the human move first.
     */
    public static CellType ChosenPlayer = CellType.Player1;
    public static Level level = Level.Easy;
    private InterstitialAd interstitial;
    private SoundManager soundManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_menu);

        soundManager = new SoundManager(this);

        SelectPlayer();
        SelectLevel();
    }

    @Override
    public void onStart() {
        super.onStart();

        // interstitial stays null until startClicked runs, so nothing is shown the first time.
        // After the user returns from a game, an ad that has finished loading is shown here.
        if(interstitial != null && interstitial.isLoaded())
        {
            interstitial.show();
        }

        ((TextView)findViewById(R.id.startTextView)).setTextColor(Color.BLACK);
        // Undoes the pressed look that startClicked set, the red text and the visible spinner,
        // when the user comes back.
        findViewById(R.id.progressBarStartGame).setVisibility(View.INVISIBLE);
    }

    /**
     * Redraws the X/O outline from ChosenPlayer. It runs in onCreate and after each player click.
     */
    public void SelectPlayer()
    {
        ImageView xImageView = (ImageView)findViewById(R.id.xPlayer);
        ImageView oImageView = (ImageView)findViewById(R.id.oPlayer);

        // Clears both borders first so that only the current choice ends up outlined.
        xImageView.setBackgroundResource(0);
        oImageView.setBackgroundResource(0);

        if(ChosenPlayer == CellType.Player1)
        {
            xImageView.setBackgroundResource(R.drawable.x_player_border);
        }
        else
        {
            oImageView.setBackgroundResource(R.drawable.o_player_border);
        }
    }

    /**
     * Redraws the difficulty outline from the static level field. It runs in onCreate and after
     * each difficulty press.
     */
    public void SelectLevel()
    {
        TextView easyTextView = ((TextView)findViewById(R.id.easyTextView));
        TextView mediumTextView = ((TextView)findViewById(R.id.mediumTextView));
        TextView hardTextView = ((TextView)findViewById(R.id.hardTextView));
        TextView expertTextView = ((TextView)findViewById(R.id.expertTextView));
        TextView masterTextView = ((TextView)findViewById(R.id.masterTextView));

        // All five borders are cleared before one is set. A Level value with no matching case in
        // the switch would leave none of them highlighted.
        easyTextView.setBackgroundResource(0);
        mediumTextView.setBackgroundResource(0);
        hardTextView.setBackgroundResource(0);
        expertTextView.setBackgroundResource(0);
        masterTextView.setBackgroundResource(0);

        switch(level)
        {
            case Easy:
                easyTextView.setBackgroundResource(R.drawable.difficulty_border);
                break;
            case Medium:
                mediumTextView.setBackgroundResource(R.drawable.difficulty_border);
                break;
            case Hard:
                hardTextView.setBackgroundResource(R.drawable.difficulty_border);
                break;
            case Expert:
                expertTextView.setBackgroundResource(R.drawable.difficulty_border);
                break;
            case Master:
                masterTextView.setBackgroundResource(R.drawable.difficulty_border);
                break;
        }
    }

    /**
     * Every click handler follows the same order: update the static choice, play the click sound,
     * then redraw from the field.
     */
    public void xPlayerClick(View v)
    {
        ChosenPlayer = CellType.Player1;
        soundManager.PlayClickSound();
        SelectPlayer();
    }

    public void oPlayerClick(View v)
    {
        ChosenPlayer = CellType.Player2;
        soundManager.PlayClickSound();
        SelectPlayer();
    }

    public void easyDifficultyPress(View v)
    {
        level = Level.Easy;
        soundManager.PlayClickSound();
        SelectLevel();
    }


    public void mediumDifficultyPress(View v)
    {
        level = Level.Medium;
        soundManager.PlayClickSound();
        SelectLevel();
    }


    public void hardDifficultyPress(View v)
    {
        level = Level.Hard;
        soundManager.PlayClickSound();
        SelectLevel();
    }


    public void expertDifficultyPress(View v)
    {
        level = Level.Expert;
        soundManager.PlayClickSound();
        SelectLevel();
    }

    public void masterDifficultyPress(View v)
    {
        level = Level.Master;
        soundManager.PlayClickSound();
        SelectLevel();
    }

    /**
     * Marks the button as pressed and starts an ad load that onStart may show later. It then logs
     * the chosen level and opens a one-player game.
     */
    public void startClicked(View v)
    {
        findViewById(R.id.progressBarStartGame).setVisibility(View.VISIBLE);
        TextView startTextView = (TextView)v;
        soundManager.PlayClickSound();
        startTextView.setTextColor(Color.RED);

        // Create the interstitial
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        UsageLogger.LogComputerGame(this, level);

        Intent gameIntent = new Intent(this, GameActivity.class);
        gameIntent.putExtra("NumberOfPlayers", "1");

        // Only who moves first is put in the intent. The difficulty is not put in the intent and
        // stays in the static level field.
        if(ChosenPlayer == CellType.Player1)
        {
            gameIntent.putExtra("StartPlayer", "Human");
        }
        else
        {
            gameIntent.putExtra("StartPlayer", "Computer");
        }

        startActivity(gameIntent);
    }
}
