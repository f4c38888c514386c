/*
 * Checked exception that carries only a message and never reports a cause.
 */
package unnamed;

public final class AppException extends Exception {
   public AppException(String message) {
      super(message);
   }

   @Override
   public final Throwable getCause() {
      return null;
   }
}
