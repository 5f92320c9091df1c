/*
 * Receives a task's start notice and parsed result; onStart defaults to nothing.
 */
package com.qihoo.dr.utils.http.task;

public abstract class AsyncCallback<T> {
	public void onStart() {
		
	}
	public abstract void onResult(int code, String msg, T result);
}
