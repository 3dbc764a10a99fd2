package com.dream.personalinfo.netapi;

public interface APIListener{
	public void onResult(Object obj);
	void onError(Object obj);
    void onTokenInValide();
}
