// Stand-in for the image library (Fresco) under the names the app calls: the controller builder.
// c() gives the controller, which here is the image request itself; with nothing fetched, the
// tap-to-retry flag and the old controller have nothing to change.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class c_2 {
	private b_2 request;

	public c_2 a(b_2 request) {
		this.request = request;
		return this;
	}

	public c_2 a(boolean tapToRetry) {
		return this;
	}

	public c_2 a(Object oldController) {
		return this;
	}

	public Object c() {
		return request;
	}
}
