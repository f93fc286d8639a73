/*
 * Thin wrapper over java.util.Base64: encoding takes raw bytes, while decoding returns text built
 * from the decoded bytes as GBK.
 */
package cn.alrinix.sdk.communication.util;

import java.nio.charset.Charset;

/**
 * 通讯协议的Base64编码，文本为GBK
 */
public class Base64 {

	private static final Charset GBK = Charset.forName("GBK");

	/**
	 * 编码
	 */
	public static String base64Str(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * 解码为GBK文本
	 */
	public static String base64ToStr(String data) {
		return new String(java.util.Base64.getDecoder().decode(data), GBK);
	}
}
