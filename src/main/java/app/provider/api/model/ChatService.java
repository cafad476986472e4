/*
 * Keeps chat providers in a SQLite table and sends chat-completion requests to them. The provider
 * methods turn rows into Provider objects through query and back through toValues, and both rely
 * on one column layout. send runs request on a new thread. request posts the model and the
 * messages as JSON, then turns the first choice's message content, or any error, into a TestResult
 * for the callback. The connection field holds the request in flight, so stop can disconnect it
 * from another thread.
 */
package app.provider.api.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.AppServices;

/**
 * The chat providers, kept in the app database, and the client that sends an OpenAI-style
 * request (POST {baseUrl}/chat/completions) to one of them.
 */
public class ChatService {

    /**
     * query reads each column by its index here, so rowid is 0 and updated_at is 7; reordering
     * this array breaks query.
     */
    private static final String[] COLUMNS =
            {"rowid", "id", "name", "base_url", "api_key", "models", "created_at", "updated_at"};

    private final SQLiteDatabase db;
    /**
     * volatile because request sets it on the sending thread while stop reads and clears it on
     * another; null while nothing is in flight.
     */
    private volatile HttpURLConnection connection;

    public ChatService(Context context) {
        db = AppServices.database(context);
        // Runs on every construction; IF NOT EXISTS makes it a no-op once the table exists, so
        // stored rows are kept.
        db.execSQL("CREATE TABLE IF NOT EXISTS providers (id TEXT PRIMARY KEY, name TEXT,"
                + " base_url TEXT, api_key TEXT, models TEXT, created_at INTEGER, updated_at INTEGER)");
    }

    public Provider findProvider(String id) {
        List<Provider> found = query("id = ?", new String[]{id});
        // id is the primary key, so at most one row matches.
        return found.isEmpty() ? null : found.get(0);
    }

    /** All providers, in the order they were added. */
    public List<Provider> getProviders() {
        return query(null, null);
    }

    public boolean addProvider(Provider provider) {
        // insert returns -1 on failure, which includes an id already in the table.
        return db.insert("providers", null, toValues(provider)) != -1;
    }

    /** Replaces the provider stored under id; the new values keep that id. */
    public boolean updateProvider(String id, Provider provider) {
        // Changes the caller's object so that the id column toValues writes equals the key;
        // otherwise the row could be moved to the object's old id.
        provider.setId(id);
        // False when no row has that id; nothing is inserted in that case.
        return db.update("providers", toValues(provider), "id = ?", new String[]{id}) > 0;
    }

    /**
     * Sends the messages to the provider's model on a background thread and hands the answer, or
     * the error, to the callback.
     */
    public void send(List<ModelInfo> messages, Provider provider, String model, TestCallback callback) {
        // Each call starts its own thread, and the callback runs there, not on the main thread.
        new Thread(() -> callback.onResult(request(messages, provider, model))).start();
    }

    /** Aborts the request in flight, if any. */
    public void stop() {
        // The field is read once and cleared before disconnecting, so request's finally block
        // leaves the field alone; the disconnect makes the blocked call throw, which becomes a
        // failure result.
        HttpURLConnection current = connection;
        connection = null;
        if (current != null) {
            current.disconnect();
        }
    }

    private TestResult request(List<ModelInfo> messages, Provider provider, String model) {
        HttpURLConnection http = null;
        try {
            JSONArray list = new JSONArray();
            for (ModelInfo message : messages) {
                list.put(new JSONObject().put("role", message.getRole()).put("content", message.getContent()));
            }
            byte[] body = new JSONObject().put("model", model).put("messages", list).toString()
                    .getBytes(StandardCharsets.UTF_8);
            http = (HttpURLConnection) new URL(provider.getBaseUrl() + "/chat/completions").openConnection();
            // Published before any network call so that stop can abort the connect, write or read.
            connection = http;
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setConnectTimeout(15000);
            http.setReadTimeout(60000);
            http.setRequestProperty("Content-Type", "application/json");
            http.setRequestProperty("Authorization", "Bearer " + provider.getApiKey());
            try (OutputStream out = http.getOutputStream()) {
                out.write(body);
            }
            int code = http.getResponseCode();
            // Bodies of codes 400 and above come from the error stream; a null stream reads as "".
            String text = read(code < 400 ? http.getInputStream() : http.getErrorStream());
            if (code != HttpURLConnection.HTTP_OK) {
                // Any code other than 200, another 2xx included, fails, e.g. "HTTP 401 " followed
                // by the body.
                return TestResult.failure("HTTP " + code + " " + text);
            }
            // Takes choices[0].message.content; a missing key or empty choices throws
            // JSONException, caught below.
            return TestResult.success(new JSONObject(text).getJSONArray("choices")
                    .getJSONObject(0).getJSONObject("message").getString("content"));
        } catch (Exception e) {
            return TestResult.failure(String.valueOf(e.getMessage()));
        } finally {
            if (http != null) {
                http.disconnect();
            }
            // Cleared only while it still points at this connection, so a request started in the
            // meantime keeps its own.
            if (connection == http) {
                connection = null;
            }
        }
    }

    /**
     * Reads to the end in 8 KB chunks and decodes the whole buffer once, so a UTF-8 character
     * split across chunks still decodes; the stream is closed either way.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private List<Provider> query(String selection, String[] args) {
        List<Provider> providers = new ArrayList<>();
        try (Cursor c = db.query("providers", COLUMNS, selection, args, null, null, "rowid")) {
            while (c.moveToNext()) {
                Provider p = new Provider();
                p.setInternalId(c.getLong(0));
                p.setId(c.getString(1));
                p.setName(c.getString(2));
                p.setBaseUrl(c.getString(3));
                p.setApiKey(c.getString(4));
                String models = c.getString(5);
                // Models are stored newline-joined; "" maps to an empty list, where split would
                // give [""]. "a\nb" gives [a, b].
                p.setModels(models.isEmpty() ? new ArrayList<>() : Arrays.asList(models.split("\n")));
                p.setCreatedAt(c.getLong(6));
                p.setUpdatedAt(c.getLong(7));
                providers.add(p);
            }
        }
        return providers;
    }

    private static ContentValues toValues(Provider p) {
        ContentValues values = new ContentValues();
        values.put("id", p.getId());
        values.put("name", p.getName());
        values.put("base_url", p.getBaseUrl());
        values.put("api_key", p.getApiKey());
        values.put("models", TextUtils.join("\n", p.getModels()));
        values.put("created_at", p.getCreatedAt());
        values.put("updated_at", p.getUpdatedAt());
        return values;
    }
}
