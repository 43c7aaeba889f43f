/*
 * Empty abstract base class; subclasses inherit no fields or methods from it.
 */
package cz.welnorex.jizdnirady.common;

public abstract class CommonBase {
}
