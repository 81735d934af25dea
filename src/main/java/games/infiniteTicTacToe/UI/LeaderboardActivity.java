/*
 * Shows a leaderboard screen with two kinds of table: a per-difficulty table of best games (moves
 * and time) and an online-wins table. Both are fetched from a LeaderboardManager in background
 * tasks and drawn as TableRows on the UI thread. onStart reads the intent extras: a "Level" extra
 * picks a per-level table, and the moves, duration, name and trace extras trigger a background
 * score submission. Tapping a difficulty label clears the grid, highlights that label and starts a
 * DrawScoresAsyncTask; the online label does the same with DrawOnlineScoresAsyncTask. Per-level
 * results travel as one integer packed and unpacked by ScoreConverter, and currentSelectedLevel is
 * null whenever the online table is showing.
 */
package games.infiniteTicTacToe.UI;

import SymeTo.Games.MegaTicTacToeFree.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvenex.Response;
import com.jalvenex.models.LeaderboardScores;
import com.jalvenex.models.SavedScore;
import com.jalvenex.models.Score;

import games.infiniteTicTacToe.models.AppSettings;
import games.infiniteTicTacToe.models.CommonUtils;
import games.infiniteTicTacToe.models.LeaderboardManager;
import games.infiniteTicTacToe.models.TicTacToeComp;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class LeaderboardActivity extends Activity 
{
	/**
	 * Fallback level for the per-level table when onStart reaches that branch with no level
	 * selected.
	 */
	private static TicTacToeComp.Level defaultLevel = TicTacToeComp.Level.Easy;
	/**
	 * Number of scores requested from the server for either table; the drawing loops only show the
	 * first 50 of them.
	 */
	private static int MaxScores = 100;
	
	/**
	 * Column widths in dp; GetBlankTextView converts them to pixels using the screen density.
	 */
	private static int INDEX_COLUMN_WIDTH_DP =45;
	private static int NAME_COLUMN_WIDTH_DP =70;
	private static int MOVES_COLUMN_WIDTH_DP =40;
	private static int TIME_COLUMN_WIDTH_DP =50;
	private static int DATE_COLUMN_WIDTH_DP =50;
	
	private LeaderboardManager m_leaderboardManager;
	private SoundManager m_soundManager;
	
	/**
	 * The level whose table is shown, or null while the online table is shown. The difficulty
	 * handlers compare against it, so tapping the already shown level does nothing.
	 */
	private TicTacToeComp.Level currentSelectedLevel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.leaderboard);

		
		this.currentSelectedLevel = null;
		this.m_soundManager = new SoundManager(this);
		this.m_leaderboardManager = new LeaderboardManager();
		//allow network calls on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();		
		
		Bundle calledBundle = getIntent().getExtras();
	
		SetStatus("");
		boolean showOnlineTable = true;
		
		if (calledBundle != null && calledBundle.containsKey("Level"))
		{
			// valueOf throws IllegalArgumentException if the extra is not the exact name of a
			// Level constant.
			this.currentSelectedLevel = TicTacToeComp.Level.valueOf((String) calledBundle.get("Level"));
			showOnlineTable = false;
		}
		
		// The score is saved in the background, once, before the table is fetched: both run on
		// AsyncTask's serial executor, so the fetch below can already include it.
		if (calledBundle != null && calledBundle.containsKey("NumberOfMoves") 
				&& calledBundle.containsKey("GameDuration") && calledBundle.containsKey("UserName")
				&& calledBundle.containsKey("MovesTrace"))
		{
			final int movesScore = calledBundle.getInt("NumberOfMoves");
			final long gameDuration = calledBundle.getLong("GameDuration");
			final String username = calledBundle.getString("UserName");
			final String movesTrace = calledBundle.getString("MovesTrace");
			// Copied into a final local so the runnable submits under the level chosen now, even
			// if a tap changes currentSelectedLevel before it runs.
			final TicTacToeComp.Level level = this.currentSelectedLevel;
			
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					SubmitScore(movesScore, gameDuration, username, movesTrace, level);
				}
			});
			// Removing this one key is enough to fail the four-key check above, so a later onStart
			// of the same intent does not submit the score again.
			getIntent().removeExtra("NumberOfMoves");
		}
		
		this.ClearGrid();
		
		if(showOnlineTable)
		{
			//call online scores
			SelectOnlineLabel();
	        new DrawOnlineScoresAsyncTask(this).execute();		
		}
		else
		{
			// Only the online branch clears the field, so here it holds the level parsed from the
			// extras.
			if(this.currentSelectedLevel==null)
				this.currentSelectedLevel = defaultLevel;
			
			SelectLevel(this.currentSelectedLevel);
	        new DrawScoresAsyncTask(this, this.currentSelectedLevel).execute();
		}
	}
	
	@Override
	public void onResume() 
    {
		super.onResume();
    }


	/**
	 * Each difficulty handler reloads only when the level actually changes. It clears old rows
	 * before drawing and moves the highlight before the fetch finishes.
	 */
	public void easyDifficultyPressed(View v)
	{
		if(currentSelectedLevel != TicTacToeComp.Level.Easy)
		{
			currentSelectedLevel = TicTacToeComp.Level.Easy;
			
	        m_soundManager.PlayClickSound();
	        ClearGrid();
	        SelectLevel(this.currentSelectedLevel);
	        new DrawScoresAsyncTask(this, currentSelectedLevel).execute();
		}
	}

	public void mediumDifficultyPressed(View v)
	{
		if(currentSelectedLevel != TicTacToeComp.Level.Medium)
		{
			currentSelectedLevel = TicTacToeComp.Level.Medium;
			
	        m_soundManager.PlayClickSound();
	        ClearGrid();
	        SelectLevel(this.currentSelectedLevel);
	        new DrawScoresAsyncTask(this, currentSelectedLevel).execute();
		}
	}

	public void hardDifficultyPressed(View v)
	{
		if(currentSelectedLevel != TicTacToeComp.Level.Hard)
		{
			currentSelectedLevel = TicTacToeComp.Level.Hard;
			
	        m_soundManager.PlayClickSound();
	        ClearGrid();
	        SelectLevel(this.currentSelectedLevel);
	        new DrawScoresAsyncTask(this, currentSelectedLevel).execute();
		}
	}

	public void expertDifficultyPressed(View v)
	{
		if(currentSelectedLevel != TicTacToeComp.Level.Expert)
		{
			currentSelectedLevel = TicTacToeComp.Level.Expert;
			
			m_soundManager.PlayClickSound();
	        ClearGrid();
	        SelectLevel(this.currentSelectedLevel);
	        new DrawScoresAsyncTask(this, currentSelectedLevel).execute();
		}
	}

	public void masterDifficultyPressed(View v)
	{
		if(currentSelectedLevel != TicTacToeComp.Level.Master)
		{
			currentSelectedLevel = TicTacToeComp.Level.Master;
		
	        m_soundManager.PlayClickSound();
	        ClearGrid();
	        SelectLevel(this.currentSelectedLevel);
	        new DrawScoresAsyncTask(this, currentSelectedLevel).execute();
		}
	}

	/**
	 * Unlike the level handlers this has no guard, so every tap refetches the online table.
	 */
	public void onlineDifficultyPressed(View v)
	{
        m_soundManager.PlayClickSound();
        ClearGrid();
        SelectOnlineLabel();
        new DrawOnlineScoresAsyncTask(this).execute();
	}
	   
	
	/** Called when the user clicks the ads error OK button */
	public void AdsErrorOKClicked(View v) 
	{
		finish();
	}
		
	/**
	 * Runs on a background thread from onStart, so every status update goes through SetStatus,
	 * which posts to the view. The steps are: check the network, pack moves and seconds into the
	 * score points, read the device id, trim the trace, save, and on success record the result
	 * locally.
	 */
	private void SubmitScore(int movesCount, long gameDurationMs, String username, String movesInfo, TicTacToeComp.Level level)
	{
		if(CommonUtils.isNetworkAvailable(this)==false)
		{
			SetStatus(getResources().getString(R.string.ErrorNoInternet));
		}
		else
		{
			Score score = new Score();
			score.setDated(Calendar.getInstance().getTime());
			
			//combine the 2 attributes into 1 interger (good enough resolution for the score), for ordering the leaderboard
			DecimalFormat decimalFormat = new DecimalFormat("####.#");
			// Example: 83456 ms gives 83.456; formatting with one decimal gives "83.5" and parsing
			// gives 83.5. EncodeScore(12, 83.5) then yields 12*100000 + 83*10 + 5 = 1200835.
			double gameSeconds = gameDurationMs/1000.0d;

			try
			{
				// Round-tripping through the same DecimalFormat rounds to one decimal place.
				// Format and parse use the default locale, so the decimal separator matches.
				gameSeconds = decimalFormat.parse(decimalFormat.format(gameSeconds)).doubleValue();
				ScoreConverter scoreConverter = new ScoreConverter();
				int combinedScore = scoreConverter.EncodeScore(movesCount, gameSeconds);
				// If parsing throws, setPoints is never called and the score is saved with
				// whatever points Score starts with.
				score.setPoints(combinedScore);
			}
			catch(ParseException e)
			{
				
			}

			// ANDROID_ID is passed to saveScore together with the score; without it nothing is
			// sent.
			String android_id = Settings.Secure.getString(getContentResolver(),
			                        Settings.Secure.ANDROID_ID);
				
			if(android_id==null)
			{
				SetStatus(getResources().getString(R.string.ErrorUserId));
			}
			else
			{
				// Caps the trace at 50 characters before it is attached as the score data.
				movesInfo = movesInfo.substring(0, Math.min(movesInfo.length(), 50));
				score.setData(movesInfo);
				score.setUsername(username);

				SetStatus(getResources().getString(R.string.LoadingLabel));
				// A blocking network call; it runs here only because SubmitScore is invoked from
				// the AsyncTask runnable.
				Response<SavedScore> resp = m_leaderboardManager.saveScore(level, score, android_id);
			
				if(resp.wasSuccessful()==false){
					SetStatus(getResources().getString(R.string.ErrorNoInternet));
				}
				else{
					
					// Written only after the server accepts the score. The raw move count goes
					// under the level's name and the unrounded milliseconds under the name plus
					// "Time".
					SharedPreferences settings = getSharedPreferences("Highscores", MODE_PRIVATE);
				    SharedPreferences.Editor editor = settings.edit();
				    editor.putInt(level.name(), movesCount);
				    editor.putLong(level.name()+"Time", gameDurationMs);
				    editor.commit();
				}
			}
		}
	}
		
	/**
	 * Clears the border from all six labels, shows the per-level column headers, then borders only
	 * the label for the given level.
	 */
	private void SelectLevel(TicTacToeComp.Level level)
	{
		TextView easyTextView = (TextView)findViewById(R.id.LeaderboardEasyTextView);
        TextView mediumTextView = (TextView)findViewById(R.id.LeaderboardMediumTextView);
        TextView hardTextView = (TextView)findViewById(R.id.LeaderboardHardTextView);
        TextView expertTextView = (TextView)findViewById(R.id.LeaderboardExpertTextView);
        TextView masterTextView = (TextView)findViewById(R.id.LeaderboardMasterTextView);
        TextView onlineTextView = (TextView)findViewById(R.id.LeaderboardOnlineTextView);

        easyTextView.setBackgroundResource(0);
        mediumTextView.setBackgroundResource(0);
        hardTextView.setBackgroundResource(0);
        expertTextView.setBackgroundResource(0);
        masterTextView.setBackgroundResource(0);
        onlineTextView.setBackgroundResource(0);
        
        SetOnlineHeadersVisibility(false);
        
        switch (level)
        {
		case Easy:
	        
			easyTextView.setBackgroundResource(R.drawable.leaderboard_difficulty_border);
			
			break;
			
		case Medium:
	        
			mediumTextView.setBackgroundResource(R.drawable.leaderboard_difficulty_border);
			
			break;
			
		case Hard:
	        
			hardTextView.setBackgroundResource(R.drawable.leaderboard_difficulty_border);
			
			break;
			
		case Expert:
	        
			expertTextView.setBackgroundResource(R.drawable.leaderboard_difficulty_border);
			
			break;
			
		case Master:
	        
			masterTextView.setBackgroundResource(R.drawable.leaderboard_difficulty_border);
			
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Clears every border, shows the online headers and borders the online label. It nulls
	 * currentSelectedLevel so that a later tap on any difficulty passes its guard and reloads.
	 */
	private void SelectOnlineLabel()
	{
		TextView easyTextView = (TextView)findViewById(R.id.LeaderboardEasyTextView);
        TextView mediumTextView = (TextView)findViewById(R.id.LeaderboardMediumTextView);
        TextView hardTextView = (TextView)findViewById(R.id.LeaderboardHardTextView);
        TextView expertTextView = (TextView)findViewById(R.id.LeaderboardExpertTextView);
        TextView masterTextView = (TextView)findViewById(R.id.LeaderboardMasterTextView);
        TextView onlineTextView = (TextView)findViewById(R.id.LeaderboardOnlineTextView);

        easyTextView.setBackgroundResource(0);
        mediumTextView.setBackgroundResource(0);
        hardTextView.setBackgroundResource(0);
        expertTextView.setBackgroundResource(0);
        masterTextView.setBackgroundResource(0);
        onlineTextView.setBackgroundResource(0);

        SetOnlineHeadersVisibility(true);
        
		currentSelectedLevel = null;
		onlineTextView.setBackgroundResource(R.drawable.leaderboard_difficulty_border);
	}
	
	/**
	 * Exactly one header table is visible: true shows the online-wins header and hides the
	 * per-level one; false does the reverse.
	 */
	private void SetOnlineHeadersVisibility(boolean isVisible)
	{
		findViewById(R.id.scoresHeaderTable).setVisibility(isVisible ? View.GONE : View.VISIBLE);
		findViewById(R.id.onlineWinsHeaderTable).setVisibility(!isVisible ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Removes rows from the last index down so the remaining indices stay valid during removal.
	 */
	private void ClearGrid()
	{
    	TableLayout table = (TableLayout)findViewById(R.id.scoresTable);
    	int tableRowsCount = table.getChildCount();
    	for(int i=tableRowsCount-1;i>=0;i--)
    		table.removeViewAt(i);
	}
	
	private TextView GetBlankTextView(int width)
	{
		float scale = getResources().getDisplayMetrics().density;
		// Converts dp to pixels and rounds to nearest: 45 dp at density 2.0 gives 90.5, truncated
		// to 90 px.
		int widthPx = (int) (width * scale + 0.5f);
		TextView textView = new TextView(this);
		textView.setTextSize(11.0f);
		textView.setLayoutParams(new TableRow.LayoutParams(widthPx, TableRow.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextColor(Color.BLACK);
		
		return textView;
	}
	
	/**
	 * Posts the text change to the status view's message queue, so this can be called from
	 * doInBackground or the submit runnable as well as the UI thread.
	 */
	private void SetStatus(final String msg)
	{
		final TextView statusTextView =(TextView)findViewById(R.id.leaderboardStatusMessage);
		statusTextView.post(new Runnable() {
			 
			   @Override
			   public void run() {
			    statusTextView.setText(msg);
			   }
			});
	}

	
	/**
	 * Orders per-level scores ascending by packed points: fewer moves first, then fewer tenths of
	 * a second. Equal points fall back to the second ";"-separated field of the data parsed as a
	 * double, ascending. If that field is missing or not a number, the newer date comes first.
	 */
	public class ScoreComparer implements Comparator<Score>
	{
	    @Override
	    public int compare(Score score1, Score score2) 
	    {
	    	int compareResult = Integer.valueOf(score1.getPoints()).compareTo(score2.getPoints());
		
	    	if(compareResult==0)
	    	{
	    		String[] dataSplitted1 = score1.getData().split(";");
	    		String[] dataSplitted2 = score2.getData().split(";");
	    		try
	    		{
	    			Double double1 = Double.parseDouble(dataSplitted1[1]);
	    			Double double2 = Double.parseDouble(dataSplitted2[1]);
	    			compareResult = double1.compareTo(double2);
	    			if(compareResult!=0)
	    				return compareResult;
	    		}
	    		catch(Exception ex)
	    		{
	    			
	    		}
	    		
	    		compareResult = score1.getDated().compareTo(score2.getDated())*-1;
	    	}
	    	
	        return compareResult;
	    }
	}

	/**
	 * Orders online scores by points descending; on equal points the newer date comes first.
	 */
	public class OnlineScoreComparer implements Comparator<Score>
	{
	    @Override
	    public int compare(Score score1, Score score2) 
	    {
	    	int compareResult = Integer.valueOf(score1.getPoints()).compareTo(score2.getPoints())*-1;
		
	    	if(compareResult==0)
	    	{
	    		compareResult = score1.getDated().compareTo(score2.getDated())*-1;
	    	}
	    	
	        return compareResult;
	    }
	}
	
	/**
	 * Packs moves and seconds into one int: moves*100000 + wholeSeconds*10 + tenths. Seconds are
	 * capped at 9999.9, so the time part is at most 99999 and never carries into the moves digits.
	 */
	public class ScoreConverter
	{	
		public int EncodeScore(int moves, double duration)
		{
			// Relies on the value having one decimal digit, as SubmitScore ensures. For example
			// 83.5 becomes "83.5", giving whole part 83 and fraction 5; 83.0 becomes "83.0",
			// giving fraction 0.
			String doubleStr = String.valueOf(duration > 9999.9 ? 9999.9 : duration);
			
			int wholePart = Integer.parseInt(doubleStr.substring(0, doubleStr.indexOf(".")));
			int fractionPart = Integer.parseInt(doubleStr.substring(doubleStr.length()-1));
		
			int result = moves*100000;
			result += wholePart*10;
			result += fractionPart;
			
			return result;
		}
		
		/**
		 * Reverses EncodeScore. For 1200835: the fraction is 5, the whole part is
		 * (1200835/10)%10000 = 83, so the duration is 83.5 and the moves are 1200835/100000 = 12.
		 * Returns {Integer moves, Double seconds}.
		 */
		public Object[] DecodeScore(int combinedScore)
		{
			int fractionPart = combinedScore%10;
			int wholePart = (combinedScore/10)%10000;
			
			double duration = (double)wholePart + fractionPart/10.0d;
			int points = combinedScore/100000;
			
			return new Object[] { points, duration };
		}
	}
	
	/**
	 * Fetches one level's top scores plus the current user's best score and rank in the
	 * background, then rebuilds the table on the UI thread. The two user responses are handed
	 * between the phases through fields.
	 */
	public class DrawScoresAsyncTask extends AsyncTask<Void, Void, Response<LeaderboardScores>>
	{
		private TicTacToeComp.Level m_level;
		private Context m_context;
		/**
		 * Both stay null unless the leaderboard fetch succeeded, and onPostExecute reads them only
		 * after checking that success.
		 */
		private Response<Score> m_userScoreResponse;
		private Response<Integer> m_userRank;
		
		public DrawScoresAsyncTask(Context context, TicTacToeComp.Level level) {		       
			m_level = level;
			m_context = context;
		}
		
		
	    @Override
	    protected Response<LeaderboardScores> doInBackground(Void... params) {
	    	
	    	//start: call to leaderboard server to get the list of winners
			SetStatus(getResources().getString(R.string.LoadingLabel));
			Response<LeaderboardScores> scoresResponse = null;
			
			if(CommonUtils.isNetworkAvailable(m_context)==false)
			{
				SetStatus(getResources().getString(R.string.ErrorNoInternet));				
			}
			else
			{
				// Blocking network calls on the AsyncTask worker thread; the user lookups are
				// keyed by the saved user name and ANDROID_ID.
				scoresResponse = m_leaderboardManager.GetLeaderboard(m_level, MaxScores);
				
				String android_id = Settings.Secure.getString(getContentResolver(),
				                        Settings.Secure.ANDROID_ID);
				String userName = AppSettings.getUserName((Activity) m_context);
				if (scoresResponse.wasSuccessful())
				{
					m_userScoreResponse = m_leaderboardManager.GetUserHighscore(m_level, userName, android_id);
					m_userRank = m_leaderboardManager.GetUserRank(m_level, userName, android_id);
				}
			}
			
			return scoresResponse;
	    }

	    @Override
	    protected void onPostExecute(Response<LeaderboardScores> scoresResponse) {
	    	// A null response (no network) or an unsuccessful one ends in the no-internet message.
	    	if(scoresResponse != null && scoresResponse.wasSuccessful() && scoresResponse.getData() != null)
			{
	    		// Clears again so that rows from another task that finished after the tap's
	    		// ClearGrid are not mixed into this table.
	    		ClearGrid();
	    		
				ScoreConverter scoreConverter = new ScoreConverter();
				TableLayout table = (TableLayout)findViewById(R.id.scoresTable);
				Object[] decodedScore;
				
				//sort by moves count (and date of achieving), in ascending order
				Collections.sort(scoresResponse.getData().getScores(), new ScoreComparer());
				
				// The user's best and rank were fetched in doInBackground.
				Response<Score> userScoreResponse = m_userScoreResponse;
				Score userHighScore = userScoreResponse.wasSuccessful() ?userScoreResponse.getData() : null;
				
				Response<Integer> userRank = m_userRank;
				boolean userFoundOnTop50 = false;
				
				// Runs size+1 times. Indices 0 to 49 draw top scores, index 50 is the slot for the
				// user's own row, and other indices are skipped. With 30 scores the loop stops at
				// i=30, so the user row appears only when at least 50 scores came back.
				for(int i=0; i<scoresResponse.getData().getScores().size()+1; i++)
				{
					Score score; 
					int currentIndex = i+1;
					TableRow tr = new TableRow(m_context);

					// A rank of 0 counts as no rank, so no extra row is added for it.
					if(i==50 && userFoundOnTop50==false && userHighScore != null && userRank.wasSuccessful() && userScoreResponse.getData() != null && userRank.getData() != 0)
					{
						//line to display the user
						score = userScoreResponse.getData();
						currentIndex = userRank.getData();
						// The user's own row is inserted at the top of the table and numbered with
						// the server rank instead of i+1.
						table.addView(tr, 0);
					}
					else if(i>=50 ||  i>= scoresResponse.getData().getScores().size())
						continue;
					else
					{
						//typical case - display the top scores
						score = scoresResponse.getData().getScores().get(i);
						table.addView(tr);
					}
					
					try
					{
						// If decoding fails, the row stays in the table but the filling of its
						// cells is skipped.
						decodedScore = scoreConverter.DecodeScore(score.getPoints());
						if(decodedScore == null || decodedScore.length!=2)
							continue;
					}
					catch (Exception e)
					{
						continue;
					}
				    
					TextView indexTextBlock = GetBlankTextView(INDEX_COLUMN_WIDTH_DP);
					
					indexTextBlock.setText(currentIndex + ".");
					tr.addView(indexTextBlock);
					
					TextView user = GetBlankTextView(NAME_COLUMN_WIDTH_DP);
					user.setText(score.getUsername());
					tr.addView(user);
					
				    TextView moves = GetBlankTextView(MOVES_COLUMN_WIDTH_DP);
				    moves.setText(String.valueOf(decodedScore[0]));
				    tr.addView(moves);
				    			    
				    TextView duration = GetBlankTextView(TIME_COLUMN_WIDTH_DP);
				    duration.setText(String.valueOf(decodedScore[1]));
				    tr.addView(duration);
				    
				    TextView date = GetBlankTextView(DATE_COLUMN_WIDTH_DP);
				    // Dates are shown as day/month/two-digit year.
				    String dateStr = String.valueOf(DateFormat.format("dd/MM/yy", score.getDated()));	  
				    date.setText(dateStr);
				    tr.addView(date);
				    
				    //if this is the user highscore, display in red
				    if(userHighScore != null && userHighScore.getPoints() == score.getPoints() && userHighScore.getUsername().equals(score.getUsername()))
				    {
				    	userFoundOnTop50 = true;
				    	indexTextBlock.setTextColor(Color.RED);
				    	user.setTextColor(Color.RED);
				    	moves.setTextColor(Color.RED);
				    	duration.setTextColor(Color.RED);
				    	date.setTextColor(Color.RED);
				    }
				}
						
				SetStatus("");
			}
			else
				SetStatus(getResources().getString(R.string.ErrorNoInternet));
	    }
	}

	/**
	 * Same fetch-then-draw flow as DrawScoresAsyncTask, but against the online endpoints, with no
	 * level. Rows show the raw points and have no time column.
	 */
	public class DrawOnlineScoresAsyncTask extends AsyncTask<Void, Void, Response<LeaderboardScores>>
	{
		private Context m_context;
		private Response<Score> m_userScoreResponse;
		private Response<Integer> m_userRank;
		
		public DrawOnlineScoresAsyncTask(Context context) {		       
			m_context = context;
		}
		
		
	    @Override
	    protected Response<LeaderboardScores> doInBackground(Void... params) {
	    	
	    	//start: call to leaderboard server to get the list of winners
			SetStatus(getResources().getString(R.string.LoadingLabel));
			Response<LeaderboardScores> scoresResponse = null;
			
			if(CommonUtils.isNetworkAvailable(m_context)==false)
			{
				SetStatus(getResources().getString(R.string.ErrorNoInternet));				
			}
			else
			{
				// Blocking network call for the online table, made on the worker thread.
				scoresResponse = m_leaderboardManager.GetOnlineLeaderboard(MaxScores);
				
				String android_id = Settings.Secure.getString(getContentResolver(),
				                        Settings.Secure.ANDROID_ID);
				String userName = AppSettings.getUserName((Activity) m_context);
				// The user's online best and rank are looked up only after the list succeeds,
				// which keeps them non-null when onPostExecute reads them.
				if (scoresResponse.wasSuccessful())
				{
					m_userScoreResponse = m_leaderboardManager.GetUserOnlineHighscore(userName, android_id);
					m_userRank = m_leaderboardManager.GetUserOnlineRank(userName, android_id);
				}
			}

			return scoresResponse;
	    }

	    @Override
	    protected void onPostExecute(Response<LeaderboardScores> scoresResponse) {
	    	if(scoresResponse != null && scoresResponse.wasSuccessful() && scoresResponse.getData() != null)
			{
	    		ClearGrid();
	    		
				TableLayout table = (TableLayout)findViewById(R.id.scoresTable);
				
				//sort by points (and date of achieving), in descending order
				Collections.sort(scoresResponse.getData().getScores(), new OnlineScoreComparer());
				
				Response<Score> userScoreResponse = m_userScoreResponse;
				Score userHighScore = userScoreResponse.wasSuccessful() ?userScoreResponse.getData() : null;
				
				Response<Integer> userRank = m_userRank;
				boolean userFoundOnTop50 = false;

				for(int i=0; i<scoresResponse.getData().getScores().size()+1; i++)
				{
					Score score; 
					int currentIndex = i+1;
					TableRow tr = new TableRow(m_context);
					
					// The same slot-50 rule as the per-level table: the user row is added only
					// when at least 50 scores came back and the user was not highlighted among
					// them.
					if(i==50 && userFoundOnTop50==false && userHighScore != null && userRank.wasSuccessful() && userScoreResponse.getData() != null && userRank.getData() != 0)
					{
						//line to display the user
						score = userScoreResponse.getData();
						currentIndex = userRank.getData();
						table.addView(tr, 0);
					}
					else if(i>=50 || i>= scoresResponse.getData().getScores().size())
						continue;
					else
					{
						//typical case - display the top scores
						score = scoresResponse.getData().getScores().get(i);
						table.addView(tr);
					}

					TextView indexTextBlock = GetBlankTextView(INDEX_COLUMN_WIDTH_DP);					
					indexTextBlock.setText(currentIndex + ".");
					
					tr.addView(indexTextBlock);
					
					TextView user = GetBlankTextView(NAME_COLUMN_WIDTH_DP);
					user.setText(score.getUsername());
					tr.addView(user);
					
				    TextView moves = GetBlankTextView(MOVES_COLUMN_WIDTH_DP);
				    
				    // Online points are shown as-is; they are not packed, so ScoreConverter is not
				    // used here.
				    moves.setText(String.valueOf(score.getPoints()));
				    tr.addView(moves);
				    
				    TextView date = GetBlankTextView(DATE_COLUMN_WIDTH_DP);
				    String dateStr = String.valueOf(DateFormat.format("dd/MM/yy", score.getDated()));	  
				    date.setText(dateStr);
				    tr.addView(date);

				    //if this is the user highscore, display in red
				    if(userHighScore != null && userHighScore.getPoints() == score.getPoints()  && userHighScore.getUsername().equals(score.getUsername()))
				    {
				    	userFoundOnTop50 = true;
				    	indexTextBlock.setTextColor(Color.RED);
				    	user.setTextColor(Color.RED);
				    	moves.setTextColor(Color.RED);
				    	date.setTextColor(Color.RED);
				    }
				}
						
				SetStatus("");
			}
			else
				SetStatus(getResources().getString(R.string.ErrorNoInternet));
	    }
	}
	

}
