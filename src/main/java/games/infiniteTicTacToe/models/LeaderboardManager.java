package games.infiniteTicTacToe.models;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.jalvenex.LeaderboardClient;
import com.jalvenex.Response;
import com.jalvenex.android.ResponseCallback;
import com.jalvenex.models.LeaderboardScores;
import com.jalvenex.models.SavedScore;
import com.jalvenex.models.Score;

import java.util.Date;

/**
 * The game's leaderboards: one table per computer level, where fewer points are better, and one of
 * online wins, where more are better. Scores are kept under the device id.
 */
public class LeaderboardManager {
	/**
	 * The leaderboard service's address; the system property leaderboard.url sets it.
	 */
	public static String DefaultServerUrl = "http://127.0.0.1:8089";

	private static String OnlineWinsBoard = "OnlineWins";

	private LeaderboardClient client = new LeaderboardClient(System.getProperty("leaderboard.url", DefaultServerUrl));

	/**
	 * Each move as two base-36 digits, row then column.
	 */
	public static String ConvertMovesToShortStr(TicTacToeComp game) {
		StringBuilder moves = new StringBuilder();
		for (BoardCell cell : game.GetMovesHistory()) {
			moves.append(Character.forDigit(cell.x, 36)).append(Character.forDigit(cell.y, 36));
		}
		return moves.toString();
	}

	public Response<SavedScore> saveScore(TicTacToeComp.Level level, Score score, String userId) {
		return client.saveScore(level.name(), true, userId, score);
	}

	public Response<LeaderboardScores> GetLeaderboard(TicTacToeComp.Level level, int maxScores) {
		return client.getScores(level.name(), true, maxScores);
	}

	public Response<Score> GetUserHighscore(TicTacToeComp.Level level, String userName, String userId) {
		return client.getUserBest(level.name(), true, userId);
	}

	public Response<Integer> GetUserRank(TicTacToeComp.Level level, String userName, String userId) {
		return client.getUserRank(level.name(), true, userId);
	}

	public Response<LeaderboardScores> GetOnlineLeaderboard(int maxScores) {
		return client.getScores(OnlineWinsBoard, false, maxScores);
	}

	public Response<Score> GetUserOnlineHighscore(String userName, String userId) {
		return client.getUserBest(OnlineWinsBoard, false, userId);
	}

	public Response<Integer> GetUserOnlineRank(String userName, String userId) {
		return client.getUserRank(OnlineWinsBoard, false, userId);
	}

	/**
	 * Sends the user's total of online wins in the background; a device without an id sends
	 * nothing.
	 */
	public void saveOnlineWinsScore(Activity context, String userName, int numberOfWins) {
		String userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (userId == null) {
			return;
		}

		Score score = new Score();
		score.setUsername(userName);
		score.setPoints(numberOfWins);
		score.setData("");
		score.setDated(new Date());

		client.saveScoreAsync(OnlineWinsBoard, false, userId, score, new ResponseCallback<SavedScore>() {
			@Override
			public void onComplete(Response<SavedScore> response) {
				if (!response.wasSuccessful()) {
					Log.w("LeaderboardManager", "Online wins not saved: " + response.getError().getMessage());
				}
			}
		});
	}
}
