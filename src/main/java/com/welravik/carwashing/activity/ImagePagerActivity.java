/*
 * Builds a pager of photos from a list of URLs and a start index, both read from the intent
 * extras. A missing list becomes an empty one and a missing index becomes 0. When the activity is
 * recreated, the page saved in onSaveInstanceState under STATE_POSITION replaces the index from
 * the intent. One DisplayImageOptions object is built before the adapter is set, and every page
 * shares it. Each page the ViewPager asks for is inflated by ImagePagerAdapter, which passes the
 * page's URL to the shared image loader and gives the page view back as the key the ViewPager
 * tracks.
 */
package com.welravik.carwashing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.welravik.carwashing.R;
import com.welravik.carwashing.util.Const;
import com.welravik.carwashing.util.ImageLoaderUtil;
import com.welravik.carwashing.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen photos of an order, swiped one by one. Opened at Const.Extra.IMAGE_POSITION of the
 * list Const.Extra.IMAGES. A tap on a photo closes the screen.
 */
public class ImagePagerActivity extends BaseActivity {

	/**
	 * Bundle key for the visible page; written on save and read back in onCreate.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";

	private ViewPager pager;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setFullScreen(this, true);
		hideTopBar();
		setView(R.layout.activity_image_pager);

		Bundle bundle = getIntent().getExtras();
		ArrayList<String> imageUrls = null;
		int pagerPosition = 0;
		if (bundle != null) {
			imageUrls = bundle.getStringArrayList(Const.Extra.IMAGES);
			pagerPosition = bundle.getInt(Const.Extra.IMAGE_POSITION, 0);
		}
		// Without the extra the pager shows no pages (getCount returns 0) instead of failing on a
		// null list in the adapter.
		if (imageUrls == null) {
			imageUrls = new ArrayList<String>();
		}
		// A restored page wins over the requested one: opened at index 2, swiped to 5, then
		// rotated, the screen reopens at 5.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// resetViewBeforeLoading clears a recycled page's old picture while the new one loads, and
		// RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, which matters for
		// full-screen bitmaps.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		// ViewPager clamps an index past the end to the last page, so a wrong extra does not
		// throw.
		pager.setCurrentItem(pagerPosition);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private final List<String> images;
		private final LayoutInflater inflater;

		ImagePagerAdapter(List<String> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Not attached here, because addView below adds the page once.
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					container, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoaderUtil.getImageLoader().displayImage(images.get(position),
					imageView, options);
			// The returned view is the page's key object, which is why isViewFromObject compares
			// it to the view and destroyItem removes it as a View.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}
}
