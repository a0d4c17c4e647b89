/*
 * Holds an animation duration and left and right animation values as plain strings, each with a
 * getter and setter that store and return it without conversion or checks.
 */
package messe.app;

public class ThemeAnimationStyleObj {
	
	
	private String AnimationDuration;
	private String AnimationLeft;
	private String AnimationRight;
	public String getAnimationLeft() {
		return AnimationLeft;
	}
	public void setAnimationLeft(String animationLeft) {
		AnimationLeft = animationLeft;
	}
	public String getAnimationRight() {
		return AnimationRight;
	}
	public void setAnimationRight(String animationRight) {
		AnimationRight = animationRight;
	}
	public String getAnimationDuration() {
		return AnimationDuration;
	}
	public void setAnimationDuration(String animationDuration) {
		AnimationDuration = animationDuration;
	}
	
	

}
