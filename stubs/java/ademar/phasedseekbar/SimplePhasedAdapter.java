/*
 * Stand-in for the PhasedSeekBar library (ademar.phasedseekbar.SimplePhasedAdapter): positions
 * drawn from the given drawable resources (usually state lists).
 */
package ademar.phasedseekbar;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class SimplePhasedAdapter implements PhasedAdapter {

	protected Drawable[] mItems;

	public SimplePhasedAdapter(Resources resources, int[] items) {
		int size = items.length;
		mItems = new Drawable[size];
		for (int i = 0; i < size; i++) {
			mItems[i] = resources.getDrawable(items[i]);
		}
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Drawable getItem(int position) {
		return mItems[position];
	}
}
