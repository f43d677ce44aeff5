/*
 * Lazily creates one shared instance under a class lock and keeps a settable game handler plus a
 * running coin total that changeTotalMoney adjusts.
 */
package com.dralerix.diguo.template;

/**
 * The game template's singleton: it holds the game handler and the coin total.
 */
public class PubShareService {
	private static PubShareService INSTANCE = null;

	private GameHandlerInterface gameHandler;
	private int totalMoney;

	private PubShareService() {
	}

	public static PubShareService getInstance() {
		synchronized (PubShareService.class) {
			if (INSTANCE == null) {
				INSTANCE = new PubShareService();
			}
		}
		return INSTANCE;
	}

	public void setGameHandler(GameHandlerInterface gameHandler) {
		this.gameHandler = gameHandler;
	}

	/**
	 * The amount is added as given, so a negative value spends; the total starts at 0 per
	 * instance, and Host.reset drops the instance so each test begins from 0.
	 */
	public void changeTotalMoney(int money) {
		totalMoney += money;
	}

	public int getTotalMoney() {
		return totalMoney;
	}
}
