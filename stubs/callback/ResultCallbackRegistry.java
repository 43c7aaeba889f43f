package callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's callback manager (CallbackManagerImpl) under the name the login
 * screen uses: the screen's own callbacks by request code, and the process-wide ones under
 * staticLock.
 */
public class ResultCallbackRegistry {

    public static final Object staticLock = new Object();

    public static final Map<Integer, CallbackHandler> staticCallbacks = new HashMap<>();

    public final Map<Integer, CallbackHandler> callbacks = new HashMap<>();
}
