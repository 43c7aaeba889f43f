/*
 * Callback that receives an error message together with the Throwable behind it.
 */
package app.callback;

public interface ErrorListener {

  public void error(String message, Throwable reason);

}
