package minesweeper.Button.Mines.dgEngine.animation;

import minesweeper.Button.Mines.dgEngine.objects.GLESObject;

public class AnimationParabolic extends AnimationActor{
	
	
	private float normX, normY, normZ;
	private float speed;

	public AnimationParabolic(GLESObject o, AnimationActorListener l){
		super(o, l);
	}
	
	/**
	 * start() reads ex, ey, ez and speed, so call this first.
	 */
	public void moveTo(float dx, float dy, float dz, float spd){
		ex=dx;
		ey=dy;
		ez=dz;
		speed=spd;
		isRun=true;
	}
	
	public void start() {
		super.start();
		float xV = ex - sx;
		float yV = ey - sy;
		float zV = ez - sz;
		
		float len = (float)Math.sqrt(xV*xV + yV*yV + zV*zV);

		normX = speed * (xV/len);
		normY = speed * (yV/len);
		normZ = speed * (zV/len);

	    // Duration is the path length over the speed. Example: from x 0 to x 10 at speed 5 with no y
	    // or z motion, normX is 5 and timeEnd is 2.
	    timeEnd = len / speed;
	}
	
	public void run(float deltaTime){
		timeElapsed+=deltaTime;		
		if (timeElapsed <= timeEnd && timeElapsed >=0) {
			obj.setPositionI(
					sx + normX * timeElapsed, 
					sy + normY * timeElapsed, 
					sz + normZ * timeElapsed);
		}else{
			// Negative elapsed time resets to the start and ends. Past timeEnd the object is
			// placed at the target and ends.
			if(timeElapsed < 0) {
				obj.setPositionI(sx, sy, sz);
				end();
				
			} else {
				obj.setPositionI(ex, ey, ez);
				end();
			}

		}	
	}	
}
