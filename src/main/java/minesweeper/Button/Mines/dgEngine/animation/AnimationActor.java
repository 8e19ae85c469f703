/*
 * Base for animations that move a GLESObject over time. The constructor marks the object as
 * animated, and start records its current position as the start point and resets the elapsed time.
 * Subclasses advance it in run each frame and call end. end clears the animated flag, sets destroy
 * from needDestroy, can snap the object back to its start, and tells the listener the tag. destroy
 * drops the object and the listener.
 */
package minesweeper.Button.Mines.dgEngine.animation;

import minesweeper.Button.Mines.dgEngine.objects.GLESObject;


public abstract class AnimationActor {

	protected String tag;
	protected AnimationActorListener listener;
	protected float sx, sy, sz; //start
	protected float ex, ey, ez; //end
	protected float timeEnd;
	protected float timeElapsed;
	protected GLESObject obj;
	public boolean isRun = false;
	public boolean destroy = false;
	protected float delay = 0.0f;
	protected boolean reverse = false;
	protected boolean returnToStart = false;
	private boolean needDestroy = true;

	public void setNeedDestroy(boolean n) {
		needDestroy = n;
	}

	public void setTag(String sTag) {
		tag = sTag;
	}

	// Tags are compared by reference
	public boolean isTag(String sTag) {
		if(sTag==tag) return true;
		else {
			return false;
		}
	}
	
	public void setDelay(float d) {
		delay = d;
	}
	
	public AnimationActor(GLESObject o, AnimationActorListener l){
		obj = o;		
		listener=l;
		o.setAnimated(true);
	}
	public void start() {
		sx = obj.position[0];
		sy = obj.position[1];
		sz = obj.position[2];
		isRun = true;
		timeElapsed = 0;
	}
	public void end() {
		obj.setAnimated(false);
		isRun = false;
		// Set by setNeedDestroy and true by default, so the actor is marked for removal unless
		// told otherwise.
		destroy = needDestroy;
		if (returnToStart) {
			obj.setPositionI(sx, sy, sz);
		}
		if (listener != null) {
			listener.onAnimationEnd(tag, obj);
		}
	}
	public boolean isObject(GLESObject o){
		if(obj==o) return true;
		return false;
	}
	public abstract void run(float deltaTime);
	/**
	 * Afterwards obj is null, so start, end and run must not be called again.
	 */
	public void destroy() {
		isRun = false;
		destroy = true;
		obj = null;
		listener=null;		
	}

	public void setReturnToStart(boolean b) {
		returnToStart = b;
	}


}
