package com.welravik.carwashing.util;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * An image loading listener whose callbacks do nothing unless overridden.
 */
public class ImageLoaderUtilListener extends SimpleImageLoadingListener {

	public ImageLoaderUtilListener() {
	}
}
