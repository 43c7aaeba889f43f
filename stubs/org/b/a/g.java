package org.b.a;

/** Joda-Time's DateTimeZone under another shrunk name: a = UTC. */
public abstract class g {

	public static final time.Zone a = time.Zone.UTC;
}
