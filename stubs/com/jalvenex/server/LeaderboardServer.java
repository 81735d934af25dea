// Stand-in for the leaderboard service that the com.jalvenex client talks to: a small working
// replacement, an HTTP server on the loopback address that holds every table in memory.
//   POST /leaderboards/{board}/scores?order=asc|desc      save {userId, username, points, data, dated};
//                                                        answers its ranks and highs per scope
//   GET  /leaderboards/{board}/scores?order=..&count=N    the top N, each user's best once
//   GET  /leaderboards/{board}/users/{userId}/best?order=  the user's best score (404 if none)
//   GET  /leaderboards/{board}/users/{userId}/rank?order=  the place of the user's best (0 if none)
// "asc" means fewer points are better.
package com.jalvenex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardServer {
    private static class Entry {
        String userId;
        String username;
        int points;
        String data;
        long dated;

        JSONObject toJson() throws Exception {
            return new JSONObject().put("username", username).put("points", points).put("data", data).put("dated", dated);
        }
    }

    private final HttpServer server;
    private final Map<String, List<Entry>> boards = new HashMap<String, List<Entry>>();

    private LeaderboardServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/leaderboards/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                Handle(exchange);
            }
        });
        server.start();
    }

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static LeaderboardServer start(int port) throws Exception {
        return new LeaderboardServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void Handle(HttpExchange exchange) {
        int status = 200;
        String answer;
        try {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            Map<String, String> query = Query(exchange.getRequestURI().getRawQuery());
            final boolean ascending = !"desc".equals(query.get("order"));
            String board = URLDecoder.decode(parts[2], "UTF-8");
            synchronized (boards) {
                List<Entry> entries = boards.get(board);
                if (entries == null) {
                    entries = new ArrayList<Entry>();
                    boards.put(board, entries);
                }
                if (parts.length == 4 && parts[3].equals("scores") && exchange.getRequestMethod().equals("POST")) {
                    answer = Save(entries, new JSONObject(Read(exchange.getRequestBody())), ascending).toString();
                } else if (parts.length == 4 && parts[3].equals("scores")) {
                    List<Entry> best = BestPerUser(entries, 0, ascending);
                    JSONArray list = new JSONArray();
                    int count = Integer.parseInt(query.get("count"));
                    for (int i = 0; i < best.size() && i < count; i++) {
                        list.put(best.get(i).toJson());
                    }
                    answer = list.toString();
                } else if (parts.length == 6 && parts[3].equals("users")) {
                    String userId = URLDecoder.decode(parts[4], "UTF-8");
                    List<Entry> best = BestPerUser(entries, 0, ascending);
                    int place = 0;
                    for (int i = 0; i < best.size() && place == 0; i++) {
                        if (best.get(i).userId.equals(userId)) {
                            place = 1 + BetterThan(best, best.get(i), ascending);
                        }
                    }
                    if (parts[5].equals("rank")) {
                        answer = String.valueOf(place);
                    } else if (place == 0) {
                        status = 404;
                        answer = "no score";
                    } else {
                        answer = UserBest(best, userId).toJson().toString();
                    }
                } else {
                    status = 404;
                    answer = "unknown request";
                }
            }
        } catch (Exception e) {
            status = 400;
            answer = e.toString();
        }
        try {
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject Save(List<Entry> entries, JSONObject body, boolean ascending) throws Exception {
        Entry entry = new Entry();
        entry.userId = body.getString("userId");
        entry.username = body.getString("username");
        entry.points = body.getInt("points");
        entry.data = body.optString("data", "");
        entry.dated = body.getLong("dated");

        JSONObject ranks = new JSONObject();
        JSONObject highs = new JSONObject();
        String[] scopes = { "daily", "weekly", "overall" };
        for (int scope = 0; scope < scopes.length; scope++) {
            long since = Since(scope);
            boolean isHigh = true;
            for (Entry other : entries) {
                if (other.userId.equals(entry.userId) && other.dated >= since && !Better(entry, other, ascending)) {
                    isHigh = false;
                }
            }
            List<Entry> others = new ArrayList<Entry>();
            for (Entry best : BestPerUser(entries, since, ascending)) {
                if (!best.userId.equals(entry.userId)) {
                    others.add(best);
                }
            }
            ranks.put(scopes[scope], 1 + BetterThan(others, entry, ascending));
            highs.put(scopes[scope], isHigh);
        }
        entries.add(entry);
        return new JSONObject().put("ranks", ranks).put("highs", highs);
    }

    /** The start of the scope: today, this week, or all time. */
    private static long Since(int scope) {
        if (scope == 2) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (scope == 1) {
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        }
        return calendar.getTimeInMillis();
    }

    private static boolean Better(Entry a, Entry b, boolean ascending) {
        return ascending ? a.points < b.points : a.points > b.points;
    }

    private static int BetterThan(List<Entry> list, Entry entry, boolean ascending) {
        int count = 0;
        for (Entry other : list) {
            if (Better(other, entry, ascending)) {
                count++;
            }
        }
        return count;
    }

    private static Entry UserBest(List<Entry> list, String userId) {
        for (Entry entry : list) {
            if (entry.userId.equals(userId)) {
                return entry;
            }
        }
        return null;
    }

    /** Each user's best score since the given time, best first; the earlier of equal scores. */
    private static List<Entry> BestPerUser(List<Entry> entries, long since, final boolean ascending) {
        Map<String, Entry> best = new LinkedHashMap<String, Entry>();
        for (Entry entry : entries) {
            Entry current = best.get(entry.userId);
            if (entry.dated >= since && (current == null || Better(entry, current, ascending))) {
                best.put(entry.userId, entry);
            }
        }
        List<Entry> list = new ArrayList<Entry>(best.values());
        Collections.sort(list, new Comparator<Entry>() {
            public int compare(Entry a, Entry b) {
                int byPoints = ascending ? Integer.compare(a.points, b.points) : Integer.compare(b.points, a.points);
                return byPoints != 0 ? byPoints : Long.compare(a.dated, b.dated);
            }
        });
        return list;
    }

    private static Map<String, String> Query(String rawQuery) throws Exception {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String Read(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
