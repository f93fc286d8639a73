/*
 * Checked exception that carries only a message string.
 */
package cn.alrinix.sdk.exceptions;

/**
 * 号码错误
 */
public class ErrorMobilesException extends Exception {

	private static final long serialVersionUID = 1L;

	public ErrorMobilesException(String message) {
		super(message);
	}
}
