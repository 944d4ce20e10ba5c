/* Stand-in for Play services' task failure listener (see README). */
package app.tasks;

public interface FailureListener {
    void onFailure(Exception exception);
}
