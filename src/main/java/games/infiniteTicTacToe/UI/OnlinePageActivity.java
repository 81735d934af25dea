/*
 * Online lobby that shows the stored online statistics, takes a username and joins a networked
 * two-player game through the WarpClient multiplayer client. onCreate initialises the client with
 * the keys held in GlobalContext. joinGameClicked checks the name, puts in a fresh
 * ConnectionListener that holds a reference to this activity, and then either asks for a
 * connection or goes straight to the game screen. NavigateToGameScreen and showErrorResult are
 * public so that other code can reach them through that reference, and onPause detaches the
 * listener. The Join button is made unclickable during an attempt and is enabled again on invalid
 * input, on error and in onResume.
 */
package games.infiniteTicTacToe.UI;

import SymeTo.Games.MegaTicTacToeFree.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;

import games.infiniteTicTacToe.UI.AppWrap.ConnectionListener;
import games.infiniteTicTacToe.UI.AppWrap.GlobalContext;
import games.infiniteTicTacToe.models.AppSettings;
import games.infiniteTicTacToe.models.UsageLogger;

import java.util.HashMap;

public class OnlinePageActivity extends Activity {

    private SoundManager m_soundManager;
    private InterstitialAd interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_menu);

        m_soundManager = new SoundManager(this);

        // Initialisation runs on every onCreate. If getInstance throws, the exception is only
        // printed and GlobalContext.warpClient keeps whatever it held before.
        WarpClient.initialize(GlobalContext.API_KEY, GlobalContext.SECRET_KEY);
        try
        {
            GlobalContext.warpClient = WarpClient.getInstance();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        final EditText editText = (EditText) findViewById(R.id.userNameEditTextOnlinePage);
        editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only an Enter key event hides the keyboard. Editor actions that arrive with a
                // null event are left unhandled and get the default processing.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) OnlinePageActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                return handled;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus empties the field so a new name can be typed. It also disconnects
                // when the client reports state 0 or 1; any exception is printed and ignored.
                if(hasFocus)
                {
                    EditText userNameEditText = (EditText)v;
                    userNameEditText.setText("");

                    try
                    {
                        if(WarpClient.getInstance().getConnectionState() == 0 ||
                                WarpClient.getInstance().getConnectionState() == 1)
                        {
                            WarpClient.getInstance().disconnect();
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The ad is created and loaded in joinGameClicked and can only be shown here, once the
        // user returns to this page.
        if(interstitial != null && interstitial.isLoaded())
        {
            interstitial.show();
        }

        // The counters are read again on every start. After that the stored name is put back and
        // focusability is switched off and on, which drops any focus the field held, so the next
        // tap fires the focus listener again.
        UpdateUserStats();

        ((EditText)findViewById(R.id.userNameEditTextOnlinePage)).setText(AppSettings.getUserName(this));
        ((EditText)findViewById(R.id.userNameEditTextOnlinePage)).setFocusableInTouchMode(false);
        ((EditText)findViewById(R.id.userNameEditTextOnlinePage)).setFocusable(false);
        ((EditText)findViewById(R.id.userNameEditTextOnlinePage)).setFocusableInTouchMode(true);
        ((EditText)findViewById(R.id.userNameEditTextOnlinePage)).setFocusable(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ((TextView)findViewById(R.id.joinGameTextView)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.joinGameTextView)).setClickable(true);
        // Enables Join again and hides the spinner when the page comes back after an attempt.
        setLoadingProgressBarVisibility(false);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        try
        {
            // Detaches the current listener so connection callbacks stop reaching this activity
            // while it is paused. joinGameClicked registers a new one.
            WarpClient.getInstance().removeConnectionRequestListener(GlobalContext.conListenObj);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Join is disabled first to block repeated taps. An ad starts loading even if the name then
     * turns out to be invalid.
     */
    public void joinGameClicked(View v)
    {
        ((TextView)findViewById(R.id.joinGameTextView)).setClickable(false);
        m_soundManager.PlayClickSound();

        // Create the interstitial
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        EditText userNameEditText = (EditText)findViewById(R.id.userNameEditTextOnlinePage);
        String userName = userNameEditText.getText().toString();

        // A name must be 3 to 10 characters long and must differ from the EnterName prompt text.
        // For example, "Al" or an 11-character name is rejected with an error sound and a dialog,
        // and Join is enabled again.
        if(TextUtils.isEmpty(userName) || userName.length() < 3 || userName.length() > 10 ||
                getResources().getString(R.string.EnterName).equals(userName))
        {
            m_soundManager.PlayErrorSound();

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getResources().getString(R.string.NameNotValidLabel));
            alertDialog.setButton(getResources().getString(R.string.OkLabel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
            ((TextView)findViewById(R.id.joinGameTextView)).setClickable(true);
        }
        else
        {
            setLoadingProgressBarVisibility(true);
            ((TextView)findViewById(R.id.joinGameTextView)).setTextColor(Color.RED);
            // The order matters. The old listener is removed before a new one is made, the room
            // properties and opponent name are reset, and the new listener points at this activity
            // before it is registered.
            GlobalContext.warpClient.removeConnectionRequestListener(GlobalContext.conListenObj);
            GlobalContext.CurrentRoomProperties = new HashMap<>();
            GlobalContext.OpponentName = "";
            GlobalContext.conListenObj = new ConnectionListener();
            GlobalContext.conListenObj.setOnlinePageListener(this);
            AppSettings.setUserName(this, userName);
            GlobalContext.localUsername = userName;

            try
            {
                WarpClient.getInstance().addConnectionRequestListener(GlobalContext.conListenObj);
                // In state 2 it asks for a connection under the name from
                // GlobalContext.GetUniqueUsername; in any other state it goes straight to the
                // game. Exceptions are only printed, so the spinner stays visible and Join stays
                // disabled until onResume.
                if(WarpClient.getInstance().getConnectionState() == 2)
                {
                    WarpClient.getInstance().connectWithUserName(GlobalContext.GetUniqueUsername(this));
                }
                else
                {
                    NavigateToGameScreen();
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the game in online two-player mode. The OnlineMode extra is what sets it apart from
     * the local two-player game started from the main menu.
     */
    public void NavigateToGameScreen()
    {
        Intent gameIntent = new Intent(this, GameActivity.class);
        gameIntent.putExtra("NumberOfPlayers", "2");
        gameIntent.putExtra("OnlineMode", true);
        startActivity(gameIntent);
    }

    private void setLoadingProgressBarVisibility(boolean isVisible)
    {
        findViewById(R.id.joinGameProgressBar).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Does nothing if the activity is finishing. Otherwise it logs the error code and raises the
     * stored error count, which the main menu's rating check divides by the number of games. The
     * UI work goes through runOnUiThread, so this can be called from a thread other than the UI
     * thread.
     */
    public void showErrorResult(int errorCode)
    {
        if(!isFinishing())
        {
            UsageLogger.LogOnlineErrorOccurred(this, String.valueOf(errorCode));
            AppSettings.setNumberOfOnlineErrorsOccurred(this, AppSettings.getNumberOfOnlineErrorsOccurred(this) + 1);

            final OnlinePageActivity activity = this;
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    setLoadingProgressBarVisibility(false);
                    ((TextView) findViewById(R.id.joinGameTextView)).setTextColor(Color.BLACK);
                    ((TextView) findViewById(R.id.joinGameTextView)).setClickable(true);

                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setTitle(getResources().getString(R.string.ErrorCommunicationLost));
                    alertDialog.setMessage(getResources().getString(R.string.CheckInternetConnectionWorks));
                    alertDialog.setButton(getResources().getString(R.string.OkLabel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * Wins can be higher than the stored game count. In that case the game count is raised to the
     * number of wins and stored, so losses (games minus wins) never go negative. Example: 4 games
     * and 6 wins stores 6 games and shows 0 losses, while 10 games and 6 wins shows 4 losses.
     */
    private void UpdateUserStats()
    {
        int numberOfOnlineGames = AppSettings.getNumberOfNewOnlineGames(this);
        int numberOfOnlineWins = AppSettings.getNumberOfOnlineWins(this);

        if(numberOfOnlineWins > numberOfOnlineGames)
        {
            AppSettings.setNumberOfNewOnlineGames(this, numberOfOnlineWins);
            numberOfOnlineGames = AppSettings.getNumberOfNewOnlineGames(this);
        }

        int numberOfOnlineLoses = numberOfOnlineGames - numberOfOnlineWins;

        ((TextView)findViewById(R.id.gamesCountTextView)).setText(
                String.format("%s: %s", getResources().getString(R.string.GamesCountLabel), numberOfOnlineGames));

        ((TextView)findViewById(R.id.winsCountTextView)).setText(
                String.format("%s: %s", getResources().getString(R.string.WinsCountLabel), numberOfOnlineWins));

        ((TextView)findViewById(R.id.losesCountTextView)).setText(
                String.format("%s: %s",getResources().getString(R.string.LosesCountLabel), numberOfOnlineLoses));
    }
}
