package lib.core.script.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.webkit.WebView;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import app.core.AppServices;
import lib.core.data.scripts.model.ScriptInfo;
import lib.core.script.store.model.ParsedScript;
import lib.core.script.tools.ScriptDownloader;

/**
 * The installed user scripts, in the app database's "scripts" table, with the @require and
 * @resource files they need in files/scripts; and the part that runs them on pages.
 */
public class ScriptManager {

    /** One installed script with the user's own changes: run-at and URL patterns. */
    public static class Installed {
        public int id;
        public ParsedScript script;
        public boolean enabled;
        /** The user's run-at, 0 for the script's own. */
        public int runAt;
        public List<String> includes;
        public List<String> excludes;
        /** The script's own @include/@match/@exclude lines that the user removed. */
        public List<String> removed;
        public long created;
        public long modified;
    }

    public final Context context;
    private final File dir;
    private List<Installed> rows;

    public ScriptManager(Context context) {
        this.context = context.getApplicationContext();
        dir = new File(this.context.getFilesDir(), "scripts");
        db().execSQL("CREATE TABLE IF NOT EXISTS scripts (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " script_key TEXT, source TEXT, url TEXT, enabled INTEGER, run_at INTEGER,"
                + " includes TEXT, excludes TEXT, removed TEXT, created INTEGER, modified INTEGER)");
    }

    private SQLiteDatabase db() {
        return AppServices.database(context);
    }

