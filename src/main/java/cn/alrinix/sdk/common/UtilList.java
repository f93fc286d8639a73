/*
 * An ArrayList that also carries a flag telling whether another page of results follows the items
 * it holds.
 */
package cn.alrinix.sdk.common;

import java.util.ArrayList;

public class UtilList extends ArrayList {
	
	private static final long serialVersionUID = 1L;

	//是否有下一页 
	private boolean haveNext;

	public boolean isHaveNext() {
		return haveNext;
	}

	public void setHaveNext(boolean haveNext) {
		this.haveNext = haveNext;
	}
}
