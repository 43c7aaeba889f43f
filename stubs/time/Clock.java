package time;

import app.util.ServerTime;

/** The current time: the server-synchronised time once ServerTime has synced, else the device's. */
public class Clock {

	public static final Clock instance = new Clock(), INSTANCE = instance, current = instance;

	public DateTimeValue now() {
		ServerTime serverTime = ServerTime.getInstance();
		return new DateTimeValue(serverTime != null ? serverTime.now().getTime() : System.currentTimeMillis());
	}
}
