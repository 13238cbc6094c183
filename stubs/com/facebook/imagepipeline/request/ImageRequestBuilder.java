// Stand-in for the image library (Fresco): starts an image request for a URL or for a drawable
// resource, and build() gives it.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
	private final ImageRequest request;

	private ImageRequestBuilder(ImageRequest request) {
		this.request = request;
	}

	public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
		return new ImageRequestBuilder(new ImageRequest(uri, 0));
	}

	public static ImageRequestBuilder newBuilderWithResourceId(int resourceId) {
		// Fresco turns the id into a res URI; here uri stays null.
		return new ImageRequestBuilder(new ImageRequest(null, resourceId));
	}

	public ImageRequest build() {
		return request;
	}
}
