/*
 * Hands out one shared object per class name. GetObjectInstance returns the instance XMLConfig
 * already holds, or else creates one through its no-argument constructor and stores it there. Any
 * creation failure is wrapped in IllegalStateException, and all access is synchronized.
 */
package cn.alrinix.util;

import cn.alrinix.common.XMLConfig;

/**
 * 按类名创建对象，创建的对象保存在XMLConfig中重复使用
 */
public class BinManager {

	private static BinManager binManager = null;

	public static synchronized BinManager GetBinManager() {
		if (binManager == null)
			binManager = new BinManager();
		return binManager;
	}

	/**
	 * 获得指定类的实例
	 * @param className 类的全名
	 */
	public synchronized Object GetObjectInstance(String className) {
		Object o = XMLConfig.GetXMLConfig().GetInit(className);
		if (o == null) {
			try {
				o = Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("cannot create " + className, e);
			}
			XMLConfig.GetXMLConfig().PutInit(o);
		}
		return o;
	}
}
