/*
 * Holds a UI peer typed by the class parameter, set through setUIPeer and read back through
 * getUIPeer.
 */
package com.obvezo.entityanalytics.util;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Analytics Products: Modeler Common\r\n\r\n© Copyright Example Vendor Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor Corp.\r\n\r\n")
public class DefaultUIControl<UIPeerType extends DefaultUIPeer<?>>
		extends UIHelper {
	/**
	 * Accepts any DefaultUIPeer and casts without a check, so a peer of the wrong type fails only
	 * where getUIPeer's result is used as UIPeerType.
	 */
	@SuppressWarnings("unchecked")
	public void setUIPeer(DefaultUIPeer<?> uiPeer) {
		this.uiPeer = (UIPeerType) uiPeer;
	}

	public UIPeerType getUIPeer() {
		return uiPeer;
	}

	private UIPeerType uiPeer;

	
}
