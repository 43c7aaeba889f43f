/*
 * Callback that picks an int result from an int value and a SelectionInput.
 */
package app.callback;

public interface ValueSelector {

  public int select(int val, SelectionInput count);

}
