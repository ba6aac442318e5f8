/*
 * Switches a search bar between an expanded look, where the first two text views show, and a
 * collapsed look, where only the third one shows, sliding the pair sideways during each change.
 * expand and collapse flip the collapsed flag at once and start paired animations. The animation
 * listeners then do the actual visibility swap, at the end of a slide-out and at the start of a
 * slide-in. The first collapse always runs, even though the view starts flagged as collapsed.
 */
package com.dramelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.dramelor.R;

/*
 * The text view for the search bar when it changes state.
 */
public class ExpandSearchTextView extends FrameLayout {
	
	private View firstTextView;
	private View secondTextView;
	private View thirdTextView;
	
	/**
	 * Stays true until the first collapse, so that call animates even though collapsed already
	 * starts true.
	 */
	private boolean atInitialState;
	/**
	 * Updated when expand or collapse is called, not when the animation ends.
	 */
	private boolean collapsed =true;
	private Animation slideOutLeft, slideOutRight, slideInFromLeft, slideInFromRight;
	
	public ExpandSearchTextView(Context context) {
		this(context, null);
	}
	
	public ExpandSearchTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ExpandSearchTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimations();
	}
	
	private void initAnimations(){
		// Inflates the three text views into this frame, so the lookups below depend on that
		// layout's ids.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_expand_search_text_view, this, true);
		atInitialState = true;
		firstTextView=findViewById(R.id.homeSearchBarTV1);
		secondTextView=findViewById(R.id.homeSearchBarTV2);
		thirdTextView = findViewById(R.id.homeSearchBarTV3);
		final long DURATION = 300;
		
		// Offsets are relative to each view's own width. At 200 pixels wide, -0.13 moves the view
		// 26 pixels left over 300 ms.
		slideOutLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.13f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideOutLeft.setDuration(DURATION);
		slideOutLeft.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			// The visibility change waits for the end, so the pair stays visible while it slides
			// out. Nothing here sets fill-after, so the views snap back to place, but by then they
			// are GONE.
			@Override
			public void onAnimationEnd(Animation animation) {
				if (firstTextView.getVisibility() != View.GONE) {
					firstTextView.setVisibility(View.GONE);
				}
				if (secondTextView.getVisibility() != View.GONE) {
					secondTextView.setVisibility(View.GONE);
				}
				if (thirdTextView.getVisibility() != View.VISIBLE){
					thirdTextView.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		// This mirrors slideOutLeft to the right. Its end handler applies the same visibility
		// swap, so whichever animation finishes first does the work and the other finds nothing
		// left to change.
		slideOutRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.13f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideOutRight.setDuration(DURATION);
		slideOutRight.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (firstTextView.getVisibility() != View.GONE) {
					firstTextView.setVisibility(View.GONE);
				}
				if (secondTextView.getVisibility() != View.GONE) {
					secondTextView.setVisibility(View.GONE);
				}
				if (thirdTextView.getVisibility() != View.VISIBLE){
					thirdTextView.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		slideInFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -0.13f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideInFromLeft.setDuration(DURATION);
		slideInFromLeft.setAnimationListener(new Animation.AnimationListener() {
			
			// The pair is shown at the start so it is visible while it slides into place, and the
			// collapsed-state view is hidden at once.
			@Override
			public void onAnimationStart(Animation animation) {
				if (firstTextView.getVisibility() != View.VISIBLE) {
					firstTextView.setVisibility(View.VISIBLE);
				}
				if (secondTextView.getVisibility() != View.VISIBLE) {
					secondTextView.setVisibility(View.VISIBLE);
				}
				if (thirdTextView.getVisibility() != View.GONE){
					thirdTextView.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				 
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				 
			}
		});
		
		slideInFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.13f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideInFromRight.setDuration(DURATION);
		slideInFromRight.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if (firstTextView.getVisibility() != View.VISIBLE) {
					firstTextView.setVisibility(View.VISIBLE);
				}
				if (secondTextView.getVisibility() != View.VISIBLE) {
					secondTextView.setVisibility(View.VISIBLE);
				}
				if (thirdTextView.getVisibility() != View.GONE){
					thirdTextView.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				 
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				 
			}
		});		
	}
	
	/**
	 * Does nothing unless the bar is collapsed, so repeated calls do not restart the slide.
	 */
	public void expand() {
		if(collapsed){
			collapsed = false;
			// Clearing first drops any animation still running on either view before the new one
			// starts.
			secondTextView.clearAnimation();
			firstTextView.clearAnimation();
			firstTextView.startAnimation(slideInFromLeft);
			secondTextView.startAnimation(slideInFromRight);
		}
	}
	
	public void collapse() {
		// This branch runs only once and animates even though collapsed is already true. After it,
		// collapse acts only on an expanded bar.
		if(atInitialState){
			atInitialState = false;
			collapsed = true;
			secondTextView.clearAnimation();
			firstTextView.clearAnimation();
			firstTextView.startAnimation(slideOutLeft);
			secondTextView.startAnimation(slideOutRight);
		}
		else if(!collapsed){
			collapsed = true;
			secondTextView.clearAnimation();
			firstTextView.clearAnimation();
			firstTextView.startAnimation(slideOutLeft);
			secondTextView.startAnimation(slideOutRight);
		}
	}
	
	/**
	 * Reports the last requested state, not whether the animation has finished.
	 */
	public boolean isCollapsed(){
		return collapsed;
	}
}
