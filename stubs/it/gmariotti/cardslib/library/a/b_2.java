// Stand-in for the card library (cardslib) under the names the app calls: the base card, which
// keeps the context it was made with in v.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
	protected Context v;

	public b_2(Context context) {
		this.v = context;
	}
}
