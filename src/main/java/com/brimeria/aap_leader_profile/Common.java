/*
 * Gives every implementing screen one shared image setup: interface fields are implicitly static
 * and final, so there is one ImageLoader, one set of display options and one fade-in listener per
 * process. The options show the error image in place of an empty or failed link, and cache images
 * in memory and on disk.
 */
package com.brimeria.aap_leader_profile;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The image loading shared by the screens that show leaders' pictures.
 */
public interface Common {
	ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.errorimage)
			.showImageOnFail(R.drawable.errorimage).cacheInMemory(true)
			.cacheOnDisk(true).build();

	ImageLoadingListener animationListener = new AnimateFirstDisplayListener();

	/** Fades an image in the first time its link is shown. */
	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final Set<String> displayedImages = Collections
				.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// add returns false for a link already recorded, so only a link's first successful
			// load fades in over 500 ms. A null bitmap is neither faded nor recorded.
			if (loadedImage != null && displayedImages.add(imageUri)) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
			}
		}
	}
}
