package com.obvolia.ringtonemanager;

/**
 * 实现此接口，用来处理点击“返回”键的事件
 */

public interface BackKeyDownEventHandler {
	//处理返回键事件
	public boolean handleBackKeyDownEvent();
}
