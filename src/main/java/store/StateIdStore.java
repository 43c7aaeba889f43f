package store;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps screen state objects in memory under generated ids, so that only the id has to travel in
 * fragment arguments and intents. The fragments put their state here and pass the id as
 * "state_id"; app.state.StateViewModel restores it from there, saves changes under the same id and
 * removes it when the view model is cleared. The store lives as long as the process.
 */
public class StateIdStore {

    public static final StateIdStore INSTANCE = new StateIdStore();

    private static final Map<String, Object> states = new HashMap<>();
    private static final AtomicLong lastId = new AtomicLong();

    /**
     * Stores the object under a new id and returns the id.
     */
    public static String newId(Object state) {
        String id = "state_" + lastId.incrementAndGet();
        save(id, state);
        return id;
    }

    /**
     * Stores the object under the given id, replacing what was stored there.
     */
    public static void save(String id, Object state) {
        synchronized (states) {
            states.put(id, state);
        }
    }

    /**
     * Returns the object stored under the id, or null.
     */
    public static Object restore(String id) {
        synchronized (states) {
            return states.get(id);
        }
    }

    public static void remove(String id) {
        synchronized (states) {
            states.remove(id);
        }
    }

    public String put(Object state) {
        return newId(state);
    }

    public String save(Object state) {
        return newId(state);
    }

    public String storeState(Object state) {
        return newId(state);
    }
}
