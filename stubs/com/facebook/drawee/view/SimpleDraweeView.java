// Stand-in for the image library (Fresco): an ImageView whose controller is an image request. A
// resource request is shown; a URL request is kept, and nothing is fetched.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.imagepipeline.request.ImageRequest;

public class SimpleDraweeView extends ImageView {
	private Object controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Object getController() {
		return controller;
	}

	/**
	 * Fresco takes a DraweeController; this stub keeps any object and loads no URL.
	 */
	public void setController(Object controller) {
		this.controller = controller;
		if (controller instanceof ImageRequest && ((ImageRequest) controller).resourceId != 0) {
			setImageResource(((ImageRequest) controller).resourceId);
		}
	}
}
