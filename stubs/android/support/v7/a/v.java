package android.support.v7.a;

import android.app.Activity;

/**
 * Stand-in for the support library's activity base under its shrunk name: a plain
 * android.app.Activity whose h() hands out the framework action bar.
 */
public class v extends Activity {
	public a_2 h() {
		return new a_2(getActionBar());
	}
}
