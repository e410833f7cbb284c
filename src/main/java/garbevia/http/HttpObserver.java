/*
 * Callbacks that ResultHandler invokes, at most once per registered task, on finish, error or
 * stop.
 */
package garbevia.http;

public interface HttpObserver {
	void onError(HttpTask task);

	void onFinish(HttpTask task);

	void onStop(HttpTask task);
}
