package app.provider.api.model;

/**
 * Receives the outcome of {@link ChatService#send}, on the request's thread.
 */
public abstract class TestCallback {

    public abstract void onResult(TestResult result);
}
