/*
 * Shares one lazily created instance that exposes an appSettings object, plus a static map of
 * objects keyed by their class name. PutInit stores an object under that name, and GetInit returns
 * it cast to the caller's type.
 */
package cn.alrinix.common;

import java.util.HashMap;

public class XMLConfig {
	//程序运行控制标签
  public static boolean RUNFLAG=true;
  private static XMLConfig config = null;
  private appSettings setting = new appSettings();
  public static HashMap<String,Object> listHashMap=new HashMap<String, Object>();
  
  
  public static synchronized XMLConfig GetXMLConfig() {
      if (config == null)
          config = new XMLConfig();
      return config;
  }
 

  public appSettings AppSettings() {
      return setting;
  }
  

  @SuppressWarnings("unchecked")
  public <T> T GetInit(String type)  
  {
	  // A missing key gives null. A wrong T fails with ClassCastException at the caller, not here.
	  return (T)listHashMap.get(type);
  }
  
  
  public void PutInit(Object o)
  {
	  if(o!=null)
	  {
		  listHashMap.put(o.getClass().getName(), o);		  
	  }
  }

}
