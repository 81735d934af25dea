/*
 * Sends scores to a leaderboard service and reads boards, ranks and a user's best back, over
 * HttpURLConnection with JSON bodies. Each public call builds a path from the board name and sort
 * order and hands it to send. send runs one request and turns a 200 answer into a value through a
 * converter; any other status becomes a failed Response carrying that status, and a thrown
 * exception becomes one carrying 0 and the exception text. The converters are static and shared,
 * and the list converter reuses the score converter for each entry. Calls block the caller's
 * thread; only saveScoreAsync moves the work to a new thread.
 */
package com.jalvenex;

import com.jalvenex.android.ResponseCallback;
import com.jalvenex.models.Highs;
import com.jalvenex.models.LeaderboardScores;
import com.jalvenex.models.Ranks;
import com.jalvenex.models.SavedScore;
import com.jalvenex.models.Score;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Talks HTTP and JSON to the leaderboard service at baseUrl. A board is kept in one order:
 * ascending when fewer points are better. Any failure (no server, a bad status, a malformed answer)
 * gives a Response whose wasSuccessful() is false.
 */
public class LeaderboardClient {
    /**
     * Used for both the connect timeout and the read timeout, so a slow server can hold a call for
     * about 5 s at each stage.
     */
    private static final int TimeoutMs = 5000;

    /**
     * Joined to paths that already begin with "/", with nothing trimmed.
     */
    private final String baseUrl;

    public LeaderboardClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * A null data or null dated is sent as "" or the current time in milliseconds. An exception
     * while building the body, such as a null score, is caught here and becomes a failure with
     * status 0, the same shape send uses.
     */
    public Response<SavedScore> saveScore(String board, boolean ascending, String userId, Score score) {
        try {
            JSONObject body = new JSONObject();
            body.put("userId", userId);
            body.put("username", score.getUsername());
            body.put("points", score.getPoints());
            body.put("data", score.getData() == null ? "" : score.getData());
            body.put("dated", score.getDated() == null ? System.currentTimeMillis() : score.getDated().getTime());
            return send("POST", scoresPath(board, ascending), body.toString(), savedScoreConverter);
        } catch (Exception e) {
            return ServiceResponse.failure(new ErrorMessage(0, e.toString()));
        }
    }

