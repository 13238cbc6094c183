/*
 * The outcome, message and data of a server call.
 */
package com.wellaren.service.response;

/** The outcome of a call to a server: whether it succeeded, its data, and the server's message. */
public final class ServiceResult<T> {
	public boolean success;
	public T data;
	public String message;
}
