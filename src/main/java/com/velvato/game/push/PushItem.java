/*
 * Holds one pulled push. Ordering compares only time, so sorting puts the earliest first, and two
 * items with equal times compare as equal.
 */
package com.velvato.game.push;

/**
 * 一条推送；按time排序，最早的在前。
 */
public class PushItem implements Comparable<PushItem> {

	public long Id;
	public String title;
	public String content;
	/**
	 * 推送时间(毫秒)
	 */
	public long time;

	@Override
	public int compareTo(PushItem other) {
		return Long.compare(time, other.time);
	}
}
