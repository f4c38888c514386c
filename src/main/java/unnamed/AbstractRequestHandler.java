package unnamed;

public abstract class AbstractRequestHandler {
    /**
     * Handles one request for the given provider info and target, and returns nothing.
     */
    public abstract void handleRequest(ProviderInfo providerInfo, RequestTarget target);
}
