/*
 * Holds the id of one installed script and answers each read by asking the shared script manager
 * for that id, so the page reflects the manager's current state. URL lists merge the header's own
 * lines, minus those the user removed, with the user's added patterns. File lists map required and
 * resource URLs to local files. Each edit changes the installed record's override lists, saves
 * them through the manager and posts to the changes LiveData so observers reload; loadScript must
 * come first, since id starts at -1.
 */
package app.scripts.list.rows;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.browser.SettingsHolder;
import lib.core.data.scripts.model.ScriptInfo;
import lib.core.script.store.ScriptManager;

/**
 * One script's page: the script, its run-at and URL patterns with the user's changes, and its files.
 */
public class ScriptViewModel extends ViewModel {

    private final ScriptManager manager = SettingsHolder.getSharedSettings().getScriptManager();

    /**
     * Carries no value: setValue(null) is only a signal to observers, and like any LiveData
     * setValue it must run on the main thread.
     */
    private final MutableLiveData<Void> changes = new MutableLiveData<>();

    /**
     * -1 stands for no script; loadScript(String) also falls back to it when the key matches
     * nothing.
     */
    private int id = -1;

    public void loadScript(int id) {
        this.id = id;
        changes.setValue(null);
    }

    /** By the script's key. */
    public void loadScript(String key) {
        ScriptInfo script = manager.findByKey(key);
        // An unknown key still notifies observers, which then read empty or zero values for id -1.
        loadScript(script == null ? -1 : script.getId());
    }

    /** Tells that the script or its settings changed. */
    public LiveData<Void> getChanges() {
        return changes;
    }

    private ScriptManager.Installed installed() {
        return manager.getInstalled(id);
    }

    public ScriptInfo getScript() {
        return manager.getScript(id);
    }

    /** The source's size in bytes. */
    public int getSize() {
        ScriptManager.Installed s = installed();
        // Counts UTF-8 bytes, not characters: a source of "é" gives 2.
        return s == null ? 0 : s.script.getSource().getBytes(StandardCharsets.UTF_8).length;
    }

    /** The script's own run-at. */
    public int getRunAt() {
        ScriptManager.Installed s = installed();
        return s == null ? 0 : s.script.getHeader().runAt;
    }

    /** The user's run-at, 0 when the script's own applies. */
    public int getRunAtOverride() {
        ScriptManager.Installed s = installed();
        return s == null ? 0 : s.runAt;
    }

    public void setRunAt(int runAt) {
        ScriptManager.Installed s = installed();
        // Needs a loaded script, as the record is used without a null check.
        s.runAt = runAt;
        save(s);
    }

    private void save(ScriptManager.Installed s) {
        // Persist first, then notify, so observers that reload read the saved overrides.
        manager.saveOverrides(s);
        changes.setValue(null);
    }

    private List<UrlItem> urls(boolean include) {
        ScriptManager.Installed s = installed();
        if (s == null) {
            // Null here, whereas files() gives an empty list when there is no script.
            return null;
        }
        // Copies the header list so adding the matches below leaves the header unchanged; includes
        // are the header includes followed by the matches, excludes only the header excludes.
        List<String> own = new ArrayList<>(include ? s.script.getHeader().includes : s.script.getHeader().excludes);
        if (include) {
            own.addAll(s.script.getHeader().matches);
        }
        List<UrlItem> items = new ArrayList<>();
        for (String url : own) {
            // The removed set filters only the script's own lines; user-added patterns are never
            // filtered by it.
            if (!s.removed.contains(url)) {
                items.add(new UrlItem(url, false, include));
            }
        }
        // User patterns follow the own lines: own includes [a, b] with b removed and a user
        // include c give [a, c(user)].
        for (String url : include ? s.includes : s.excludes) {
            items.add(new UrlItem(url, true, include));
        }
        return items;
    }

    public List<UrlItem> getIncludes() {
        return urls(true);
    }

    public List<UrlItem> getExcludes() {
        return urls(false);
    }

    private List<FileItem> files(boolean requires) {
        List<FileItem> items = new ArrayList<>();
        ScriptManager.Installed s = installed();
        if (s != null) {
            // For resources the map's values are the URLs, so its keys are not shown.
            for (String url : requires ? s.script.getHeader().requires : s.script.getHeader().resources.values()) {
                File file = manager.fileFor(url);
                // Whether the local file exists tells if the URL has been downloaded.
                items.add(new FileItem(url, file.getPath(), file.exists()));
            }
        }
        return items;
    }

    public List<FileItem> getRequires() {
        return files(true);
    }

    public List<FileItem> getResources() {
        return files(false);
    }

    /** Adds the user's include or exclude pattern. */
    public void addPattern(String pattern, boolean include) {
        ScriptManager.Installed s = installed();
        if (!pattern.trim().isEmpty()) {
            (include ? s.includes : s.excludes).add(pattern.trim());
            save(s);
        }
    }

    /** Replaces the user's pattern. */
    public void replacePattern(UrlItem item, String pattern) {
        ScriptManager.Installed s = installed();
        List<String> list = item.isInclude() ? s.includes : s.excludes;
        // Only the user's list is searched, so a script's own line gives -1 and nothing changes;
        // with duplicates the first is replaced.
        int index = list.indexOf(item.getUrl());
        if (index >= 0 && !pattern.trim().isEmpty()) {
            list.set(index, pattern.trim());
            save(s);
        }
    }

    /** Drops the user's pattern, or stops using one of the script's own lines. */
    public void removeUrl(UrlItem item) {
        ScriptManager.Installed s = installed();
        if (item.isUserAdded()) {
            (item.isInclude() ? s.includes : s.excludes).remove(item.getUrl());
        } else {
            // The header is left as it is; urls() hides this line because it is in the removed
            // set.
            s.removed.add(item.getUrl());
        }
        save(s);
    }

    /** Uninstalls the script and deletes the files that no other script needs. */
    public void delete() {
        manager.delete(id);
        // Prune runs after delete so the deleted script's files no longer count as needed.
        manager.prune();
        changes.setValue(null);
    }

    /** Downloads the file of the URL anew; blocks. */
    public Boolean redownload(String url) {
        // Blocks the calling thread, so call it off the main thread.
        return manager.redownload(url);
    }
}
