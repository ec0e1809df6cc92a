/*
 * Passes one result of type T back to the caller that asked for it.
 */
package common.utils.callback;

public interface ResultCallback<T>
{
    void onResult(T result);
}
