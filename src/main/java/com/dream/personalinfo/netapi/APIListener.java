/*
 * Callbacks for one API request: a result, an error, or a token the server reports as invalid.
 */
package com.dream.personalinfo.netapi;

public interface APIListener{
	public void onResult(Object result);
	void onError(Object error);
    void onTokenInValide();
}
