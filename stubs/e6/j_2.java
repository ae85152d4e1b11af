/*
 * Stand-in for the Play services Task (com.google.android.gms.tasks.Task) as Firebase Remote
 * Config returns it, under the shrunk name BaseDrawerActivity uses: a task that is already
 * complete.
 */
package e6;

import android.app.Activity;

/** Task. */
public class j_2<T> {

    /** OnCompleteListener. */
    public interface OnCompleteListener<T> {
        void a(j_2<T> task);
    }

    private final boolean successful;
    private final T result;

    public j_2(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    /** isSuccessful() */
    public boolean o() {
        return successful;
    }

    /** addOnCompleteListener(Activity, OnCompleteListener): the task is complete, so it runs now. */
    public j_2<T> b(Activity activity, OnCompleteListener<T> listener) {
        listener.a(this);
        return this;
    }
}
