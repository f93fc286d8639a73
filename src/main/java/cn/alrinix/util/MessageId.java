/*
 * Process-wide counter of eight-digit ids: the first call gives 10000001, and after 99999999 it
 * wraps back to 10000001.
 */
package cn.alrinix.util;

/**
 * 短信唯一标识生成，8位数字
 */
public class MessageId {

	private static MessageId messageId = null;

	private long id = 10000000L;

	public static synchronized MessageId GetMessageId() {
		if (messageId == null)
			messageId = new MessageId();
		return messageId;
	}

	public synchronized long GetID() {
		if (++id > 99999999L)
			id = 10000001L;
		return id;
	}
}
