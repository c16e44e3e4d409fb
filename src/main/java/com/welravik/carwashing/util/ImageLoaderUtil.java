package com.welravik.carwashing.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welravik.carwashing.JXCApp;

/**
 * The app's one image loader, set up on first use: memory and disc cache, default options that
 * cache in both.
 */
public class ImageLoaderUtil {

	public static synchronized ImageLoader getImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					JXCApp.getInstance())
					.threadPoolSize(3)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCacheSizePercentage(12)
					.defaultDisplayImageOptions(options)
					.build();
			imageLoader.init(config);
		}
		return imageLoader;
	}
}
