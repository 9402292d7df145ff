/*
 * Posts requests for paged item lists by type and for the system interface through MHttp, passing
 * results to the caller's handler.
 */
package com.obvolia.ringtonemanager.server;

import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.server.net.MHttp;

public class MainHomeService {
	public static void getPrograma(int type, JsonHttpHandler<?> httpCallBack){
		// Fixes the page to 1, e.g. type 3 gives item/3/1.do, the same as getPrograma(3, 1, cb).
		MHttp.post("item/" + type + "/1.do",  null, httpCallBack);
	}

	public static void getPrograma(int type, int pageNo, JsonHttpHandler<?> httpCallBack) {
		MHttp.post("item/" + type + "/" + pageNo + ".do", null, httpCallBack);
	}
	
	public static void getSystemInterface(JsonHttpHandler<?> httpCallBack){
		MHttp.post("system/interface.do", null, httpCallBack);
	}
		
}
