/*
 * Checked exception with just a message; throwers must declare it.
 */
package cn.alrinix.sdk.exceptions;

/**
 * 发送队列满
 */
public class FullSendBufferException extends Exception {

	private static final long serialVersionUID = 1L;

	public FullSendBufferException(String message) {
		super(message);
	}
}
