/*
 * Checked exception whose only content is the given message text.
 */
package cn.alrinix.sdk.exceptions;

/**
 * 属性长度越界
 */
public class PropertyMaxLengthException extends Exception {

	private static final long serialVersionUID = 1L;

	public PropertyMaxLengthException(String message) {
		super(message);
	}
}
