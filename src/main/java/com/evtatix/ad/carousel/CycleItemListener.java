/*
 * Loads each carousel image with Glide and forwards taps to the owning CarouselAdIn's listener.
 * The first image loaded with needAdjust set resizes the owner so its height matches the screen
 * width at the bitmap's aspect ratio. heightAdjusted then stops later images from resizing it
 * again. A tap looks up the owner's adContents by position.
 */
package com.evtatix.ad.carousel;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evtatix.ad.common.AdLog;
import com.evtatix.ad.view.ImageCycleView;

class CycleItemListener implements ImageCycleView.ImageCycleListener {

	final CarouselAdIn owner;
	boolean heightAdjusted;

	CycleItemListener(CarouselAdIn carouselAdIn) {
		this.owner=carouselAdIn;
		heightAdjusted=false;
	}

	@Override
	public void loadImage(String imageUrl, final ImageView imageView, final boolean needAdjust) {
		// Exceptions thrown while starting the load are swallowed, leaving that slot without an
		// image.
		try {
			Glide.with(owner.getContext()).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {

				@Override
				public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
					if (needAdjust&&!heightAdjusted) {
						heightAdjusted=true;
						int height = resource.getHeight();
						int width = resource.getWidth();
						// Keeps the bitmap's aspect ratio at full screen width: width 1080 and a
						// 750 x 300 bitmap give 1080*300/750 = 432.
						int finalH = (int)((double) (owner.screenWidth * height) / width);
						owner.getLayoutParams().height = finalH; // 设置控件高度
						AdLog.log(CarouselAdIn.TAG, "控件高度："+finalH);
					}
					imageView.setImageBitmap(resource);
				}
			});
		} catch (Exception e) {}
	}

	@Override
	public void onItemClick(int position, View imageView) {
		// A position beyond adContents, or an empty list, is ignored.
		if (owner.adContents.size()>0&&position<owner.adContents.size()) {
			if (owner.listener!=null) {
				owner.listener.onAdContentClicked(owner, owner.adContents.get(position));
			}
		}
	}
}
