package cz.welnorex.jizdnirady.lib.base;

/**
 * Holder of the Exceptions nested classes.
 */
public class Exceptions {

	/**
	 * Extends RuntimeException, so callers need no throws clause.
	 */
	public static class NotImplementedException extends RuntimeException {
	}
}
