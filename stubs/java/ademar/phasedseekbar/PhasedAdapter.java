/*
 * Stand-in for the PhasedSeekBar library (ademar.phasedseekbar.PhasedAdapter): the positions of a
 * PhasedSeekBar, one drawable each.
 */
package ademar.phasedseekbar;

import android.graphics.drawable.Drawable;

public interface PhasedAdapter {

	int getCount();

	Drawable getItem(int position);
}