    /**
     * The callback runs on the new thread, not on the caller's thread, so a callback that touches
     * views must move back to the UI thread itself.
     */
    public void saveScoreAsync(final String board, final boolean ascending, final String userId, final Score score,
            final ResponseCallback<SavedScore> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(saveScore(board, ascending, userId, score));
            }
        }).start();
    }

    public Response<LeaderboardScores> getScores(String board, boolean ascending, int count) {
        // The count goes after "&" because scoresPath already opens the query; for board "Easy",
        // ascending and count 10 the path is "/leaderboards/Easy/scores?order=asc&count=10".
        return send("GET", scoresPath(board, ascending) + "&count=" + count, null, new RawResponseConverter<LeaderboardScores>() {
            @Override
            public LeaderboardScores convert(String rawValue) throws Exception {
                return scoresConverter.convert(new JSONArray(rawValue));
            }
        });
    }

    public Response<Score> getUserBest(String board, boolean ascending, String userId) {
        return send("GET", userPath(board, userId, "best", ascending), null, new RawResponseConverter<Score>() {
            @Override
            public Score convert(String rawValue) throws Exception {
                return scoreConverter.convert(new JSONObject(rawValue));
            }
        });
    }

    /**
     * The place of the user's best score; 0 when the user has none.
     */
    public Response<Integer> getUserRank(String board, boolean ascending, String userId) {
        // The answer is a bare number in plain text; trim drops a trailing newline, and text that
        // is not a number throws inside send, which turns it into a failure with status 0.
        return send("GET", userPath(board, userId, "rank", ascending), null, new RawResponseConverter<Integer>() {
            @Override
            public Integer convert(String rawValue) throws Exception {
                return Integer.valueOf(rawValue.trim());
            }
        });
    }

    /**
     * username, points and dated are required, and getString, getInt and getLong throw when one is
     * missing, which fails the whole response; data is optional and defaults to "".
     */
    private static final ResponseConverter<Score> scoreConverter = new ResponseConverter<Score>() {
        @Override
        public Score convert(JSONObject model) throws Exception {
            Score score = new Score();
            score.setUsername(model.getString("username"));
            score.setPoints(model.getInt("points"));
            score.setData(model.optString("data", ""));
            score.setDated(new Date(model.getLong("dated")));
            return score;
        }
    };

    /**
     * Keeps the array's order, and one bad entry fails the whole list.
     */
    private static final ArrayResponseConverter<LeaderboardScores> scoresConverter = new ArrayResponseConverter<LeaderboardScores>() {
        @Override
        public LeaderboardScores convert(JSONArray model) throws Exception {
            LeaderboardScores scores = new LeaderboardScores();
            for (int i = 0; i < model.length(); i++) {
                scores.getScores().add(scoreConverter.convert(model.getJSONObject(i)));
            }
            return scores;
        }
    };

    /**
     * Expects "ranks" to hold three ints and "highs" three booleans, each under daily, weekly and
     * overall.
     */
    private static final RawResponseConverter<SavedScore> savedScoreConverter = new RawResponseConverter<SavedScore>() {
        @Override
        public SavedScore convert(String rawValue) throws Exception {
            JSONObject model = new JSONObject(rawValue);
            JSONObject ranks = model.getJSONObject("ranks");
            JSONObject highs = model.getJSONObject("highs");
            SavedScore savedScore = new SavedScore();
            savedScore.Ranks = new Ranks();
            savedScore.Ranks.Daily = ranks.getInt("daily");
            savedScore.Ranks.Weekly = ranks.getInt("weekly");
            savedScore.Ranks.Overall = ranks.getInt("overall");
            savedScore.Highs = new Highs();
            savedScore.Highs.Daily = highs.getBoolean("daily");
            savedScore.Highs.Weekly = highs.getBoolean("weekly");
            savedScore.Highs.Overall = highs.getBoolean("overall");
            return savedScore;
        }
    };

    private String scoresPath(String board, boolean ascending) {
        // For board "OnlineWins" sorted descending this gives
        // "/leaderboards/OnlineWins/scores?order=desc".
        return "/leaderboards/" + encode(board) + "/scores?order=" + (ascending ? "asc" : "desc");
    }

    private String userPath(String board, String userId, String what, boolean ascending) {
        return "/leaderboards/" + encode(board) + "/users/" + encode(userId) + "/" + what + "?order="
                + (ascending ? "asc" : "desc");
    }

    /**
     * Null becomes "", which leaves an empty path segment. URLEncoder uses form encoding, so
     * "Online Wins" becomes "Online+Wins". The catch only wraps the checked encoding exception.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private <T> Response<T> send(String method, String path, String body, RawResponseConverter<T> converter) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TimeoutMs);
            connection.setReadTimeout(TimeoutMs);
            // Only calls with a body set doOutput, so GET requests send no body.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // getInputStream throws for a status of 400 or more, so the body of an error status is
            // read from the error stream, which may be null; null is treated as an empty text.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            // Only 200 counts as success; a 201 or 204 also ends up as a failure carrying that
            // status and the body text.
            if (status != HttpURLConnection.HTTP_OK) {
                return ServiceResponse.failure(new ErrorMessage(status, text));
            }
            return ServiceResponse.success(converter.convert(text));
        } catch (Exception e) {
            return ServiceResponse.failure(new ErrorMessage(0, e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads 4096-byte chunks until read returns -1, closes the stream, then decodes the whole
     * buffer as UTF-8, so a multi-byte character split across chunks still decodes whole.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
