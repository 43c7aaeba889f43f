/*
 * Empty abstract class with no members, used only as a shared supertype.
 */
package cz.welnorex.jizdnirady.view;

public abstract class AbstractRowBase {
}
