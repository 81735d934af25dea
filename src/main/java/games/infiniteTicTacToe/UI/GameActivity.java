/*
 * Runs a tic tac toe match on a 30 by 30 grid of cell views against the computer, against a second
 * local player, or against an online opponent through the multiplayer client. onCreate builds the
 * grid and reads the intent extras to pick the mode. In online mode it also rebinds the global
 * multiplayer listeners to this activity. InitGame then creates the model and a Controller that
 * registers the inner listener classes on it. A cell click goes through
 * Controller.HandleBoardCellClick into the model's PlayMove, and the model calls back
 * BoardChangeListner and GameOverListener, which draw marks, send online moves and show the
 * end-of-game popups. Background AsyncTasks run the online countdown, the match dialog timer and
 * the computer's "thinking" dots, posting every view change back through runOnUiThread.
 */
package games.infiniteTicTacToe.UI;

import SymeTo.Games.MegaTicTacToeFree.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.events.MoveEvent;

import games.infiniteTicTacToe.UI.AppWrap.ConnectionListener;
import games.infiniteTicTacToe.UI.AppWrap.GlobalContext;
import games.infiniteTicTacToe.UI.AppWrap.NotificationListener;
import games.infiniteTicTacToe.UI.AppWrap.RoomReqListener;
import games.infiniteTicTacToe.UI.AppWrap.ZoneListener;
import games.infiniteTicTacToe.events.IBoardChangeListener;
import games.infiniteTicTacToe.events.IGameOverListener;
import games.infiniteTicTacToe.events.IUndoableChangeListener;
import games.infiniteTicTacToe.models.AppSettings;
import games.infiniteTicTacToe.models.BoardCell;
import games.infiniteTicTacToe.models.ITicTacToe;
import games.infiniteTicTacToe.models.ITicTacToe.CellType;
import games.infiniteTicTacToe.models.LeaderboardManager;
import games.infiniteTicTacToe.models.TicTacToeComp;
import games.infiniteTicTacToe.models.TicTacToeGame;
import games.infiniteTicTacToe.models.UsageLogger;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * The inner listener, timer and controller classes are non-static and read and write this
 * activity's fields directly. InitGame must have run before any of them is used, because they
 * dereference controller, ticTacToeGame and the manager fields.
 */
public class GameActivity extends Activity {

	/**
	 * Set from the "StartPlayer" extra only in single-player games and false otherwise.
	 * GameOverListener uses it to decide which side is the human (Player1 when true, Player2 when
	 * false).
	 */
	private boolean humanStart;
	/**
	 * Parsed from the "NumberOfPlayers" extra. A value of 1 selects the computer opponent; any
	 * other value means a local or online two-player game.
	 */
	private int numOfPlayers;
	private Controller controller;

	/**
	 * Used for both the view grid and the model, so the row and column of a cell view equal the
	 * model coordinates of that cell.
	 */
	private int defaultBoardSize = 30;
	/**
	 * Initial width and height in pixels of every cell view created by InitGameBoard.
	 */
	private int defaultCellSize = 64;

	/**
	 * Starts true and is cleared by a background thread about 500 ms after CenterScrollbarsOnLoad
	 * centers the board. Until then HandleBoardCellClick ignores every click.
	 */
	private boolean uiLocked = true;

	private ITicTacToe ticTacToeGame;
	private AnimationManager animationManager;
	private ZoomManager zoomManager;
	private SoundManager m_soundManager;

	/**
	 * Reset by InitGame and again when the quick intro is closed. gameDuration is the time elapsed
	 * since then, captured when the human wins a single-player game and later sent to the
	 * leaderboard screen.
	 */
	private long startTime;
	private long gameDuration;

	/**
	 * True only when the "OnlineMode" extra is present and the game is not single-player; the
	 * extra's value is never read.
	 */
	protected boolean IsOnlineMode = false;
	/**
	 * Becomes true in OnlineGameStarted, and cell clicks are ignored until then.
	 */
	protected boolean m_onlineGameStarted = false;
	/**
	 * Several paths can report the same online win (GotOnlineMove, OpponentLeftRoom), so this flag
	 * makes sure the win counters are increased once per activity.
	 */
	protected boolean m_alreadyUpdatedPlayerOnlineStats = false;
	
	/**
	 * Set when back is pressed online. It keeps onStop from quitting a second time and keeps
	 * GameEnded from showing its dialog. The "no" button of the quit confirmation clears it.
	 */
	private boolean _isBackPressed;
	
	/**
	 * Length of the per-turn countdown. The timer ticks every 500 ms from 2*45 = 90 down to 0,
	 * which is 91 ticks or about 45.5 seconds.
	 */
	private int OnlineTimeoutSeconds = 45;

