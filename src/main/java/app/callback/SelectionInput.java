package app.callback;

/**
 * What a ValueSelector picks from; no member of it is called.
 */
public interface SelectionInput {
}
