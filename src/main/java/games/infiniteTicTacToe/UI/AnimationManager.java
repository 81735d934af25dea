/*
 * Runs scale animations on cell images: a single 200 ms widening for a placed cell and a repeating
 * squeeze for each winning cell. A listener set through the static setter is attached to every
 * later cell spin until cleared, and is shared by all instances.
 */
package games.infiniteTicTacToe.UI;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class AnimationManager {
	
	
	public void AnimateCellSpin(ImageView v)
	{
		// X scale goes 0 to 1 about the centre while Y stays 1, so the image opens out from a
		// vertical line.
		ScaleAnimation scalAnimation = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		scalAnimation.setDuration(200);
		if(notifyOnCellAnimationEnd)
		{
			scalAnimation.setAnimationListener(animationListener);
		}
		
		v.startAnimation(scalAnimation);
		
	}
	private static Animation.AnimationListener animationListener;
	private static boolean notifyOnCellAnimationEnd;
	
	public static void SetCellAnimationListener(Animation.AnimationListener al)
	{
		notifyOnCellAnimationEnd = true;
		animationListener = al;
	}

	public static void ClearCellAnimationListener()
	{
		notifyOnCellAnimationEnd = false;
		animationListener = null;
	}
	
	public void AnimateCellsWin(ImageView[] Images)
	{
		for(ImageView image: Images)
		{
			// Four repeats in REVERSE mode give five 200 ms runs, about one second.
			RotateImage(image, 4);
		}
	}
	
	public void RotateImage(ImageView v, int shakeInterval)
	{
		ScaleAnimation scalAnimation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		scalAnimation.setFillBefore(false);
		scalAnimation.setDuration(200);
		scalAnimation.setRepeatCount(shakeInterval);
		scalAnimation.setRepeatMode(Animation.REVERSE);
		v.startAnimation(scalAnimation);

	}
	


}
