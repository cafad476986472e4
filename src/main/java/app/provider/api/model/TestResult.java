package app.provider.api.model;

/**
 * The outcome of a chat request: the answer, or the error.
 */
public class TestResult {

    private final boolean success;
    private final String content;

    private TestResult(boolean success, String content) {
        this.success = success;
        this.content = content;
    }

    public static TestResult success(String answer) {
        return new TestResult(true, answer);
    }

    public static TestResult failure(String error) {
        return new TestResult(false, error);
    }

    public boolean isSuccess() {
        return success;
    }

    /** The answer on success, the error message otherwise. */
    public String getContent() {
        return content;
    }
}
