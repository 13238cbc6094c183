// Stand-in for the image library (Fresco): the controller builder. build() gives the controller,
// which here is the image request itself; with nothing fetched, the tap-to-retry flag and the old
// controller have nothing to change.
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.request.ImageRequest;

public final class PipelineDraweeControllerBuilder {
	private ImageRequest request;

	public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
		this.request = request;
		return this;
	}

	public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean tapToRetry) {
		return this;
	}

	public PipelineDraweeControllerBuilder setOldController(Object oldController) {
		return this;
	}

	/**
	 * Fresco builds a DraweeController here; this stub returns the ImageRequest itself.
	 */
	public Object build() {
		return request;
	}
}
