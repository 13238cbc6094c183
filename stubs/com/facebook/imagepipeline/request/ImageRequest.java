// Stand-in for the image library (Fresco): an image request for a URL or for a drawable resource.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequest {
	/**
	 * Fresco has getSourceUri() instead of these public fields.
	 */
	public final Uri uri;
	public final int resourceId;

	ImageRequest(Uri uri, int resourceId) {
		this.uri = uri;
		this.resourceId = resourceId;
	}
}
