package cz.welnorex.jizdnirady.crws;

/**
 * An abstract base with no state or behaviour of its own.
 */
public abstract class CrwsBase {

    public CrwsBase() {
    }
}