	/**
	 * Assigned unstarted in OnlineGameStarted, which makes StartOnlineTimeout willing to start a
	 * fresh timer. After that it is replaced and restarted on each turn-text update; onStop and
	 * the back handling check whether it is running.
	 */
	AsyncTask<String, Void, String> onlineTimeWorker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);


		// Keeps the display awake for the whole game.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The grid views exist before InitGame runs, so ZoomManager, CenterScrollbarsOnLoad and
		// GetCellImageAt all find populated rows.
		InitGameBoard(defaultBoardSize);

		Bundle calledBundle = getIntent().getExtras();

		// The extras bundle and this key are expected to be present. Integer.parseInt throws
		// NumberFormatException for non-numeric text.
		String numberOfPlayerStr = (String) calledBundle.get("NumberOfPlayers");
		numOfPlayers = Integer.parseInt(numberOfPlayerStr);
		if (numOfPlayers == 1) {
			String humanFirstStr = (String) calledBundle.get("StartPlayer");
			// Any value other than "Human", including a different capitalisation, makes the
			// computer move first.
			if (humanFirstStr.equals("Human")) {
				humanStart = true;
			} else {
				humanStart = false;
			}
		} else if(calledBundle.containsKey("OnlineMode")) {
			IsOnlineMode = true;
			
			//Replace the current listeners with ones bound to this page
			GlobalContext.warpClient.removeConnectionRequestListener(GlobalContext.conListenObj);
			GlobalContext.warpClient.removeRoomRequestListener(GlobalContext.roomReqListenerObj);
			GlobalContext.warpClient.removeZoneRequestListener(GlobalContext.zoneListener);
			GlobalContext.warpClient.removeNotificationListener(GlobalContext.notificationListenerObj);
			 
			GlobalContext.conListenObj = new ConnectionListener();
			GlobalContext.conListenObj.setGamePageListener(this);
			GlobalContext.roomReqListenerObj = new RoomReqListener(this);
			GlobalContext.zoneListener = new ZoneListener(this);
			GlobalContext.notificationListenerObj = new NotificationListener(this);
			 
			GlobalContext.warpClient.addConnectionRequestListener(GlobalContext.conListenObj);
			GlobalContext.warpClient.addRoomRequestListener(GlobalContext.roomReqListenerObj);
			GlobalContext.warpClient.addZoneRequestListener(GlobalContext.zoneListener);
			GlobalContext.warpClient.addNotificationListener(GlobalContext.notificationListenerObj);
			
			try {
				// Asks the client to join a room whose occupancy lies in the given range. The
				// result is delivered to the listeners registered above, not returned here, and
				// any exception is only printed.
				WarpClient.getInstance().joinRoomInRange(1, 1, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The waiting dialog stays up until OnlineGameStarted hides it. Back presses and error
			// dialogs treat its visibility as "still waiting for an opponent".
			ShowOnlineWaitingDialog(true);
		}

		// Any exception from InitGame is caught and ignored, and onCreate goes on to set up the ad
		// banner and the name field.
		try {
			InitGame();
		} catch (Exception ex) {
			
		}

		// Create an ad.
		AdView adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);

		// Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device.
		AdRequest request = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

		// Start loading the ad in the background.
		adView.loadAd(request);

		// The banner is added to the bottom layout. Its height is subtracted from the visible
		// board area when checking whether a move is on screen.
		LinearLayout layout = (LinearLayout) findViewById(R.id.gameAdsBottomLayout);

		layout.addView(adView);

		final EditText editText = (EditText) findViewById(R.id.userNameEditTextGamePage);

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only a real Enter key event hides the keyboard. For editor actions without a key
				// event, event is null and false is returned so the default action runs.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// Hide virtual keyboard
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					handled = true;
				}

				return handled;
			}
		});

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus wipes the field so a new name can be typed. The stored name is
				// only replaced when a score is submitted.
				if (hasFocus) {
					((EditText) v).setText("");
				}
			}
		});
	}

	@Override
	public void onStart() {
		// The name field is refilled from the saved settings each time the activity starts.
		super.onStart();
		((EditText) findViewById(R.id.userNameEditTextGamePage))
				.setText(AppSettings.getUserName(this));

		// Focus kludge
		((EditText) findViewById(R.id.userNameEditTextGamePage))
				.setFocusableInTouchMode(false);
		((EditText) findViewById(R.id.userNameEditTextGamePage))
				.setFocusable(false);
		((EditText) findViewById(R.id.userNameEditTextGamePage))
				.setFocusableInTouchMode(true);
		((EditText) findViewById(R.id.userNameEditTextGamePage))
				.setFocusable(true);
		
		

	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the leaderboard popup on every resume, including the return from
		// LeaderboardActivity after a submission.
		findViewById(R.id.leaderboardPopup).setVisibility(View.INVISIBLE);
	}

	@Override 
	public void onDestroy() {
		super.onDestroy();
		
		// Removes the same four listener instances that onCreate stored in GlobalContext.
		if(IsOnlineMode) {
			//clear listeners, for the end of game to not be triggered again
			GlobalContext.warpClient.removeNotificationListener(GlobalContext.notificationListenerObj);
			GlobalContext.warpClient.removeConnectionRequestListener(GlobalContext.conListenObj);
			GlobalContext.warpClient.removeRoomRequestListener(GlobalContext.roomReqListenerObj);
			GlobalContext.warpClient.removeZoneRequestListener(GlobalContext.zoneListener);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is built; opening the options menu only toggles the app bar text row, and
		// returning false keeps any menu from showing.
		changeAppBarTextVisibility();
				
		return false;
	}
	
	private void changeAppBarTextVisibility() {
		// Toggles between VISIBLE and GONE; an INVISIBLE row counts as not visible and becomes
		// VISIBLE.
		int newVisibilityState = (findViewById(R.id.gameAppBarTextLayout).getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
		
		setAppBarTextVisibility(newVisibilityState);
	}
	
	private void setAppBarTextVisibility(int visibility) {
		findViewById(R.id.gameAppBarTextLayout).setVisibility(visibility);
		
		// A down arrow means the text row is open and an up arrow means it is collapsed.
		if(visibility == View.VISIBLE) {
			((ImageView) findViewById(R.id.expandAppBarButton)).setImageResource(R.drawable.arrow_down);
		} else {
			((ImageView) findViewById(R.id.expandAppBarButton)).setImageResource(R.drawable.arrow_up);
		}
	}

	@Override 
	public void onStop() {
		super.onStop();
		
		// Leaving the screen during an online match counts as quitting. A running countdown timer
		// is used as the sign that a match is in progress. The back path is excluded because it
		// quits and finishes on its own.
		if(IsOnlineMode && !_isBackPressed) { //On back pressed, finish() is invoked explicitly,
			//and this method should not trigger leaving the opponent
			if(onlineTimeWorker != null && onlineTimeWorker.getStatus() == AsyncTask.Status.RUNNING) {
				quitOnlineGame();
				super.finish();
			}
		}
	}
	
	@Override
	// Overriding the on back pressed to properly handle online game cases
	public void onBackPressed() {
		if (IsOnlineMode) {
			_isBackPressed = true;
			// While still waiting for an opponent, or after the game has ended, there is nothing
			// to forfeit, so the activity leaves without asking.
			if(IsOnlineWaitingDialogOpen() || ticTacToeGame.IsGameOver()) {
				quitOnlineGame();
				finish();
			} else {
				new AlertDialog.Builder(this)
			    .setTitle(getResources().getString(R.string.QuitGameLabel))
			    .setMessage(getResources().getString(R.string.AreYouSureQuit))
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			           //Stop the activity
			        	if(onlineTimeWorker != null && onlineTimeWorker.getStatus() == AsyncTask.Status.RUNNING) {
							onlineTimeWorker.cancel(true);
						}
						quitOnlineGame();
						finish();
			        }
			     })
			    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			            // the game goes on
			            _isBackPressed = false;
			        }
			     })
			    .show();
			}
		} else {
			// Back is ignored while the computer is computing its move, so the activity is not
			// finished mid-turn.
			if(computerThinkingProcess != null && computerThinkingProcess.getStatus() == AsyncTask.Status.RUNNING) {
				return;
			}
			
			finish();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
	
	public void newGameClicked(View v) {
		// New game is ignored while the model reports its board as locked. Errors from the restart
		// are swallowed.
		if(!ticTacToeGame.IsBoardLocked()) {
			try {
				m_soundManager.PlayClickSound();
				controller.HandleMenuNewGameClick();
			} catch (Exception ex) {
	
			}
		}
	}
	
	public void undoClicked(View v) {
		controller.HandleMenuUndoClick();
	}
	
	public void lastMoveClicked(View v) {
		m_soundManager.PlayClickSound();
		controller.HandleMenuLastMoveClick();
	}
	
	public void soundClicked(View v) { 
		controller.HandleMenuSoundClick();
		m_soundManager.PlayClickSound();
	}
	
	public void expandAppBarClicked(View v) 
	{
		changeAppBarTextVisibility(); 
		m_soundManager.PlayClickSound();
	}

	/**
	 * Each cell is a RelativeLayout holding one ImageView as child 0, inside a TableRow per row.
	 * ClearGame and GetCellImageAt rely on this layout, and HandleBoardCellClick recovers row and
	 * column from the child indexes.
	 */
	protected void InitGameBoard(int boardSize) {
		TableLayout table = (TableLayout) findViewById(R.id.boardTableLayout);
		table.setBackgroundResource(R.drawable.paper_background);

		for (int i = 0; i < boardSize; i++) {
			TableRow tr = new TableRow(this);

			for (int j = 0; j < boardSize; j++) {
				RelativeLayout relativeLayout = new RelativeLayout(this);

				relativeLayout.setLayoutParams(new TableRow.LayoutParams(defaultCellSize,
								defaultCellSize));
				relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				relativeLayout.setBackgroundResource(R.drawable.cell_border);

				ImageView view = new ImageView(this);
				TableRow.LayoutParams imageLayout = new TableRow.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setLayoutParams(imageLayout);

				relativeLayout.addView(view);
				
				// The listener is attached to the RelativeLayout, so the view it receives is the
				// cell container, not the ImageView.
				View.OnClickListener onClickListener = new View.OnClickListener() {
					public void onClick(View view) { 
						controller.HandleBoardCellClick((RelativeLayout)view);

					}
				};

				relativeLayout.setOnClickListener(onClickListener);

				tr.addView(relativeLayout);
			}

			table.addView(tr);
		}
	}

	/**
	 * Called from onCreate and again for each new game. Every call builds a fresh model,
	 * Controller, AnimationManager, SoundManager and ZoomManager. The Controller constructor
	 * attaches the model's listeners before ticTacToeGame.Init() runs.
	 */
	protected void InitGame() throws Exception {
		
		// create a tic tac toe game board
		if (numOfPlayers == 1) {
			// The difficulty comes from the static level last chosen in LevelMenuActivity.
			ticTacToeGame = new TicTacToeComp(defaultBoardSize, humanStart, LevelMenuActivity.level);

		} else if(!IsOnlineMode) {
			ticTacToeGame = new TicTacToeGame(defaultBoardSize);
		} else { // if online game, then set up the necessary settings for the UI
			// Online games cannot be restarted or undone from this screen, so those two buttons
			// are disabled.
			ticTacToeGame = new TicTacToeGame(defaultBoardSize);
					
			((ImageView)findViewById(R.id.newGameButton)).setEnabled(false);
			((ImageView)findViewById(R.id.undoButton)).setEnabled(false);
		}
		// create a controller
		controller = new Controller(this, ticTacToeGame);
		// initiate animation manager
		animationManager = new AnimationManager();
		// initiate sound manager
		m_soundManager = new SoundManager(this);

		// Sets the sound button image to match the new SoundManager's enabled state.
		InitSoundButtons();

		// initiate zoom manager
		zoomManager = new ZoomManager(this, defaultBoardSize,
				(TableLayout) findViewById(R.id.boardTableLayout), 
				(ScrollView) findViewById(R.id.vertical_scrollbar),
				(HorizontalScrollView) findViewById(R.id.horizontal_scrollbar),
				(ImageView) findViewById(R.id.winningLine));

		// initiate the game
		ticTacToeGame.Init();
		// set initial text label
		controller.SetPlayerTurnText();

		// Also starts the 500 ms delay that clears uiLocked.
		CenterScrollbarsOnLoad();

		// If online, don't show the quick intro
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (!IsOnlineMode) {
			View view = findViewById(R.id.quickIntroLayout);
			// The preference defaults to true and is written by doNotShowClicked. Online games
			// leave the intro layout untouched.
			boolean displayQuickIntro = settings.getBoolean("ShowQuickIntro", true);
			view.setVisibility(displayQuickIntro ? View.VISIBLE : View.INVISIBLE);
		}

		// Start counting game time (for the highscores)
		startTime = System.currentTimeMillis();
		
		// If this is the first game that was ever played,
		// store its time, used later to decide when to show the rate popup
		settings = getPreferences(MODE_PRIVATE);
		// Written only once, on the first game ever. handleLeaderboardPopup uses it to wait 48
		// hours before offering the rate popup.
		if (!settings.contains("FirstGameMs")) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("FirstGameMs", System.currentTimeMillis());
			editor.commit();
		}
		
		// Each game starts with the app bar text row collapsed.
		setAppBarTextVisibility(View.GONE);
	}
	

	/**
	 * Clears every cell image and the winning line, then resets zoom. The model itself is not
	 * touched, because InitGame replaces it right after.
	 */
	protected void ClearGame() {

		TableLayout table =  (TableLayout) this.findViewById(R.id.boardTableLayout);
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				RelativeLayout cell = (RelativeLayout) row.getChildAt(j);
				ImageView imageView = (ImageView) cell.getChildAt(0);
				imageView.setImageResource(0);
			}
		}

		ImageView winningLine = (ImageView) findViewById(R.id.winningLine);
		winningLine.setImageResource(0);

		zoomManager.Reset();
	}

	public void InitSoundButtons() {
		// show or mute sound image
		ImageView soundButton = (ImageView) findViewById(R.id.soundButton);
		if (m_soundManager.isSoundEnabled()) {
			soundButton.setImageResource(R.drawable.sound);
		} else {
			soundButton.setImageResource(R.drawable.mute);
		}
	}

	public void zoomInPressed(View view) {
		zoomManager.ZoomIn();
	}
	
	public void zoomOutPressed(View view) {
		zoomManager.ZoomOut();
	}

	public void openMenuClicked(View view) {
		openOptionsMenu();
	}

	/**
	 * Posting the runnable delays the measurement until the scroll views have been laid out and
	 * have real sizes.
	 */
	protected void CenterScrollbarsOnLoad() {
		// Find the ScrollViews by their ID
		 final ScrollView verticalScrollbar = (ScrollView) findViewById(R.id.vertical_scrollbar); 
		 final HorizontalScrollView horizontalScrollbar = (HorizontalScrollView) findViewById(R.id.horizontal_scrollbar);

		// Wait for the scroll views to get a layout, then center them
		 verticalScrollbar.post(new Runnable() { 
			 @Override
			 public void run() {
				 //Configure the vertical scrollbars
				 int totalVerticalScrollbarHeight = verticalScrollbar.getChildAt(0).getHeight(); 
				 int verticalScrollbarHeight = verticalScrollbar.getHeight(); 
				 
				 
				 // Scrolls so the middle of the content lines up with the middle of the viewport.
				 // For example, content 1920 px tall (30 cells of 64) in a 1080 px viewport gives
				 // 960 - 540 = 420.
				 int verticalCenterOffset = (totalVerticalScrollbarHeight / 2) - (verticalScrollbarHeight / 2); 
				 
				 verticalScrollbar.scrollTo(0, verticalCenterOffset);
				 verticalScrollbar.invalidate();
				 
				 //Configure the horizontal scrollbars
				 int totalHorizontalScrollbarWidth = horizontalScrollbar.getChildAt(0).getWidth(); 
				 int horizontalScrollbarWidth = horizontalScrollbar.getWidth(); 
				 
				 
				 int horizontalCenterOffset = (totalHorizontalScrollbarWidth / 2) - (horizontalScrollbarWidth / 2); 
				 
				 horizontalScrollbar.scrollTo(horizontalCenterOffset, 0);
				 horizontalScrollbar.invalidate();
				 
				 // Clicks stay blocked for another 500 ms after centering, then uiLocked is
				 // cleared from this background thread.
				 Thread thread = new Thread() {
						@Override
						public void run() {
							try {
							    Thread.sleep(500);
							    uiLocked = false; 
							} catch (Exception e) {
							    e.printStackTrace(); 
							}
						}
					};

					thread.start();
			 } 
		 }); 
	}

	/**
	 * Row indexes the TableRow and col the cell within it. getChildAt returns null for an index
	 * outside the board, so the following cast and call then throw.
	 */
	protected ImageView GetCellImageAt(int row, int col) {
		TableLayout table = (TableLayout) findViewById(R.id.boardTableLayout);
		TableRow tableRow = (TableRow) table.getChildAt(row);
		RelativeLayout relativeLayout = (RelativeLayout) tableRow
				.getChildAt(col);
		return (ImageView) relativeLayout.getChildAt(0);
	}

	/**
	 * The model calls this for every cell change: a placed mark, or an Empty cell when a move is
	 * undone. Computer turn start and end are also reported here.
	 */
	public class BoardChangeListner implements IBoardChangeListener {
		public Context context;

		public BoardChangeListner(Context context) {
			this.context = context;
		}

		@Override
		public void OnBoardChange(int row, int col, CellType cellType) {
			
			// A local move has already passed the turn to the opponent, so "not my turn"
			// identifies a move made on this device, and only that kind is sent. A winning move
			// does not pass the turn, so it is excluded here and sent by GameOverListener instead.
			// Opponent moves leave it to be this player's turn, so they are never echoed back.
			if (IsOnlineMode && !IsMyTurnInOnline() && !ticTacToeGame.IsGameOver()) {
				SendOnlineStep(row, col);
			}

			ImageView imageView = GetCellImageAt(row, col);

			if (cellType == CellType.Player1) {
				imageView.setImageResource(R.drawable.x_image);

			} else if (cellType == CellType.Player2) {
				imageView.setImageResource(R.drawable.o_image);
			} else if (cellType == CellType.Empty) {
				imageView.setImageResource(0);
				controller.SetPlayerTurnText();
				return;
			} else {
				return;
			}

			// Scrolling happens before the spin animation so a computer move is brought into view
			// first.
			verifyThatMoveIsOnVisibleArea(imageView);
			
			animationManager.AnimateCellSpin(imageView);
			m_soundManager.PlayPlayerSound(GetLastPlayedPlayer());
			controller.SetPlayerTurnText();
		}

		/**
		 * Nudges the board by a single cell toward a computer move that lies at or past a screen
		 * edge. The vertical limit excludes the app bar, its text row and the ad banner when they
		 * are visible. For example, with 64 px cells a move at screen x = -10 scrolls left by 64
		 * px; a cell several cells off screen is only moved one cell closer.
		 */
		private void verifyThatMoveIsOnVisibleArea(ImageView imageView) {
			if(wasCompTurn()){
				int[] lastTurnLocation = new int[2];
				imageView.getLocationOnScreen(lastTurnLocation);
				HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scrollbar);
				ScrollView verticalScrollView = ((ScrollView) findViewById(R.id.vertical_scrollbar));

				int horizontalShift = 0, verticalShift = 0;
				if(lastTurnLocation[0] <= 0){
					horizontalShift = -1 * zoomManager.GetCurrentCellSize();
				}else if (lastTurnLocation[0] + zoomManager.GetCurrentCellSize() >= horizontalScrollView.getWidth()){
					horizontalShift = zoomManager.GetCurrentCellSize();
				}
				
				// Consider blocking bars
				int appBarHeight = findViewById(R.id.gameAppBarLayout).getHeight();
				View appBarTextLayout = findViewById(R.id.gameAppBarTextLayout);
				View adsBanner = findViewById(R.id.gameAdsBottomLayout);
				int appBarTextHeight = ((appBarTextLayout.getVisibility() == View.VISIBLE) ? appBarTextLayout.getHeight() : 0);
				int adsBannerHeight = ((adsBanner.getVisibility() == View.VISIBLE) ? adsBanner.getHeight() : 0);
				
				if(lastTurnLocation[1] <= 0){
					verticalShift = -1 * zoomManager.GetCurrentCellSize();
				}else if ((lastTurnLocation[1]) >= (verticalScrollView.getHeight() - appBarHeight - appBarTextHeight - adsBannerHeight)){
					verticalShift = zoomManager.GetCurrentCellSize();
				}
				
				horizontalScrollView.scrollBy(horizontalShift, 0);
				verticalScrollView.scrollBy(0, verticalShift);
			}
		}

		private boolean wasCompTurn() {
			boolean res = false;
			if(numOfPlayers == 1){
				// The human is Player1 when humanStart. The compared value is the other side, the
				// computer's, so res is true when the computer made the last move. It is always
				// false in two-player games.
				CellType humanCellType = humanStart ? CellType.Player2 : CellType.Player1;
				res = GetLastPlayedPlayer() == humanCellType;
			}
			return res;
		}

		/**
		 * The players alternate, so the last mover is the side that is not current, except after
		 * a winning move, which does not pass the turn.
		 */
		private CellType GetLastPlayedPlayer() {
			if (ticTacToeGame.IsGameOver()) {
				return ticTacToeGame.GetCurrentPlayer();
			}
			return ticTacToeGame.GetCurrentPlayer() == CellType.Player1 ? CellType.Player2 : CellType.Player1;
		}

		@Override
		public void ComputerTurnStarted() {
			// Starts the animated dots on the turn label.
			controller.ComputerTurnStarted();
		}

		@Override
		public void ComputerTurnFinished() {			
			controller.ComputerTurnCompleted();
		}
	}

	/**
	 * Called by the model once a line is complete, with the winning cells in order and the
	 * winner's cell type.
	 */
	public class GameOverListener implements IGameOverListener {
		public Context context;

		public GameOverListener(Context context) {
			this.context = context;
		}

		@Override
		public void OnGameOverPair(BoardCell[] winningBoardPairs,
				CellType cellType) {
			controller.SetPlayerTurnText();
			m_soundManager.PlayWinningSound();

			DrawWinningLine(winningBoardPairs, cellType);

			ImageView[] winningImageViews = new ImageView[winningBoardPairs.length];
			for (int i = 0; i < winningBoardPairs.length; ++i) {
				winningImageViews[i] = GetCellImageAt(winningBoardPairs[i].x,
						winningBoardPairs[i].y);
			}

			animationManager.AnimateCellsWin(winningImageViews);

			// In two-player games humanStart is false, so a Player2 win also counts here. The
			// popup below additionally requires a single-player game.
			boolean isUserWin = (humanStart && cellType == CellType.Player1) || (!humanStart && cellType == CellType.Player2);
			if (IsOnlineMode) {
				
				// If it is your turn, send the game over signal
				if(IsMyTurnInOnline()) {
					// The winner is the player whose turn it still is, so only the winning device
					// sends its last move. The opponent applies it and detects the game over
					// itself.
					SendOnlineStep(ticTacToeGame.GetLastMove().x, ticTacToeGame.GetLastMove().y);
				}
			} else {
				if (isUserWin && numOfPlayers == 1) {
					handleLeaderboardPopup();
					// Called only when the human beats the computer.
					UsageLogger.LogComputerWin((Activity) context, LevelMenuActivity.level);
				}
			}
		}

		/**
		 * Fewer moves is a better score; on equal moves the shorter time wins. Previous values are
		 * read under the level name and the level name plus "Time". For example, a previous best
		 * of 18 moves is beaten by 16 moves, or by 18 moves taking 35 s against 40 s, but not by
		 * 20 moves.
		 */
		private void handleLeaderboardPopup() {
			SharedPreferences settings = ((Activity) context)
					.getSharedPreferences("Highscores", MODE_PRIVATE);

			gameDuration = getGameDuration();
			TicTacToeComp.Level currentLevel = ((TicTacToeComp) ticTacToeGame).gameLevel;
			int currentScore = ticTacToeGame.GetMovesHistory().size();
			boolean isHigherScore = true;

			// Check if it's a new highscore
			// if less moves needed for the level- automatic new highscore
			// if equal amount of moves- new highscore if less seconds taken.
			if (settings.contains(currentLevel.name())) {
				int previousHighScore = settings.getInt(currentLevel.name(),
						Integer.MAX_VALUE);
				if (previousHighScore < currentScore) {
					isHigherScore = false;
				}
				if (previousHighScore == currentScore) {
					long previousDuration = settings.getLong(
							currentLevel.name() + "Time", Long.MAX_VALUE);
					if (previousDuration <= gameDuration) {
						isHigherScore = false;
					}
				}
			}

			// A win that sets no new high score may instead show the rate popup. That needs a
			// first game stored, no "AlreadyRated" entry, and more than 1000*60*60*48 =
			// 172,800,000 ms (48 hours) since the first game.
			if (!isHigherScore) {
				// old highscore
				// show the rate popup if needed
				SharedPreferences rateSettings = getPreferences(MODE_PRIVATE);
				if (rateSettings.contains("FirstGameMs")
						&& !rateSettings.contains("AlreadyRated")) {
					long firstGameMs = rateSettings.getLong("FirstGameMs",
							Long.MAX_VALUE);
					if (System.currentTimeMillis() - firstGameMs > 1000 * 60 * 60
							* 48) {
						findViewById(R.id.rateDialogLayout).setVisibility(
								View.VISIBLE);
					}
				}
			} else {
				// Update the leaderboard popup
				TextView newHighscoreTextView = (TextView) findViewById(R.id.newHighscoreTextView);
				// Rounds the seconds to at most one decimal place for display; for example, 12345
				// ms gives 12.345, which formats and parses back as 12.3.
				DecimalFormat decimalFormat = new DecimalFormat("####.#");
				double gameSeconds = gameDuration / 1000.0;
				try {
					gameSeconds = decimalFormat.parse(
							decimalFormat.format(gameSeconds)).doubleValue();
					// Do not submit score if it took less than 13 moves to
					// finish
					if (currentScore < 13) {
						return;
					}
				} catch (ParseException e) {
					// Parse error. Do not submit a score
					return;
				}
				// MovesLabelLowercase is used as a format string that receives the move count. The
				// result is followed by the rounded seconds and the time label in parentheses.
				newHighscoreTextView.setText(String.format("%s (%s %s)", String
						.format(getResources().getString(
								R.string.MovesLabelLowercase), currentScore),
						String.valueOf(gameSeconds),
						getResources().getString(R.string.LeaderboardTimeLabel)));

				// Set the text of the username label
				String userName = AppSettings
						.getUserName((Activity) context);
				EditText userNameTextBox = (EditText) findViewById(R.id.userNameEditTextGamePage);
				userNameTextBox.setText(userName);
				// Turn the label black
				((TextView) findViewById(R.id.submitHighscoreTextLabel))
						.setTextColor(android.graphics.Color.BLACK);

				// Submission happens only when the user then presses the submit button, which is
				// handled by submitHighscoreClicked.
				findViewById(R.id.leaderboardPopup).setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Converts the cell-based box from GetWinningImageData into pixels using the current zoom.
		 * For a 5-cell line in row 3 starting at column 7 with 64 px cells, this gives width 320,
		 * height 64, top margin 192 and left margin 448.
		 */
		private void DrawWinningLine(BoardCell[] winningBoardPairs,
				CellType cellType) {
			int[] winningLineLayout = GetWinningImageData(winningBoardPairs,
					cellType);
			int currentCellSize = zoomManager.GetCurrentCellSize();
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					new TableRow.LayoutParams(winningLineLayout[1]
							* currentCellSize, winningLineLayout[2]
							* currentCellSize));
			layout.topMargin = winningLineLayout[3] * currentCellSize;
			layout.leftMargin = winningLineLayout[4] * currentCellSize;

			ImageView winningLine = (ImageView) findViewById(R.id.winningLine);
			winningLine.setImageResource(winningLineLayout[0]);
			winningLine.setLayoutParams(layout);

		}

		/**
		 * Returns the drawable id, then the box width and height in cells, then its top row and
		 * left column. x is the row and y is the column, as in GetCellImageAt. The drawable name
		 * is built as "line_black" for Player1 or "line_red" otherwise, followed by "_0" for a row
		 * line, "_90" for a column line, "_45" when x grows from first to last cell, or "_135"
		 * otherwise.
		 */
		private int[] GetWinningImageData(BoardCell[] winningBoardPairs,
				CellType cellType) {
			int[] result = new int[5];
			int lineLength = winningBoardPairs.length;
			String imageName = "line";

			imageName += "_"
					+ ((cellType == CellType.Player1) ? "black" : "red");

			if (winningBoardPairs[0].x == winningBoardPairs[lineLength - 1].x) {
				imageName += "_0";
				result[1] = lineLength;
				result[2] = 1;
				result[3] = winningBoardPairs[0].x;
				result[4] = winningBoardPairs[0].y;

			} else if (winningBoardPairs[0].y == winningBoardPairs[winningBoardPairs.length - 1].y) {
				imageName += "_90";
				result[1] = 1;
				result[2] = lineLength;
				result[3] = winningBoardPairs[0].x;
				result[4] = winningBoardPairs[0].y;

			} else if (winningBoardPairs[0].x < winningBoardPairs[winningBoardPairs.length - 1].x) {
				imageName += "_45";
				result[1] = lineLength;
				result[2] = lineLength;
				result[3] = winningBoardPairs[0].x;
				result[4] = winningBoardPairs[0].y;
			} else {
				imageName += "_135";
				result[1] = lineLength;
				result[2] = lineLength;
				// In the "_135" case the first cell sits on the box's bottom row, so the top row
				// is moved up. For example, 5 cells with the first at row 10 put the top at row 6.
				result[3] = winningBoardPairs[0].x - lineLength + 1;
				result[4] = winningBoardPairs[0].y;
			}

			// getIdentifier yields 0 when no drawable has the built name, and setImageResource(0)
			// then shows no line.
			result[0] = getResources().getIdentifier(imageName, "drawable",
					getPackageName());
			return result;
		}

		private long getGameDuration() {
			return System.currentTimeMillis() - startTime;
		}
	}

	/*
	 * Notified when the undo availability changes
	 */
	public class UndoableChangeListener implements IUndoableChangeListener {
		
		/**
		 * Nothing is updated here; HandleMenuUndoClick checks IsUndoable at click time instead.
		 */
		@Override
		public void OnUndoableChange(boolean undoable) {
		}
	}

	/*
	 * this method called when the user close the quick intro
	 */
	public void hideQuickIntro(View v) {
		findViewById(R.id.quickIntroLayout).setVisibility(View.INVISIBLE);
		
		//Count time only from closing the quick intro
		startTime = System.currentTimeMillis();
	}

	/*
	 * this method called when the checkbox "show this message next games" is changed
	 * determines if we need to show the quick introduction in next opening games of the app
	 */
	public void doNotShowClicked(View v) {
		CheckBox checkBox = (CheckBox) v;

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The checkbox value is stored inverted: a checked box writes false, which InitGame reads
		// as "do not show the intro".
		editor.putBoolean("ShowQuickIntro", !checkBox.isChecked());
		editor.commit();
	}
	
	public void doNotShowNetworkErrorClicked(View v) {
		CheckBox checkBox = (CheckBox) v;

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stored inverted in the same way as the quick-intro setting.
		editor.putBoolean("ShowNetworkError", !checkBox.isChecked());
		editor.commit();
	}

	public void submitHighscoreClicked(View view) {
		EditText userNameTextBox = (EditText) findViewById(R.id.userNameEditTextGamePage);
		// A name is accepted only if it has 3 to 10 characters and differs from the EnterName
		// placeholder text. "Al" is rejected and "Alice" accepted.
		if (TextUtils.isEmpty(userNameTextBox.getText())
				|| userNameTextBox.getText().length() < 3
				|| userNameTextBox.getText().length() > 10
				|| getResources().getString(R.string.EnterName).equals(
						userNameTextBox.getText().toString())) {
			// Display an error message
			m_soundManager.PlayErrorSound();
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(getResources().getString(
					R.string.NameNotValidLabel));
			alertDialog.setButton(
					getResources().getString(R.string.OkLabel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The button only dismisses the dialog so the user can correct the
							// name.
							return;
						}
					});
			alertDialog.show();
			return;
		}
		// Turn the label red
		((TextView) findViewById(R.id.submitHighscoreTextLabel))
				.setTextColor(android.graphics.Color.RED);
		// Save the new username
		AppSettings.setUserName(this,
				userNameTextBox.getText().toString());
		m_soundManager.PlayClickSound();

		// The popup that leads here is shown only in single-player games, so the casts to
		// TicTacToeComp below hold the computer game. The values sent are the move count, the
		// gameDuration captured at the win, the level name and the short move trace.
		int numberOfMoves = ticTacToeGame.GetMovesHistory().size();

		String movesTrace = LeaderboardManager.ConvertMovesToShortStr((TicTacToeComp)ticTacToeGame);
		Intent gameIntent = new Intent(this, LeaderboardActivity.class);
		gameIntent.putExtra("Level",
				((TicTacToeComp) ticTacToeGame).gameLevel.name());
		gameIntent.putExtra("NumberOfMoves", numberOfMoves);
		gameIntent.putExtra("GameDuration", gameDuration);
		gameIntent.putExtra("UserName", userNameTextBox.getText().toString());
		gameIntent.putExtra("MovesTrace", movesTrace);
		startActivity(gameIntent);
	}
	
	public void doNotSubmitHighscoreClicked(View view) {
		this.findViewById(R.id.leaderboardPopup).setVisibility(View.INVISIBLE);
		// Closing the popup also hides the soft keyboard that the name field may have opened.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		EditText userNameEditText = ((EditText) findViewById(R.id.userNameEditTextGamePage));
		imm.hideSoftInputFromWindow(userNameEditText.getWindowToken(), 0);
	}
	
	public void removeAdsClicked(View v)
	{
	}
	
	/*
	 * Occur when opponent accepted our request to start playing online and the match is on.
	 */
	public void OnlineGameStarted() {	
		// Shows the match dialog, which closes itself after about 10 seconds. The countdown is not
		// started here: the unstarted timer created below makes the SetPlayerTurnText call start
		// the first turn's countdown.
		DisplayOnlineMatchDialog();
		
		m_soundManager.PlayOnlineStartSound();
		ShowOnlineWaitingDialog(false);
		
		onlineTimeWorker = new OnlineTimeLeftTimer();
		
		// Set before SetPlayerTurnText so the turn text and click handling already treat the match
		// as running.
		m_onlineGameStarted = true;
		
		controller.SetPlayerTurnText();
		
		if (GlobalContext.PlayerIsFirst) {
			// The start is logged only on the first player's device. The new-games counter below
			// is increased on every device.
			UsageLogger.LogOnlineGameStarted(this);
		}
		IncreaseNumOfNewOnlineGames();
	}
	
	/**
	 * A move whose sender is the opponent is either an empty move, which counts as a win here, or
	 * "row col" text. For example, "12 7" plays row 12, column 7 on the UI thread and ends as a
	 * loss if that move finishes the game. For the player's own echoed moves, the result depends
	 * on whether it is still this player's turn.
	 */
	public void GotOnlineMove(MoveEvent moveEvent, String move) {
		//If the move made by the opponent, determine next, otherwise handle move that we made
		if (moveEvent.getSender().compareTo(GlobalContext.GetUniqueUsername(this)) != 0) {
			
			if (TextUtils.isEmpty(move)) {
				GameEnded(String.format("%s!", getResources().getString(R.string.YouWinLabel)));
				if (!m_alreadyUpdatedPlayerOnlineStats) {
					IncreaseNumOnlineWins();
					m_alreadyUpdatedPlayerOnlineStats = true;
				}
			} else {
				String[] splitted = move.split(" ");
				
				final int posRow = Integer.parseInt(splitted[0]);
				final int posCol = Integer.parseInt(splitted[1]);
				
				// PlayMove triggers BoardChangeListner, which changes views, so it is posted to
				// the UI thread.
				runOnUiThread(new Runnable() {
			        @Override
			        public void run() 
			        {
						try {
							ticTacToeGame.PlayMove(posRow, posCol);
				        } catch (Exception ex) {
				        	ex.printStackTrace();
				        }
						
						//Verify if game is over, after executing the move
						if(ticTacToeGame.IsGameOver()) {
							GameEnded(String.format("%s!", getResources().getString(R.string.YouLoseLabel)));
						}
			        }
				});
			}
		} else if (IsMyTurnInOnline()) {
			// It is still this player's turn either after their winning move, which counts as a
			// win, or when an empty move arrived while the game is not over, which counts as a
			// loss.
			if (TextUtils.isEmpty(move) && !ticTacToeGame.IsGameOver()) {
				GameEnded(String.format("%s!", getResources().getString(R.string.YouLoseLabel)));
			} else if (ticTacToeGame.IsGameOver()) {
				GameEnded(String.format("%s!", getResources().getString(R.string.YouWinLabel)));
				if (!m_alreadyUpdatedPlayerOnlineStats) {
					IncreaseNumOnlineWins();
					m_alreadyUpdatedPlayerOnlineStats = true;
				}
			}
		} else {
			// The player's own move has passed the turn, so an empty move here is reported as the
			// opponent having left.
			if (TextUtils.isEmpty(move)) {
				GameEnded(String.format("%s. %s!", getResources().getString(R.string.OnlineOpponentLeft), getResources().getString(R.string.YouWinLabel)));
				if (!m_alreadyUpdatedPlayerOnlineStats) {
					IncreaseNumOnlineWins();
					m_alreadyUpdatedPlayerOnlineStats = true;
				}
			}
		}
	}
	
	/**
	 * Everything runs on the UI thread, and nothing happens once back has been pressed, since that
	 * path quits and finishes by itself. Removing the notification listener before leaving the
	 * room stops further move events from reaching this activity.
	 */
	private void GameEnded(final String msg) {
		runOnUiThread(new Runnable() { 
			@Override
			public void run() {
				if (!_isBackPressed) {
					displayOnlineGameEndedDialog(msg);
					StopOnlineTimeout();
					
					GlobalContext.warpClient.removeNotificationListener(GlobalContext.notificationListenerObj);
					try {
						WarpClient.getInstance().leaveRoom(GlobalContext.CurrentGameRoomId);
						WarpClient.getInstance().unsubscribeRoom(GlobalContext.CurrentGameRoomId);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * The first player plays Player1 (X) and the second plays Player2.
	 */
	private boolean IsMyTurnInOnline() {
		CellType me;
		if (GlobalContext.PlayerIsFirst) {
			me = CellType.Player1;
		} else {
			me = CellType.Player2;
		}
		
		return me == ticTacToeGame.GetCurrentPlayer();
	}
	
	/**
	 * Each rank property is text of the form "games_wins". For example, "20_7" shows 20 games, 7
	 * wins and 35%, and "3_2" shows 66% because the cast truncates. Zero games shows 0%. Text
	 * without an underscore, or with non-numeric parts, throws while parsing.
	 */
	public void OnlinePropertiesChanged() {
		if (GlobalContext.CurrentRoomProperties != null && GlobalContext.CurrentRoomProperties.containsKey("Player1Rank")) {
			Object userData = GlobalContext.CurrentRoomProperties.get("Player1Rank");
			String[] splitted = ((String)userData).split("_");
			
			int games = Integer.valueOf(splitted[0]);
			int wins = Integer.valueOf(splitted[1]);
			
			int percentage = (games == 0) ? 0 : (int)(((double)wins / (double)games) * 100);
			String infoText = String.format("%s:%s, %s:%s (%s%%)", getResources().getString(R.string.GamesCountLabel), splitted[0], getResources().getString(R.string.WinsCountLabel), splitted[1], String.valueOf(percentage));
			((TextView)findViewById(R.id.OnlineOwnerInfoLabel)).setText(infoText);
		}
		if (GlobalContext.CurrentRoomProperties != null && GlobalContext.CurrentRoomProperties.containsKey("Player2Rank")) {
			Object userData = GlobalContext.CurrentRoomProperties.get("Player2Rank");
			String[] splitted = ((String)userData).split("_");
			
			int games = Integer.valueOf(splitted[0]);
			int wins = Integer.valueOf(splitted[1]);
			
			int percentage = (games == 0) ? 0 : (int)(((double)wins / (double)games) * 100);
			String infoText = String.format("%s:%s, %s:%s (%s%%)", getResources().getString(R.string.GamesCountLabel), splitted[0], getResources().getString(R.string.WinsCountLabel), splitted[1], String.valueOf(percentage));
			((TextView)findViewById(R.id.OnlineGuestInfoLabel)).setText(infoText);
		}
	}
	
	/**
	 * The "row col" text matches the split in GotOnlineMove.
	 */
	private void SendOnlineStep(int row, int col) {
		//Notify the opponent about the move as "row col"
		try { WarpClient.getInstance().sendMove(String.format("%s %s", row, col)); } catch (Exception ex) { ex.printStackTrace(); }
	}
	
	public void onlineGameEndedBackClicked(View view) {
		m_soundManager.PlayClickSound();
		((TextView)view).setTextColor(android.graphics.Color.RED);
		findViewById(R.id.onlineGameEndedPopup).setVisibility(View.INVISIBLE);
		
		// Leaves the room and closes the screen after the user has seen the result.
		quitOnlineGame();
		
		super.finish();
	}
	
	private void displayOnlineGameEndedDialog(String title) {
		TextView titleTextView = (TextView) findViewById(R.id.onlineWinnerTitleTextView);
		
		titleTextView.setText(title);
		
		findViewById(R.id.onlineGameEndedPopup).setVisibility(View.VISIBLE);
	}
	
	/**
	 * The notification listener is removed first so leaving does not trigger the end-of-game
	 * handling again. Only the first player also deletes the room, and any client error is only
	 * printed.
	 */
	private void quitOnlineGame() {
		GlobalContext.warpClient.removeNotificationListener(GlobalContext.notificationListenerObj);
		try {
			WarpClient.getInstance().leaveRoom(GlobalContext.CurrentGameRoomId);
			WarpClient.getInstance().unsubscribeRoom(GlobalContext.CurrentGameRoomId);
			
			if (GlobalContext.PlayerIsFirst) {
				WarpClient.getInstance().deleteRoom(GlobalContext.CurrentGameRoomId);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Posted to the UI thread because it is also called from multiplayer callbacks.
	 */
	private void ShowOnlineWaitingDialog(final boolean aShow) {
		runOnUiThread(new Runnable() { 
			@Override
			public void run() {
				View view = findViewById(R.id.onlineGameWaitingOpponentDialog);
				view.setVisibility(aShow ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}
	
	private boolean IsOnlineWaitingDialogOpen() {
		View view = findViewById(R.id.onlineGameWaitingOpponentDialog);
		return view.getVisibility() == View.VISIBLE;
	}
	
	public void onlineMatchStartedDialogOkClicked(View view) {
		m_soundManager.PlayClickSound();
		findViewById(R.id.OnlineStartMatchDialog).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The owner labels always describe Player1 (this device when PlayerIsFirst) and the guest
	 * labels describe Player2. Rank text uses the same "games_wins" format as
	 * OnlinePropertiesChanged and is blank when the property is missing.
	 */
	private void DisplayOnlineMatchDialog() {
		((TextView)findViewById(R.id.OnlineOwnerNameLabel)).setText(GlobalContext.PlayerIsFirst ? GlobalContext.localUsername : GlobalContext.OpponentName);
		if (GlobalContext.CurrentRoomProperties != null && GlobalContext.CurrentRoomProperties.containsKey("Player1Rank")) {
			Object userData = GlobalContext.CurrentRoomProperties.get("Player1Rank");
			String[] splitted = ((String)userData).split("_");
			
			int games = Integer.valueOf(splitted[0]);
			int wins = Integer.valueOf(splitted[1]);
			
			int percentage = (games == 0) ? 0 : (int)(((double)wins / (double)games) * 100);
			String infoText = String.format("%s:%s, %s:%s (%s%%)", getResources().getString(R.string.GamesCountLabel), splitted[0], getResources().getString(R.string.WinsCountLabel), splitted[1], String.valueOf(percentage));
			((TextView)findViewById(R.id.OnlineOwnerInfoLabel)).setText(infoText);
		} else {
			((TextView)findViewById(R.id.OnlineOwnerInfoLabel)).setText("");
		}
		((TextView)findViewById(R.id.OnlineGuestNameLabel)).setText(!GlobalContext.PlayerIsFirst ? GlobalContext.localUsername : GlobalContext.OpponentName);
		if (GlobalContext.CurrentRoomProperties != null && GlobalContext.CurrentRoomProperties.containsKey("Player2Rank")) {
			Object userData = GlobalContext.CurrentRoomProperties.get("Player2Rank");
			String[] splitted = ((String)userData).split("_");
			
			int games = Integer.valueOf(splitted[0]);
			int wins = Integer.valueOf(splitted[1]);
			
			int percentage = (games == 0) ? 0 : (int)(((double)wins / (double)games) * 100);
			String infoText = String.format("%s:%s, %s:%s (%s%%)", getResources().getString(R.string.GamesCountLabel), splitted[0], getResources().getString(R.string.WinsCountLabel), splitted[1], String.valueOf(percentage));
			((TextView)findViewById(R.id.OnlineGuestInfoLabel)).setText(infoText);
		} else {
			((TextView)findViewById(R.id.OnlineGuestInfoLabel)).setText("");
		}
		
		findViewById(R.id.OnlineStartMatchDialog).setVisibility(View.VISIBLE);
		
		new OnlineStartedMatchDialogTimer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * A leave after the game has already ended changes nothing.
	 */
	public void OpponentLeftRoom() {
		//Only if the game is still in progress
		if(!ticTacToeGame.IsGameOver()) {
			GameEnded(String.format("%s. %s!", getResources().getString(R.string.OnlineOpponentLeft), getResources().getString(R.string.YouWinLabel)));

			if (!m_alreadyUpdatedPlayerOnlineStats) {
				IncreaseNumOnlineWins();
				m_alreadyUpdatedPlayerOnlineStats = true;
			}
		}
	}
	
	/**
	 * Skipped once the activity is finishing. Each shown error increases the stored error count.
	 * Pressing OK leaves the screen only while still waiting for an opponent; during a match it
	 * only closes the dialog.
	 */
	public void showErrorResult(int errorCode) {
		if(!isFinishing()) {
			UsageLogger.LogOnlineErrorOccurred(this, String.valueOf(errorCode));
			
			AppSettings.setNumberOfOnlineErrorsOccurred(this, AppSettings.getNumberOfOnlineErrorsOccurred(this) + 1);
			
			final Activity activity = this;
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
					alertDialog.setTitle(getResources().getString(R.string.ErrorCommunicationLost));
					alertDialog.setMessage(getResources().getString(R.string.CheckInternetConnectionWorks));
					alertDialog.setButton(getResources().getString(R.string.OkLabel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (IsOnlineMode && IsOnlineWaitingDialogOpen()) {
								quitOnlineGame();
								finish();
							}
						}
					});
					alertDialog.show();
				}
			});
		}
	}
	
	private void IncreaseNumOfNewOnlineGames() {
		int prevNumOfGames = AppSettings.getNumberOfNewOnlineGames(this);
		AppSettings.setNumberOfNewOnlineGames(this, prevNumOfGames + 1);
	}
	
	private void IncreaseNumOnlineWins() {
		int prevNumOfWins = AppSettings.getNumberOfOnlineWins(this);
		AppSettings.setNumberOfOnlineWins(this, prevNumOfWins + 1);
	
		LeaderboardManager leaderboardManager = new LeaderboardManager();
		// The leaderboard receives the new total, not the previous one.
		leaderboardManager.saveOnlineWinsScore(this, AppSettings.getUserName(this), prevNumOfWins + 1);
	}
	
	/**
	 * Called from SetPlayerTurnText on every online turn-text update, so each update restarts the
	 * 45-second countdown. Nothing starts before OnlineGameStarted assigns the first timer.
	 */
	private void StartOnlineTimeout() {
		if (onlineTimeWorker != null) {
			if(onlineTimeWorker.getStatus() == AsyncTask.Status.RUNNING) {
				StopOnlineTimeout();
			}
			
			// A cancelled timer stops at its next tick, and a finished one is done, so neither is
			// waited for.
			while (onlineTimeWorker.getStatus() == AsyncTask.Status.RUNNING && !onlineTimeWorker.isCancelled()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			onlineTimeWorker = new OnlineTimeLeftTimer();
			onlineTimeWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	private void StopOnlineTimeout() {
		if (onlineTimeWorker != null) {
			// cancel(true) interrupts the timer's sleep. The timer prints the interruption and
			// returns at its next isCancelled check.
			onlineTimeWorker.cancel(true);
		}
	}
	
	private class OnlineStartedMatchDialogTimer extends AsyncTask<String, Void, String> {
		@Override   
		protected void onPreExecute() {
			
		}
		
		@Override  
		protected void onPostExecute(String result) {
			
		}

		@Override  
		protected void onProgressUpdate(Void... values) {
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Counts 9 down to 0 with a one-second sleep per step, so the OK label reads "OK (9)"
			// through "OK (0)". The dialog is hidden about 10 seconds after it appears.
			for (int i = 9; i >= 0; i--) do_background_task(i);
			return null;
		}
		
		private void do_background_task(final int currentCounter) {
			GameActivity.this.runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					String currentText = String.format("%s (%d)", getResources().getString(R.string.OkLabel), currentCounter);
					((TextView)findViewById(R.id.onlineMatchStartedDialogOkTextView)).setText(currentText);
				}
			});
			
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if (currentCounter == 0) {
				do_disappear_task();
			}
		}
		
		private void do_disappear_task() {
			GameActivity.this.runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					findViewById(R.id.OnlineStartMatchDialog).setVisibility(View.INVISIBLE);
				}
			});
		}
	}
	
	private class OnlineTimeLeftTimer extends AsyncTask<String, Void, String> {
		@Override   
		protected void onPreExecute() {
			
		}
		
		@Override  
		protected void onPostExecute(String result) {
			
		}

		@Override  
		protected void onProgressUpdate(Void... values) {
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Counts from 90 down to 0, checking for cancellation before each 500 ms tick.
			for (int i = OnlineTimeoutSeconds * 2; i >= 0; i--) {if(isCancelled()) { return null; } do_background_task(i);}
			return null;
		}
		
		private void do_background_task(final int currentCounter) {
			// Only even ticks update the label, so it shows whole seconds: 90 shows 45, 88 shows
			// 44, and 0 shows 0. The text turns red at 10 seconds or less.
			if (currentCounter % 2 == 0) {
				GameActivity.this.runOnUiThread(new Runnable() { 
					@Override
					public void run() {
						TextView timeLabel = ((TextView)findViewById(R.id.online_time_text));
						timeLabel.setVisibility(View.VISIBLE);
						timeLabel.setText(String.format("%s:%s", getResources().getString(R.string.TimeLeftLabel), currentCounter / 2));
						timeLabel.setTextColor(((currentCounter / 2) <= 10) ? android.graphics.Color.RED : android.graphics.Color.BLACK);
					}
				});
			}
			
			try {
				Thread.sleep(500);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created by ComputerTurnStarted and cancelled by ComputerTurnCompleted. onBackPressed checks
	 * whether it is running.
	 */
	AsyncTask<String, Void, String> computerThinkingProcess;

	private class ComputerThinkingProcess extends AsyncTask<String, Void, String> {
		@Override   
		protected void onPreExecute() {
		}

		@Override  
		protected void onPostExecute(String result) {
		}

		@Override  
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			int numOfDots = 0;
			String textStr = "";

			final TextView playerTurnTextView = ((TextView) findViewById(R.id.player_turn_text));
			// The turn text is captured once at the start, and the dots are appended to that
			// captured text.
			final String playerTurnOrigText = playerTurnTextView.getText().toString();

			while (true) {
				// Cycle between zero and five trailing dots
				if (numOfDots % 6 == 0) {
					textStr = "";
				} else {
					textStr += ".";
				}
				numOfDots++;

				final String currentTurnText = playerTurnOrigText + textStr;

				runOnUiThread(new Runnable() { 
					@Override
					public void run()
					{
						playerTurnTextView.setText(currentTurnText);
					}
				});

				// Cancellation is checked after each text update. The controller's turn text is
				// then posted, so it replaces any dotted text still queued.
				if(isCancelled()) {
					runOnUiThread(new Runnable() { 
						@Override
						public void run()
						{
							controller.SetPlayerTurnText();
						}
					});
					return null;
				}

				try {
					// An interruption from cancel(true) is only printed; the loop then sees
					// isCancelled and stops.
					Thread.sleep(500);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class Controller {

		/**
		 * The same model instance the activity held when this controller was built. InitGame
		 * replaces both together.
		 */
		private ITicTacToe ticTacToeGame;
		private Object boardLock = new Object();

		public Controller(Context context, ITicTacToe ticTacToeGame) {
			this.ticTacToeGame = ticTacToeGame;
			this.ticTacToeGame.SetBoardChangeLinstener(new BoardChangeListner(
					context));
			this.ticTacToeGame.SetGameOverLinstener(new GameOverListener(
					context));
			this.ticTacToeGame.SetUndoableChangeListener(new UndoableChangeListener());
		}

		public void HandleBoardCellClick(RelativeLayout relativeView) {
			 // Use a lock, to prevent user from making more that 1 move, per click.. 
			 synchronized(boardLock) {
				 // A click is ignored while the startup delay is active or the model's board is
				 // locked. It is also ignored while the quick intro or the online end popup is
				 // visible, and online when it is not this player's turn or the match has not
				 // started.
				 if (uiLocked || ticTacToeGame.IsBoardLocked()
						|| findViewById(R.id.quickIntroLayout).getVisibility() == View.VISIBLE
						|| findViewById(R.id.onlineGameEndedPopup).getVisibility() == View.VISIBLE 
						|| (IsOnlineMode && (!IsMyTurnInOnline() || !m_onlineGameStarted))) {
					return;
				} 
				
				TableLayout table = (TableLayout) findViewById(R.id.boardTableLayout);
				// Row and column come from the cell's position in the table, which InitGameBoard
				// laid out to match model coordinates.
				int row = table.indexOfChild((TableRow)relativeView.getParent());
				int col = ((TableRow)relativeView.getParent()).indexOfChild(relativeView);
				
				try {
					ticTacToeGame.PlayMove(row, col);
				} catch (Exception ex) {
					// A move rejected by the model plays the error sound and changes nothing on
					// screen.
					m_soundManager.PlayErrorSound();
				}
			 }
		}

		public void HandleMenuNewGameClick() throws Exception {
			// Don't start a new game while the leaderboard popup is shown
			if(findViewById(R.id.leaderboardPopup).getVisibility() != View.VISIBLE) {
				// ClearGame uses the current ZoomManager before InitGame replaces it.
				ClearGame();
				InitGame();
			}
		}

		public void HandleMenuUndoClick() {
			if(!ticTacToeGame.IsBoardLocked() && ticTacToeGame.IsUndoable()) {
				m_soundManager.PlayClickSound();
				ticTacToeGame.Undo();
				((ImageView) findViewById(R.id.winningLine)).setImageResource(0);
				
				SetPlayerTurnText();
			}
		}

		/**
		 * Pixel offsets are the column and row times the current cell size. For example, with 64
		 * px cells, a last move at row 12, column 7 gives left 448 and top 768. If the cell is not
		 * fully inside the viewport, adjusted for the bars, the board is scrolled so the cell is
		 * centered; in a 1080 px wide view that target is 448 - 540 + 32 = -60. The cell then
		 * spins once.
		 */
		public void HandleMenuLastMoveClick() {
			BoardCell lastMove  = ticTacToeGame.GetLastMove();
			if(lastMove != null) {
				// First scroll in order to make the rotating cell visible
				int leftOffset = lastMove.y * zoomManager.GetCurrentCellSize();
				int topOffset = lastMove.x * zoomManager.GetCurrentCellSize();
				
				HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scrollbar);
				ScrollView verticalScrollView = ((ScrollView) findViewById(R.id.vertical_scrollbar));
				
				// Consider the app bar 
				
				int appBarHeight = findViewById(R.id.gameAppBarLayout).getHeight();
				View appBarTextLayout = findViewById(R.id.gameAppBarTextLayout);
				View adsBanner = findViewById(R.id.gameAdsBottomLayout);
				int appBarTextHeight = ((appBarTextLayout.getVisibility() == View.VISIBLE) ? appBarTextLayout.getHeight() : 0);
				int adsBannerHeight = ((adsBanner.getVisibility() == View.VISIBLE) ? adsBanner.getHeight() : 0);
				
				if (leftOffset <= horizontalScrollView.getScrollX() || (leftOffset + zoomManager.GetCurrentCellSize()) >= (horizontalScrollView.getScrollX() + horizontalScrollView.getWidth())
					|| topOffset <= verticalScrollView.getScrollY() || (topOffset + zoomManager.GetCurrentCellSize()) >= (verticalScrollView.getScrollY() + verticalScrollView.getHeight() - appBarHeight - appBarTextHeight - adsBannerHeight)) {

					int middleLeftImageOffset = leftOffset - horizontalScrollView.getWidth() / 2 + zoomManager.GetCurrentCellSize() / 2;
					int middleTopImageOffset = topOffset - verticalScrollView.getHeight() / 2 + zoomManager.GetCurrentCellSize() / 2;
					
					zoomManager.SetScrollViewerPosition(middleLeftImageOffset, middleTopImageOffset);
				}
				
				//Rotate the last move
				ImageView cellImageView = GetCellImageAt(lastMove.x, lastMove.y);
				animationManager.RotateImage(cellImageView, 1);
			}
		}

		public void HandleMenuSoundClick() {
			m_soundManager.SetSound(!m_soundManager.isSoundEnabled());
			// Refreshes the button image to match the new setting.
			InitSoundButtons();
		}

		public void SetPlayerTurnText() {
			TextView turnTextView = ((TextView) findViewById(R.id.player_turn_text));
			turnTextView.setText(GetUserTurnText());
			turnTextView.setTextColor(GetUserColor());
			//Set moves counter
			TextView movesCountTextView = ((TextView) findViewById(R.id.moves_count_text));
			// The counter shows the length of the model's move history.
			movesCountTextView.setText(String.format("%s %s", getResources().getString(R.string.MovesLabel), String.valueOf(ticTacToeGame.GetMovesHistory().size())));
		}

		protected String GetUserTurnText() {
			String s = "";
			if (IsOnlineMode) {
				// Once an online game is over, a win is reported when it is still this player's
				// turn, because a winning move does not pass the turn.
				if (ticTacToeGame.IsGameOver()) {
					s = (IsMyTurnInOnline()) ? String.format("%s!",getResources().getString(R.string.YouWinLabel)) :  String.format("%s!",getResources().getString(R.string.YouLoseLabel));
				} else {
					// Every turn-text update during a live online game restarts the turn
					// countdown.
					StartOnlineTimeout();
					s = IsMyTurnInOnline() ? getResources().getString(R.string.YourTurnLabel) : getResources().getString(R.string.OpponentTurnLabel);
				}
			} else {
				// Offline, the current player after a finished game is the winner, so Player1
				// shows the X win text and Player2 the O win text.
				s = ((ticTacToeGame.IsGameOver()) ?
						((ticTacToeGame.GetCurrentPlayer() == CellType.Player1) ? getResources().getString(R.string.XWin)
								: getResources().getString(R.string.OWin)) :
									((ticTacToeGame.GetCurrentPlayer() == CellType.Player1) ? getResources().getString(R.string.XTurn)
											: getResources().getString(R.string.OTurn)));
			}
			
			return s;
		}
		
		protected int GetUserColor() {
			// Black is used for Player1 (X) and red for Player2, the same colours as the winning
			// line images.
			return ((ticTacToeGame.GetCurrentPlayer() == CellType.Player1) ? android.graphics.Color.BLACK : android.graphics.Color.RED);
		}
		
		/**
		 * A new task is made for each computer turn and run on the thread pool.
		 */
		public void ComputerTurnStarted(){
			computerThinkingProcess = new ComputerThinkingProcess();
			computerThinkingProcess.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		public void ComputerTurnCompleted() {
			 // Relies on ComputerTurnStarted having run first for this turn; otherwise the field
			 // may be null or hold an earlier task.
			 computerThinkingProcess.cancel(true);
		}
	}
}
