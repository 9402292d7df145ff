/*
 * Sets App.context first, so the Application is reachable from static code for the life of the
 * process. It then configures the global ImageLoader and starts an asynchronous request whose
 * success stores the provider into AppConfig.SYSTEM_INTERFACE.
 */
package com.obvolia.ringtonemanager;

import android.app.Application;
import android.content.Context;

import com.obvolia.ringtonemanager.config.AppConfig;
import com.obvolia.ringtonemanager.entity.SystemInterface;
import com.obvolia.ringtonemanager.server.MainHomeService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The base of the process-wide application: the static context, the image loader and the
 * ring-back tone mode that the server names.
 */
public class App extends Application {
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;

		// These become the defaults for every display call that passes no options of its own.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());

		MainHomeService.getSystemInterface(new JsonHttpHandler<SystemInterface>() {
			@Override
			public void onSuccess(SystemInterface data) {
				// Set only on success; onFailure ignores the error, so the field keeps its earlier
				// value.
				AppConfig.SYSTEM_INTERFACE = data.provider;
			}

			@Override
			public void onFailure(int errCode, String msg) {
			}
		});
	}
}
