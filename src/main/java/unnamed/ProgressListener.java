/*
 * Callbacks for an operation: its start with a total, progress amounts, an error and completion.
 */
package unnamed;

public interface ProgressListener {
   void onBegin(long total);

   void onProgress(long amount);

   void onError();

   void onDone();
}
