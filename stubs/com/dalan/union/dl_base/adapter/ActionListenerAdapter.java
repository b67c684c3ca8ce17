package com.dalan.union.dl_base.adapter;

/**
 * Stand-in for the channel SDK's account listener; the channel calls onAccountLogout when the
 * player logs out from the channel's own UI.
 */
public class ActionListenerAdapter {

	public void onAccountLogout() {
	}
}
