package cz.welnorex.jizdnirady.lib.base;

/**
 * Extends RuntimeException, so callers need no throws clause.
 */
public class Exceptions$NotImplementedException extends RuntimeException {
}
