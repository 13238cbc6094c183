// Stand-in for the card library (cardslib) under the names the app calls: a card with a header and
// a list of rows. w() builds it: the header from a(), the card's own setup b(), the rows from c();
// CardViewNative inflates d() for each row and binds it through a(row, view).
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	public i cardHeader;
	public List<c_2> listObjects;

	public a_2(Context context) {
		super(context);
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	public abstract View a(c_2 row, View convertView);

	public abstract int d();

	/** Whether the card shows a view of its own when it has no rows; this stand-in has none to show. */
	public void a(boolean useEmptyView) {
	}

	public void w() {
		cardHeader = a();
		b();
		listObjects = c();
	}

	/** One row of the list. */
	public interface c_2 {
	}

	/** Listens for a tap on a row. */
	public interface d_2 {
		void a(c_2 row);
	}

	/** A plain row of a card, tapped through its listener. */
	public static class a_3 implements c_2 {
		public d_2 clickListener;

		public a_3(b_2 parentCard) {
		}

		public void a(d_2 listener) {
			this.clickListener = listener;
		}
	}
}
