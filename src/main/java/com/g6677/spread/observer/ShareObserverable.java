/*
 * Exposes Observable's protected setChanged, so outside code can mark a change; without it,
 * notifyObservers notifies nobody.
 */
package com.g6677.spread.observer;

import java.util.Observable;

public class ShareObserverable extends Observable {
	public void setHasChanged() {
		setChanged();
	}
}
