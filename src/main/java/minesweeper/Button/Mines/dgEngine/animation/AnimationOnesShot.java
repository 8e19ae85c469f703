/*
 * An animation that ends on its first run call, clearing the animated flag and notifying the
 * listener.
 */
package minesweeper.Button.Mines.dgEngine.animation;

import minesweeper.Button.Mines.dgEngine.objects.GLESObject;

public class AnimationOnesShot extends AnimationActor {
	public AnimationOnesShot(GLESObject o, AnimationActorListener l){
		super(o, l);
	}
	public void run(float deltaTime){			
		end();		
	}
}
