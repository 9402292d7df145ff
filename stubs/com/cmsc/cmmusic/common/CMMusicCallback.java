/*
 * Stand-in for the CMMusic billing SDK's result callback (the SDK is not served here). The SDK's
 * calls report their outcome to it once, on the main thread.
 */
package com.cmsc.cmmusic.common;

public interface CMMusicCallback<T> {
	void operationResult(T result);
}
