/*
 * Single-method callback that is handed an Exception through onError.
 */
package unnamed;

public interface ErrorCallback {

	void onError(Exception e);

}
