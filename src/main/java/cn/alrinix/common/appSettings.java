/*
 * Loads the classpath resource appSettings.xml as Properties XML when constructed; an IOException
 * while reading is rethrown as IllegalStateException whose message names the file.
 */
package cn.alrinix.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 程序配置，读取classpath中的appSettings.xml（Properties XML格式）
 */
public class appSettings extends Properties {

	private static final long serialVersionUID = 1L;

	public appSettings() {
		InputStream in = appSettings.class.getClassLoader().getResourceAsStream("appSettings.xml");
		try {
			loadFromXML(in);
		} catch (IOException e) {
			throw new IllegalStateException("appSettings.xml: " + e.getMessage(), e);
		}
	}
}
