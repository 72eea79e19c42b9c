package com.obvezo.entityanalytics.util;

/**
 * A listener for help requests.
 */
public interface HelpListener {
	/**
	 * Called when help is requested; the implementer chooses what to show.
	 */
	public void invokeHelp();
}
