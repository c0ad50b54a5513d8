package android.support.v7.a;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's action bar under its shrunk name: hands each call on to
 * android.app.ActionBar.
 */
public class a_2 {
	private final ActionBar bar;

	public a_2(ActionBar bar) {
		this.bar = bar;
	}

	// navigation mode
	public void a(int mode) {
		bar.setNavigationMode(mode);
	}

	// show home
	public void b(boolean show) {
		bar.setDisplayShowHomeEnabled(show);
	}

	// home as up
	public void a(boolean up) {
		bar.setDisplayHomeAsUpEnabled(up);
	}

	// home button enabled
	public void c(boolean enabled) {
		bar.setHomeButtonEnabled(enabled);
	}

	// up indicator
	public void a(Drawable indicator) {
		bar.setHomeAsUpIndicator(indicator);
	}
}
