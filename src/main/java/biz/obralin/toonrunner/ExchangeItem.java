package biz.obralin.toonrunner;

/**
 * One row of the coins-for-bucks exchange: what it costs in coins, how many bucks it buys, its
 * picture and its title.
 */
public class ExchangeItem {
	/**
	 * These fields are read directly within the package. The constructor checks no values.
	 */
	int coinCost;
	int bucksToBuy;
	int imageResId;
	String titleTranslationKey;

	public ExchangeItem(int coinCost, int bucksToBuy, int imageResId, String titleTranslationKey) {
		this.coinCost = coinCost;
		this.bucksToBuy = bucksToBuy;
		this.imageResId = imageResId;
		this.titleTranslationKey = titleTranslationKey;
	}
}
