package callback;

/**
 * Stand-in for the Facebook SDK's request-code offsets (CallbackManagerImpl.RequestCodeOffset)
 * under the name the login screen uses: the request code of each Facebook activity, counted from
 * the SDK's default offset.
 */
public enum RequestCodeType {
    Login(0);

    private static final int DEFAULT_OFFSET = 0xface;

    private final int offset;

    RequestCodeType(int offset) {
        this.offset = offset;
    }

    public int getRequestCode() {
        return DEFAULT_OFFSET + offset;
    }
}
