// Stand-in for the card library (cardslib) under the names the app calls: a card header, inflated
// from its layout by CardViewNative and bound by a(View); A is its title.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public abstract class i {
	public String A;
	public final int layout;

	public i(Context context, int layout) {
		this.layout = layout;
	}

	public abstract void a(View view);
}
