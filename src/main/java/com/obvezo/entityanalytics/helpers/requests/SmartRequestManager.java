package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.util.Copyright;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 * This class handles managing a queue of requests based on whether those
 * requests overlap in functionality. For instance, two ADD_ENT requests
 * for the same entity type can't be added to the same group.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class SmartRequestManager {

	/**
	 * Stores a list of {@link RequestItem} that will be submitted to the server.
	 */
	List<RequestItem> requestItems = new ArrayList<RequestItem>();
	
	/**
	 * Boolean indicating whether the manager has any requests
	 * @return true iff there are any requests
	 */
	public boolean hasRequest() {
		return requestItems.size() > 0;
	}

	/**
	 * Return a list containing the request items that should be processed
	 * @return {@link List<RequestItem>}
	 */
	public List<RequestItem> getRequestItems() {
		// Returns the live list, so changes made by the caller alter the queue and skip the
		// overlap check.
		return requestItems;
	}

	/**
	 * Adds a request to the queue of requests
	 * 
	 * @param requestItem
	 *            RequestItem
	 */
	public void addRequestItem(RequestItem requestItem) {

		// Only the most recent item is compared, so a duplicate separated by another item stays
		// queued. Example: ADD_ENT PERSON, ADD_FEAT x, ADD_ENT PERSON keeps all three.
		if (getRequestItems().size() > 0) {
			RequestItem lastRequestItem = getRequestItems().get(
					getRequestItems().size() - 1);
			if (overlapped(lastRequestItem, requestItem)) {
				// The newer item wins: the earlier overlapping one is dropped before the new one
				// is appended.
				getRequestItems().remove(lastRequestItem);
			}
		}
		getRequestItems().add(requestItem);
	}

	/**
	 * Add all of the requests
	 * @param requestItems {@link RequestItem} that should be added
	 */
	public void addAllRequestItem(Collection<RequestItem> requestItems) {
		// Each item goes through the same check, so consecutive overlaps inside the collection
		// also collapse to the last one.
		for (RequestItem requestItem : requestItems) {
			addRequestItem(requestItem);
		}
	}

	/**
	 * Determine whether two {@link RequestItem}s overlap
	 * 
	 * @param lastRequestItem {@link RequestItem}
	 * @param currentRequestItem {@link RequestItem}
	 * @return true if and only if lastRequestItem conflicts with currentRequestItem
	 */
	private boolean overlapped(RequestItem lastRequestItem,
			RequestItem currentRequestItem) {

		// Only run checks if the two
		// request items are the same type
		if (lastRequestItem.getClass() == currentRequestItem.getClass()) {
			if (lastRequestItem instanceof ADD_FEAT_ReqItem) {
				ADD_FEAT_ReqItem lastItem = (ADD_FEAT_ReqItem) lastRequestItem;
				ADD_FEAT_ReqItem currentItem = (ADD_FEAT_ReqItem) currentRequestItem;
				// Test feature name
				if (lastItem.getFeature().getName()
						.equals(currentItem.getFeature().getName())) {
					return true;
				}
			} else if (lastRequestItem instanceof ADD_ENT_ReqItem) {
				ADD_ENT_ReqItem lastItem = (ADD_ENT_ReqItem) lastRequestItem;
				ADD_ENT_ReqItem currentItem = (ADD_ENT_ReqItem) currentRequestItem;
				if (lastItem.getEntityType().getName()
						.equals(currentItem.getEntityType().getName())) {
					return true;
				}
			} else if (lastRequestItem instanceof SET_ERLEVEL_ReqItem) {
				// Any two consecutive SET_ERLEVEL items overlap, whatever their level or
				// relationship flag, so only the latest setting stays queued.
				return true;
			}

		}
		return false;
	}

	/**
	 * Clear all the requests from the queue
	 */
	public void clear() {
		getRequestItems().clear();
	}
}
