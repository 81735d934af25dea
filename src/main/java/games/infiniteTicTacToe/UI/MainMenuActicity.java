/*
 * Main menu that leads to the one-player setup, a local two-player game, the online page, help and
 * the leaderboard, and that manages a rate-the-app prompt. Each launch raises a stored launch
 * counter before shouldAskForRating reads it, and a random user id is created once and kept in
 * settings. While the rating overlay is visible, the navigation handlers do nothing, because
 * isDialogDisplayed checks that layout's visibility. Pressed buttons turn red, and onStart turns
 * them black again when the activity becomes visible.
 */
package games.infiniteTicTacToe.UI;

import SymeTo.Games.MegaTicTacToeFree.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import games.infiniteTicTacToe.models.AppSettings;
import games.infiniteTicTacToe.models.CommonUtils;
import games.infiniteTicTacToe.models.UsageLogger;

import java.util.UUID;

public class MainMenuActicity extends Activity {

    private SoundManager m_soundManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);

        m_soundManager = new SoundManager(this);

        // The new count is stored before shouldAskForRating runs, so the current launch already
        // counts toward its threshold of three.
        int prevNumOfLanuches = AppSettings.getNumberOfAppLanuches(this);
        AppSettings.setNumberOfAppLanuches(this, prevNumOfLanuches + 1);

        if(shouldAskForRating())
        {
            findViewById(R.id.rateDialogLayout).setVisibility(View.VISIBLE);
            UsageLogger.LogRateDialogDisplayed(this);
        }

        InitUserGuid();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ((TextView)findViewById(R.id.onePlayerTextView)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.twoPlayerTextView)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.onlineTextView)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.helpTextView)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.leaderboardTextView)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.rateGameTextView)).setTextColor(Color.BLACK);
        findViewById(R.id.progressBarTwoPlayers).setVisibility(View.INVISIBLE);
    }

    public void onePlayerClick(View v)
    {
        // Blocked while the rating overlay is visible, so the user has to answer it first; the
        // other menu handlers below use the same check.
        if(!isDialogDisplayed())
        {
            m_soundManager.PlayClickSound();
            ((TextView)findViewById(R.id.onePlayerTextView)).setTextColor(Color.RED);

            Intent levelIntent = new Intent(this, LevelMenuActivity.class);
            startActivity(levelIntent);
        }
    }

    public void twoPlayerClick(View v)
    {
        if(!isDialogDisplayed())
        {
            m_soundManager.PlayClickSound();
            ((TextView)findViewById(R.id.twoPlayerTextView)).setTextColor(Color.RED);
            // The spinner stays visible until onStart hides it when the user comes back.
            findViewById(R.id.progressBarTwoPlayers).setVisibility(View.VISIBLE);
            UsageLogger.LogTwoPlayersGame(this);

            Intent gameIntent = new Intent(this, GameActivity.class);
            gameIntent.putExtra("NumberOfPlayers", "2");
            startActivity(gameIntent);
        }
    }

    public void onlineClick(View v)
    {
        if(!isDialogDisplayed())
        {
            m_soundManager.PlayClickSound();
            ((TextView)findViewById(R.id.onlineTextView)).setTextColor(Color.RED);

            Intent gameIntent = new Intent(this, OnlinePageActivity.class);
            startActivity(gameIntent);
        }
    }

    public void helpClicked(View v)
    {
        if(!isDialogDisplayed())
        {
            m_soundManager.PlayClickSound();
            ((TextView)findViewById(R.id.helpTextView)).setTextColor(Color.RED);

            Intent helpIntent = new Intent(this, HelpActivity.class);
            startActivity(helpIntent);
        }
    }

    public void leaderboardClicked(View v)
    {
        if(!isDialogDisplayed())
        {
            m_soundManager.PlayClickSound();
            ((TextView)findViewById(R.id.leaderboardTextView)).setTextColor(Color.RED);
            UsageLogger.LogLeaderboardPage(this);

            Intent leaderboardIntent = new Intent(this, LeaderboardActivity.class);
            startActivity(leaderboardIntent);
        }
    }

    /**
     * Not gated by isDialogDisplayed, so it works even while the overlay is showing. The text
     * stays red until onStart if rateApp does nothing.
     */
    public void RateMeMainMenuClicked(View v)
    {
        ((TextView)findViewById(R.id.rateGameTextView)).setTextColor(Color.RED);
        rateApp();
    }

    /**
     * Without a network connection it does nothing: no sound plays, the flag is not set and the
     * overlay stays. With a connection it records that the user rated, which stops
     * shouldAskForRating from asking again, then hides the overlay and opens the store listing
     * through a market URI.
     */
    private void rateApp()
    {
        if (CommonUtils.isNetworkAvailable(this))
        {
            m_soundManager.PlayClickSound();

            AppSettings.setDidUserRate(this, true);
            findViewById(R.id.rateDialogLayout).setVisibility(View.INVISIBLE);
            UsageLogger.LogRateClick(this);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + CommonUtils.gamePackageName));
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the event on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void RateOkClicked(View view)
    {
        rateApp();
    }


    public void RateNoThanksClicked(View view)
    {
        m_soundManager.PlayClickSound();
        findViewById(R.id.rateDialogLayout).setVisibility(View.INVISIBLE);
    }

    public void facebookClick(View v)
    {
        UsageLogger.LogFacebookClick(this);
        String url = "http://social.example/pages/game-page";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    public void win8Click(View v)
    {
        UsageLogger.LogWin8Click(this);
        String url = "http://apps.example/windows/app/game-app";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    public void mailClick(View v)
    {
        UsageLogger.LogMailClick(this);
        // A plain-text send intent, shown through a chooser so the user picks which app sends it.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent .putExtra(Intent.EXTRA_SUBJECT, "I'm playing Mega Tic Tac Toe on Android !");
        emailIntent .putExtra(Intent.EXTRA_TEXT, "Try this excellent Tic Tac Toe game: https://store.example/apps/details?id=game");
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    /**
     * Creates an id only when none is stored, so it is made once and then reused. The 36-character
     * UUID string becomes 32 hex characters once its four hyphens are removed.
     */
    private void InitUserGuid()
    {
        if(TextUtils.isEmpty(AppSettings.getUserGeneratedGuid(this)))
        {
            String guid = UUID.randomUUID().toString().replaceAll("-", "");
            AppSettings.setUserGeneratedGuid(this, guid);
        }
    }

    private boolean isDialogDisplayed()
    {
        return findViewById(R.id.rateDialogLayout).getVisibility() == View.VISIBLE;
    }

    /**
     * Asks only if the user has not rated and there have been at least three launches. It then
     * asks either when there are no online games at all, or when there are at least three games
     * with a win ratio above 20 percent and an error ratio of at most 10 percent. With one or two
     * online games it never asks.
     */
    private boolean shouldAskForRating()
    {
        boolean shouldAsk = false;

        if(!AppSettings.getDidUserRate(this) && AppSettings.getNumberOfAppLanuches(this) >= 3)
        {
            int numOfOnlineGames = AppSettings.getNumberOfNewOnlineGames(this);
            if(numOfOnlineGames == 0)
            {
                shouldAsk = true;
            }
            else if(numOfOnlineGames >= 3)
            {
                // These are integer percentages, truncated. numOfOnlineGames is at least 3 here,
                // so neither division can be by zero. Example: 5 games with 2 wins and 0 errors
                // gives 40 and 0, so it asks. With 1 win the ratio is 20, which is not above 20,
                // so it doesn't.
                int winsRatio = (AppSettings.getNumberOfOnlineWins(this) * 100) / numOfOnlineGames;
                int errorRatio = (AppSettings.getNumberOfOnlineErrorsOccurred(this) * 100) / numOfOnlineGames;

                if(winsRatio > 20 && errorRatio <= 10)
                {
                    shouldAsk = true;
                }
            }
        }

        return shouldAsk;
    }
}
