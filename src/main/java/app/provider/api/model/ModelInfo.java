package app.provider.api.model;

/**
 * One chat message sent to a provider.
 */
public class ModelInfo {

    private final String role;
    private final String content;

    public ModelInfo(String role, String content) {
        this.role = role;
        this.content = content;
    }

    /** A message from the user. */
    public static ModelInfo of(String text) {
        return new ModelInfo("user", text);
    }

    public String getRole() {
        return role;
    }

    public String getContent() {
        return content;
    }
}
