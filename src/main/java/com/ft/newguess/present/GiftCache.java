/*
 * Keeps one shared, lazily created instance with two gift sets: the main set, where re-adding a
 * gift can update its real and special flags, and a separate exchange set. The getters return new
 * lists filtered by flag, except getGiftsCache, which hands out the live main set, so callers'
 * changes to it show up in every later read.
 */
package com.ft.newguess.present;

import com.ft.newguess.entity.Gift;
import com.ft.newguess.utils.ConstantS;

import java.util.ArrayList;
import java.util.HashSet;

public class GiftCache {
	HashSet<Gift> gifts = new HashSet<Gift>();
	HashSet<Gift> giftsOfExchange = new HashSet<Gift>();
	private static GiftCache giftCache;

	private GiftCache() {
	}

	/**
	 * Created on the first call and returned unchanged afterwards; nothing is ever reset or
	 * cleared.
	 */
	public static GiftCache getintance() {
		if (giftCache == null) {
			giftCache = new GiftCache();
		}
		return giftCache;
	}

	/**
	 * A gift already present by equals is not replaced. The stored object keeps its identity and
	 * takes only those incoming real and special flags that are exactly CHAR_TRUE or CHAR_FALSE,
	 * so any other value leaves the stored flag as it was. Both paths return true.
	 */
	public boolean addToGifts(Gift gift) {
		if (gifts.add(gift)) {
			return true;
		} else {
			for (Gift g : gifts) {
				if (gift.equals(g)) {
					if (gift.getIsReal() == ConstantS.CHAR_TRUE || gift.getIsReal() == ConstantS.CHAR_FALSE) {
						g.setIsReal(gift.getIsReal());
					}
					if (gift.getIsSpecial() == ConstantS.CHAR_TRUE || gift.getIsSpecial() == ConstantS.CHAR_FALSE) {
						g.setIsSpecial(gift.getIsSpecial());
					}

				}
			}
			return true;
		}
	}

	public boolean addToGifts(ArrayList<Gift> gifts) {
		for (Gift gift : gifts) {
			addToGifts(gift);
		}
		return true;
	}
	/**
	 * Duplicates by equals are dropped by the set, and unlike addToGifts an existing entry is
	 * never updated.
	 */
	public boolean addToExchageGift(ArrayList<Gift> gifts){
		giftsOfExchange.addAll(gifts);
		return true;
	}
	public HashSet<Gift> getGiftsCache() {
		return gifts;
	}

	public ArrayList<Gift> getRealGiftCache() {
		ArrayList<Gift> realGifts = new ArrayList<Gift>();
		for (Gift gift : gifts) {
			if (gift.getIsReal() == ConstantS.CHAR_TRUE) {
				realGifts.add(gift);
			}
		}
		return realGifts;
	}

	public ArrayList<Gift> getUnrealGiftCache() {
		ArrayList<Gift> unrealGifts = new ArrayList<Gift>();
		for (Gift gift : gifts) {
			if (gift.getIsReal() == ConstantS.CHAR_FALSE) {
				unrealGifts.add(gift);
			}
		}
		return unrealGifts;
	}

	public ArrayList<Gift> getPromotionGiftCache() {
		ArrayList<Gift> promotionGifts = new ArrayList<Gift>();
		for (Gift gift : gifts) {
			if (gift.getIsSpecial() == ConstantS.CHAR_TRUE) {
				promotionGifts.add(gift);
			}
		}
		return promotionGifts;
	}
	/**
	 * A fresh list in HashSet iteration order, so editing it does not touch the cache.
	 */
	public ArrayList<Gift> getExchangeGiftCache(){
		ArrayList<Gift> exchangeList = new ArrayList<Gift>();
		for (Gift gift : giftsOfExchange) {
			exchangeList.add(gift);
		}
		return exchangeList;
	}
}