    /** Reads the scripts anew from the database. */
    public synchronized void reload() {
        List<Installed> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT id, source, url, enabled, run_at, includes, excludes,"
                + " removed, created, modified FROM scripts ORDER BY id DESC", null)) {
            while (c.moveToNext()) {
                Installed s = new Installed();
                s.id = c.getInt(0);
                s.script = ParsedScript.parse(c.getString(1), c.getString(2));
                s.enabled = c.getInt(3) != 0;
                s.runAt = c.getInt(4);
                s.includes = lines(c.getString(5));
                s.excludes = lines(c.getString(6));
                s.removed = lines(c.getString(7));
                s.created = c.getLong(8);
                s.modified = c.getLong(9);
                if (s.script != null) {
                    list.add(s);
                }
            }
        }
        rows = list;
    }

    private synchronized List<Installed> rows() {
        if (rows == null) {
            reload();
        }
        return rows;
    }

    private static List<String> lines(String text) {
        return TextUtils.isEmpty(text) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\n")));
    }

    private static ScriptInfo info(Installed s) {
        return s == null ? null : new ScriptInfo(s.id, s.script.getHeader(), s.enabled, s.created, s.modified);
    }

    public synchronized Installed getInstalled(int id) {
        for (Installed s : rows()) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    private Installed byKey(String key) {
        for (Installed s : rows()) {
            if (s.script.getKey().equals(key)) {
                return s;
            }
        }
        return null;
    }

    public List<ScriptInfo> getAll() {
        List<ScriptInfo> list = new ArrayList<>();
        for (Installed s : rows()) {
            list.add(info(s));
        }
        return list;
    }

    public ScriptInfo getScript(int id) {
        return info(getInstalled(id));
    }

    public synchronized ScriptInfo findByKey(String key) {
        return info(byKey(key));
    }

    public String getKeyForId(int id) {
        Installed s = getInstalled(id);
        return s == null ? null : s.script.getKey();
    }

    private ContentValues values(ParsedScript script) {
        ContentValues values = new ContentValues();
        values.put("script_key", script.getKey());
        values.put("source", script.getSource());
        values.put("url", script.getHeader().downloadUrl);
        values.put("modified", System.currentTimeMillis());
        return values;
    }

    /** The new script's id, or -1. */
    public synchronized int insert(ParsedScript script) {
        ContentValues values = values(script);
        values.put("enabled", script.isEnabled() ? 1 : 0);
        values.put("created", System.currentTimeMillis());
        int id = (int) db().insert("scripts", null, values);
        reload();
        return id;
    }

    /** Replaces the script's source; the user's switch, run-at and patterns stay. */
    public synchronized boolean update(int id, ParsedScript script) {
        boolean updated = db().update("scripts", values(script), "id = ?", new String[]{String.valueOf(id)}) > 0;
        reload();
        return updated;
    }

    public synchronized void delete(int id) {
        db().delete("scripts", "id = ?", new String[]{String.valueOf(id)});
        reload();
    }

    public synchronized void setEnabled(int id, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("enabled", enabled ? 1 : 0);
        db().update("scripts", values, "id = ?", new String[]{String.valueOf(id)});
        reload();
    }

    /** Stores the user's run-at and patterns of the script. */
    public synchronized void saveOverrides(Installed s) {
        ContentValues values = new ContentValues();
        values.put("run_at", s.runAt);
        values.put("includes", TextUtils.join("\n", s.includes));
        values.put("excludes", TextUtils.join("\n", s.excludes));
        values.put("removed", TextUtils.join("\n", s.removed));
        db().update("scripts", values, "id = ?", new String[]{String.valueOf(s.id)});
        reload();
    }

    /** The @require and @resource URLs of the script. */
    public static List<String> dependencies(ParsedScript script) {
        List<String> urls = new ArrayList<>(script.getHeader().requires);
        urls.addAll(script.getHeader().resources.values());
        return urls;
    }

    /** Where the file of a @require or @resource URL is kept. */
    public File fileFor(String url) {
        return new File(dir, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
    }

    /** Whether a file that the script needs is missing. */
    public boolean hasMissingFiles(int id) {
        Installed s = getInstalled(id);
        if (s != null) {
            for (String url : dependencies(s.script)) {
                if (!fileFor(url).exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Fetches the files that the script needs and doesn't have yet; true when it has them all. */
    public Boolean downloadDependencies(String key) {
        Installed s;
        synchronized (this) {
            s = key == null ? null : byKey(key);
        }
        if (s == null) {
            return false;
        }
        boolean complete = true;
        for (String url : dependencies(s.script)) {
            if (!fileFor(url).exists() && !downloadFile(url)) {
                complete = false;
            }
        }
        return complete;
    }

    /** Drops the kept copy of the file and fetches it again. */
    public boolean redownload(String url) {
        fileFor(url).delete();
        return downloadFile(url);
    }

    private boolean downloadFile(String url) {
        String text = ScriptDownloader.download(url);
        if (text == null) {
            return false;
        }
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(fileFor(url))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Timber.w(e);
            return false;
        }
    }

    /** Deletes the kept files that no installed script needs any more. */
    public synchronized void prune() {
        Set<String> needed = new HashSet<>();
        for (Installed s : rows()) {
            for (String url : dependencies(s.script)) {
                needed.add(fileFor(url).getName());
            }
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!needed.contains(file.getName())) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Runs on the page the enabled scripts that apply to its URL, each after its @require files:
     * those that run at document-start when the page starts, the others when it has finished.
     * Nothing runs while user scripts are turned off.
     */
    public void runScripts(WebView view, String url, boolean atStart) {
        if (AppServices.getSettingsStore().getScriptPrefs().isEnabled()) {
            for (String code : scriptsFor(url, atStart)) {
                view.evaluateJavascript(code, null);
            }
        }
    }

    /** The code to run on the URL at page start or finish, in order. */
    public synchronized List<String> scriptsFor(String url, boolean atStart) {
        List<String> codes = new ArrayList<>();
        if (url == null) {
            return codes;
        }
        for (Installed s : rows()) {
            int runAt = s.runAt != 0 ? s.runAt : s.script.getHeader().runAt;
            if (!s.enabled || (runAt == ParsedScript.DOCUMENT_START) != atStart || !appliesTo(s, url)) {
                continue;
            }
            for (String require : s.script.getHeader().requires) {
                try {
                    codes.add(new String(Files.readAllBytes(fileFor(require).toPath()), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    Timber.w(e);
                }
            }
            codes.add(s.script.getSource());
        }
        return codes;
    }

    /**
     * A script applies when an @include, @match or the user's include pattern matches the URL, or
     * when it has none of them, and no @exclude or user exclude pattern matches.
     */
    private static boolean appliesTo(Installed s, String url) {
        ParsedScript.Header h = s.script.getHeader();
        boolean any = false;
        boolean included = false;
        for (String p : h.includes) {
            if (!s.removed.contains(p)) {
                any = true;
                included |= glob(p, url);
            }
        }
        for (String p : h.matches) {
            if (!s.removed.contains(p)) {
                any = true;
                included |= matchPattern(p, url);
            }
        }
        for (String p : s.includes) {
            any = true;
            included |= glob(p, url);
        }
        if (any && !included) {
            return false;
        }
        for (String p : h.excludes) {
            if (!s.removed.contains(p) && glob(p, url)) {
                return false;
            }
        }
        for (String p : s.excludes) {
            if (glob(p, url)) {
                return false;
            }
        }
        return true;
    }

    /** An @include/@exclude pattern: a /regular expression/, or text where * stands for anything. */
    private static boolean glob(String pattern, String url) {
        if (pattern.length() > 2 && pattern.startsWith("/") && pattern.endsWith("/")) {
            return Pattern.compile(pattern.substring(1, pattern.length() - 1)).matcher(url).find();
        }
        return wildcard(pattern, url);
    }

    private static boolean wildcard(String pattern, String text) {
        StringBuilder regex = new StringBuilder();
        for (String part : pattern.split("\\*", -1)) {
            if (regex.length() > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(part));
        }
        return Pattern.compile(regex.toString()).matcher(text).matches();
    }

    /**
     * An @match pattern: scheme://host/path, where scheme * is http or https, host * is any host,
     * *.host is the host or any below it and * in the path stands for anything; or {@code <all_urls>}.
     */
    private static boolean matchPattern(String pattern, String url) {
        int at = url.indexOf("://");
        if (at < 0) {
            return false;
        }
        String scheme = url.substring(0, at);
        if (pattern.equals("<all_urls>")) {
            return scheme.matches("https?|file|ftp");
        }
        int patternAt = pattern.indexOf("://");
        if (patternAt < 0) {
            return false;
        }
        String patternScheme = pattern.substring(0, patternAt);
        if (patternScheme.equals("*") ? !scheme.matches("https?") : !patternScheme.equals(scheme)) {
            return false;
        }
        String rest = url.substring(at + 3);
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "/" : rest.substring(slash);
        host = host.substring(host.indexOf('@') + 1).replaceFirst(":\\d*$", "").toLowerCase();
        String patternRest = pattern.substring(patternAt + 3);
        int patternSlash = patternRest.indexOf('/');
        String patternHost = (patternSlash < 0 ? patternRest : patternRest.substring(0, patternSlash)).toLowerCase();
        String patternPath = patternSlash < 0 ? "/*" : patternRest.substring(patternSlash);
        boolean hostMatches = patternHost.equals("*")
                || patternHost.startsWith("*.") && (host.equals(patternHost.substring(2)) || host.endsWith(patternHost.substring(1)))
                || host.equals(patternHost);
        return hostMatches && wildcard(patternPath, path);
    }
}
