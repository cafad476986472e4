/*
 * Export writes the settings first, then each selected table in TABLES order, each as one zip
 * entry built fully in memory. Restore reads every entry into a map by name, decrypting ".enc"
 * entries, before it changes anything. The tables are then replaced in one database transaction,
 * the script manager reloads, and the settings are replaced last. Both directions share the app
 * database from AppServices and the preferences given to the constructor.
 */
package app.data.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.bookmarks.store.BookmarkStore;
import app.core.AppServices;
import app.core.data.sites.SiteRepository;
import app.data.history.local.HistoryRepository;
import app.data.prefs.SettingsStore;
import web.intercept.Checker;

/**
 * Writes the data that the flags select into a zip, and restores a zip. Flags: 1 settings, 2
 * bookmarks, 4 history, 8 downloads, 0x10 user scripts, 0x20 saved passwords. Settings go to
 * settings.json; each store's table to "table.json" (its rows; a store without a table yet adds
 * nothing); the saved passwords go to sites.json.enc, encrypted (AES-GCM) with the backup secret.
 */
public class BackupManager {

    /**
     * Settings come from the preferences rather than a table, so their bit is checked on its own
     * and is not in TABLES.
     */
    private static final int SETTINGS = 1;
    /**
     * This flag is also a key in TABLES; it selects the encrypted path on export.
     */
    private static final int PASSWORDS = 0x20;
    /** The stores' tables by flag. */
    private static final Map<Integer, String> TABLES = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps this insertion order, so export writes entries and restore replaces
        // tables in this order.
        TABLES.put(2, "bookmarks");
        TABLES.put(4, "history");
        TABLES.put(8, "download_tasks");
        TABLES.put(0x10, "scripts");
        TABLES.put(PASSWORDS, "sites");
    }

    private final SharedPreferences preferences;
    private final SQLiteDatabase db;

    public BackupManager(Context context, SettingsStore settings, BookmarkStore bookmarks, Checker checker,
                         SharedPreferences preferences, HistoryRepository history, SQLiteDatabase downloads,
                         ShortcutManager shortcuts, SiteRepository passwords) {
        this.preferences = preferences;
        // Every table is read and written through this one app database.
        this.db = AppServices.database(context);
    }

    public boolean exportToFile(File file, int flags, String secret) {
        try (OutputStream out = new FileOutputStream(file)) {
            // When writing fails after the file was opened, the partly written file stays on disk.
            return exportToStream(out, flags, secret);
        } catch (IOException e) {
            return false;
        }
    }

    /** The stream is closed when done. False when it is null or writing fails. */
    public boolean exportToStream(OutputStream out, int flags, String secret) {
        if (out == null) {
            return false;
        }
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Example: flags 0x23 (1 + 2 + 0x20) writes settings.json, bookmarks.json and, when a
            // secret is given, sites.json.enc.
            if ((flags & SETTINGS) != 0) {
                write(zip, "settings.json", settingsJson().toString().getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<Integer, String> table : TABLES.entrySet()) {
                // A flagged table that does not exist in this database is skipped without error.
                if ((flags & table.getKey()) == 0 || !hasTable(table.getValue())) {
                    continue;
                }
                byte[] rows = tableJson(table.getValue()).toString().getBytes(StandardCharsets.UTF_8);
                if (table.getKey() == PASSWORDS) {
                    // With a null secret the passwords are left out of the zip and the export
                    // still succeeds.
                    if (secret != null) {
                        write(zip, table.getValue() + ".json.enc", encrypt(rows, secret));
                    }
                } else {
                    write(zip, table.getValue() + ".json", rows);
                }
            }
            // Flags of 0 also give true, with a zip that has no entries.
            return true;
        } catch (IOException | JSONException | GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * Restores every part of the zip; an encrypted part needs the secret it was made with. False
     * when the stream is null or no zip, a part cannot be read or decrypted, or nothing was restored.
     */
    public boolean restore(InputStream in, String secret) {
        if (in == null) {
            return false;
        }
        // Holding every part first means a failed decryption or an ".enc" entry without a secret
        // ends the restore before any table or setting is touched.
        Map<String, byte[]> parts = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                byte[] data = readAll(zip);
                String name = entry.getName();
                if (name.endsWith(".enc")) {
                    if (secret == null) {
                        return false;
                    }
                    data = decrypt(data, secret);
                    // "sites.json.enc" becomes "sites.json", so the decrypted rows are restored by
                    // the same table loop as plain parts.
                    name = name.substring(0, name.length() - 4);
                }
                parts.put(name, data);
            }
            // Settings are parsed before the transaction starts, so a malformed settings.json
            // returns false with every table unchanged.
            JSONObject settings = parts.containsKey("settings.json")
                    ? new JSONObject(new String(parts.get("settings.json"), StandardCharsets.UTF_8)) : null;
            int restored = 0;
            // If any table fails, the exception skips setTransactionSuccessful, endTransaction
            // rolls back all table changes, and the catch returns false.
            db.beginTransaction();
            try {
                for (String table : TABLES.values()) {
                    byte[] rows = parts.get(table + ".json");
                    // A part whose table does not exist in this database is skipped and not
                    // counted as restored.
                    if (rows != null && hasTable(table)) {
                        restoreTable(table, new JSONArray(new String(rows, StandardCharsets.UTF_8)));
                        restored++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            if (parts.containsKey("scripts.json")) {
                // The reload runs after the transaction has ended, so it sees the restored script
                // rows.
                AppServices.scriptManager().reload();
            }
            if (settings != null) {
                // Settings are written after the tables were committed; if this fails, the
                // restored tables stay and the result is false.
                restoreSettings(settings);
                restored++;
            }
            // A zip whose entries match no known table and no settings part gives 0 and so false.
            return restored > 0;
        } catch (IOException | JSONException | GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    private static void write(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        // The whole array goes into one entry; ZipOutputStream compresses it with the default
        // method.
        zip.write(data);
        zip.closeEntry();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        // On a ZipInputStream, read returns -1 at the end of the current entry, so this collects
        // one entry's bytes only.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private boolean hasTable(String table) {
        // A row in sqlite_master means the table exists; moveToFirst is false when there is none.
        try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
            return c.moveToFirst();
        }
    }

    /** Each setting as {"type": ..., "value": ...}, so that it comes back with its type. */
    private JSONObject settingsJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> setting : preferences.getAll().entrySet()) {
            Object value = setting.getValue();
            // The simple class name is "Boolean", "Integer", "Long", "Float" or "String" for those
            // types; a string set gets its set class name, which restoreSettings handles in its
            // default branch.
            JSONObject item = new JSONObject().put("type", value.getClass().getSimpleName());
            // A Set is turned into a JSONArray explicitly so its members are written as a JSON
            // array.
            item.put("value", value instanceof Set ? new JSONArray((Set<?>) value) : value);
            json.put(setting.getKey(), item);
        }
        return json;
    }

    private void restoreSettings(JSONObject json) throws JSONException {
        // clear() drops every setting that is not in the backup; the editor applies the clear
        // before the puts on commit, whatever the call order.
        SharedPreferences.Editor editor = preferences.edit().clear();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject item = json.getJSONObject(key);
            switch (item.getString("type")) {
                case "Boolean":
                    editor.putBoolean(key, item.getBoolean("value"));
                    break;
                case "Integer":
                    editor.putInt(key, item.getInt("value"));
                    break;
                case "Long":
                    editor.putLong(key, item.getLong("value"));
                    break;
                case "Float":
                    // JSON holds the float as a double, so it is narrowed back to float.
                    editor.putFloat(key, (float) item.getDouble("value"));
                    break;
                case "String":
                    editor.putString(key, item.getString("value"));
                    break;
                default:
                    // Any type name other than the five above is read as a string set; a value
                    // that is not an array throws JSONException.
                    JSONArray array = item.getJSONArray("value");
                    Set<String> set = new HashSet<>();
                    for (int i = 0; i < array.length(); i++) {
                        set.add(array.getString(i));
                    }
                    editor.putStringSet(key, set);
                    break;
            }
        }
        editor.commit();
    }

    private JSONArray tableJson(String table) throws JSONException {
        JSONArray rows = new JSONArray();
        // All columns are read, and their names become the JSON keys that restoreTable uses as
        // column names.
        try (Cursor c = db.query(table, null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(c.getColumnName(i), c.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(c.getColumnName(i), c.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.put(c.getColumnName(i), c.getString(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            // A blob is stored as its Base64 text on one line, because JSON has no
                            // byte type.
                            row.put(c.getColumnName(i), Base64.encodeToString(c.getBlob(i), Base64.NO_WRAP));
                            break;
                        default:
                            // A NULL cell is kept as JSONObject.NULL, so the key stays in the row
                            // and is restored as NULL.
                            row.put(c.getColumnName(i), JSONObject.NULL);
                            break;
                    }
                }
                rows.put(row);
            }
        }
        return rows;
    }

    /** The table gets exactly the backup's rows. */
    private void restoreTable(String table, JSONArray rows) throws JSONException {
        // All rows are deleted first, inside the restore transaction, so a failure later brings
        // the old rows back.
        db.delete(table, null, null);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues values = new ContentValues();
            for (Iterator<String> columns = row.keys(); columns.hasNext(); ) {
                String column = columns.next();
                Object value = row.get(column);
                if (value == JSONObject.NULL) {
                    values.putNull(column);
                } else if (value instanceof Integer || value instanceof Long) {
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).doubleValue());
                } else {
                    // Strings, and any other value such as a nested object, are stored as their
                    // text.
                    values.put(column, value.toString());
                }
            }
            // insertOrThrow makes a constraint failure throw, which rolls back the whole table
            // restore.
            db.insertOrThrow(table, null, values);
        }
    }

    private static SecretKeySpec key(String secret) throws GeneralSecurityException {
        // SHA-256 of the UTF-8 secret yields 32 bytes, an AES-256 key; the same secret always
        // yields the same key, so restore rebuilds it from the secret alone.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    /** A random 12-byte IV, then the AES-GCM cipher text. */
    private static byte[] encrypt(byte[] data, String secret) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        // A fresh random IV on each export, so the same rows and secret give different output.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(secret), new GCMParameterSpec(128, iv));
        // doFinal appends the 128-bit tag, so the output is 12 + data length + 16 bytes; 100 bytes
        // of rows give 128 bytes.
        byte[] sealed = cipher.doFinal(data);
        // copyOf makes the full-length array with the IV at its start, and arraycopy fills the
        // remainder with the cipher text.
        byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return out;
    }

    /** Fails (AEADBadTagException) with another secret than the one it was made with. */
    private static byte[] decrypt(byte[] data, String secret) throws GeneralSecurityException {
        // Data shorter than 12 bytes cannot even hold the IV.
        if (data.length < 12) {
            throw new GeneralSecurityException("too short");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is taken from the first 12 bytes; the remaining bytes, tag included, are
        // decrypted and checked.
        cipher.init(Cipher.DECRYPT_MODE, key(secret), new GCMParameterSpec(128, data, 0, 12));
        return cipher.doFinal(data, 12, data.length - 12);
    }
}
