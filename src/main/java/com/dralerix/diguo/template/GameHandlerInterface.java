/*
 * Lets shared code post work to the game's handler and move its ad bar to the top or bottom.
 */
package com.dralerix.diguo.template;

public interface GameHandlerInterface {
	public void loadHandlerPostMethod(Runnable task);

	public void setADLayoutUp(boolean isUp);
}
