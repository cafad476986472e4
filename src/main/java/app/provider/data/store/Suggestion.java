/*
 * Holds one suggestion; its type is fixed at construction, and the other fields are set by
 * PageStore after a read or by callers before a save. parsed and signature are derived values that
 * stay null until set: PageStore.query fills them through Signatures, but setContent leaves them
 * unchanged.
 */
package app.provider.data.store;

import java.util.List;

/**
 * A suggestion: a titled prompt whose content holds placeholders. A webpage suggestion (type 1)
 * is filled from the current page, an input suggestion (type 2) from the user's text.
 */
public class Suggestion {

    /**
     * Signatures.accepts lets type 1 use time and webpage_ names, and any other type use time and
     * input.
     */
    public static final int TYPE_WEBPAGE = 1;
    public static final int TYPE_INPUT = 2;

    private String id;
    private String title;
    private String content;
    /**
     * Final, and PageStore.update never writes type, so a suggestion's type cannot change once
     * stored.
     */
    private final int type;
    private List<String> parsed;
    private String signature;
    private long createdAt;
    private long updatedAt;

    public Suggestion(int type, String title, String content) {
        this.type = type;
        this.title = title;
        this.content = content;
    }

    public static Suggestion createWebpage(String title, String content) {
        return new Suggestion(TYPE_WEBPAGE, title, content);
    }

    public static Suggestion createInput(String title, String content) {
        return new Suggestion(TYPE_INPUT, title, content);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The placeholders the content uses. */
    public List<String> getParsed() {
        return parsed;
    }

    public void setParsed(List<String> parsed) {
        this.parsed = parsed;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        // The title alone, which may be null.
        return title;
    }
}
