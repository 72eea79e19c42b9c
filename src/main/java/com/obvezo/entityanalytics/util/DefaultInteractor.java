/*
 * Wraps a server interactor that is created on first use from the feature, using the id from
 * getInteractorId. requestServer sends UTF-8 text and returns the UTF-8 reply. Around each request
 * it tells registered RequestListeners when the request begins, ends or fails. This object is also
 * the interactor's listener: onInteractorEvent turns XML error replies into the text kept in
 * errorMessage. requestServer polls that field when no reply comes back. reset disposes the
 * interactor, so the next request creates a new one.
 */
package com.obvezo.entityanalytics.util;

import com.obvezo.core.FrameworkApplicationSupportImpl;
import com.obvezo.core.extension.manager.ModuleDescriptor;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.entityanalytics.util.RequestEvent.EventType;
import com.obvezo.framework.common.PaswException;
import com.obvezo.framework.common.core.ResourceProvider;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.InteractorListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Analytics Products: Modeler Common\r\n\r\n© Copyright Example Vendor Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor Corp.\r\n\r\n")
public class DefaultInteractor implements InteractorListener {

	/**
	 * The base returns null, so getInteractor never creates an interactor and every requestServer
	 * call fails at once unless a non-null id is supplied.
	 */
	protected String getInteractorId() {
		return null;
	}

	protected DefaultInteractor(Feature feature) {
		this.feature = feature;
	}

	/**
	 * This object is passed as the interactor's listener so that server events reach
	 * onInteractorEvent. If initInteractor throws, the field is cleared, so the next call tries to
	 * create it again.
	 */
	protected Interactor getInteractor() {
		if (interactor == null) {
			String interactorID = getInteractorId();
			if (interactorID != null) {
				interactor = feature.newInteractor(
						interactorID, this);
				try {
					interactor.initInteractor();
				} catch (Exception e) {
					interactor = null;
					e.printStackTrace();
					return null;
				}
			}
		}
		return interactor;
	}

	/**
	 * Listeners are notified in the order they were added; a listener added twice is notified
	 * twice, and remove takes out one copy.
	 */
	private List<RequestListener> requestListeners = new ArrayList<RequestListener>();

	public void addRequestListener(RequestListener l) {
		requestListeners.add(l);
	}

	public void removeRequestListener(RequestListener l) {
		requestListeners.remove(l);
	}

	/**
	 * Builds one event and delivers it to every registered listener on the calling thread before
	 * returning.
	 */
	private void fireRequestEvent(String requestName,
			EventType type) {
		
		RequestEvent event = new RequestEvent(requestName,type);
		for (RequestListener listener : requestListeners) {
			listener.onRequestEvent(event);
		}
	}


	/**
	 * Fires requestBegain first and then exactly one of requestEnd or requestFailed. Returns the
	 * empty string on every failure path, so callers check getErrorMessage() rather than the
	 * result.
	 */
	protected String requestServer(String requestName,
			DefaultProperties properties, String data) {
		fireRequestEvent(requestName, EventType.requestBegain);
		String result = "";
		byte[] replyContent = null;
		// Cleared before each request so that the wait below only stops for an error that arrives
		// during this call.
		errorMessage = null;
		try {
			if(getInteractor()==null){
				fireRequestEvent(requestName, EventType.requestFailed);
				return result;
			}
			replyContent = getInteractor().request(
					requestName, properties,
					data.getBytes(StringUtils.EncodingUTF8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (PaswException e1) {
			e1.printStackTrace();
		}  catch (IOException e1) {
			e1.printStackTrace();
		}
		// A null reply covers both a caught exception and a request that returned null; neither
		// case has its exception rethrown.
		if(replyContent==null){
			// wait up to 500ms for an error reply from the server
			for(int i=0; i<5; i++){
				if(errorMessage!=null) break;
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					// An interrupt ends the wait early and the request is still reported as
					// failed.
					break;
				}
			}
			fireRequestEvent(requestName, EventType.requestFailed);
			return result;
		}
		try {
			result = new String(replyContent,
					StringUtils.EncodingUTF8);
			fireRequestEvent(requestName, EventType.requestEnd);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			fireRequestEvent(requestName, EventType.requestFailed);
		}
		return result;
	}

	protected Feature getFeature() {
		return feature;
	}

	/**
	 * Needs a non-null interactor, and the application's support object must be a
	 * FrameworkApplicationSupportImpl, otherwise the cast or the call throws.
	 */
	protected ModuleDescriptor getModuleDescriptor() {
		return ((FrameworkApplicationSupportImpl) getFeature()
				.getSession().getApplication().getFrameworkApplicationSupport()).getExtensionManager()
				.getModuleDescriptor(getInteractor().getModuleID());
	}

	private ResourceProvider moduleResourceProvider;

	/**
	 * Created once and cached; reset does not clear it.
	 */
	protected ResourceProvider getModuleResourceProvider() {
		if (moduleResourceProvider == null) {
			moduleResourceProvider = getModuleDescriptor()
					.newResourceProvider(getFeature().getSession());
		}
		return moduleResourceProvider;
	}

	

	private Interactor interactor;
	private Feature feature;
	/**
	 * Written by onInteractorEvent and read by the polling loop in requestServer; volatile so that
	 * a write made on another thread is seen by the loop.
	 */
	private volatile String errorMessage;
	/**
	 * Milliseconds slept on each pass of the polling loop in requestServer.
	 */
	private int sleepTime = 100;
	
	/**
	 * If the message cannot be decoded, errorMessage stays null, so a waiting requestServer keeps
	 * polling until its passes run out.
	 */
	@Override
	public void onInteractorEvent(InteractorEvent event) {
		try {
			String replyContent = new String(event.getMessage(), StringUtils.EncodingUTF8);
			errorMessage =getErrorMessage(replyContent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			errorMessage =null;
		}
	}
	private static String ERROR_TAG = "Error";
	private static String ID_ATTRIBUTE = "id";
	private static String PARAMETER_NODE = "Param";
	/**
	 * If the reply does not parse as XML, the raw text is returned unchanged. Otherwise the root's
	 * id attribute picks a resource string, and the text of every Param element below the root, at
	 * any depth and in document order, fills its parameters. Example: root id "E1" with Params "a"
	 * and "b" gives the template for key "E1.LABEL", filled with [a, b].
	 */
	private String getErrorMessage(	String errorContent) {

		Document errorDom = null;
		try {
			errorDom = StringUtils.stringToDom(errorContent);
		} catch (ParserConfigurationException e) {
			return errorContent;
		} catch (SAXException e) {
			return errorContent;
		} catch (IOException e) {
			return errorContent;
		}
		String message = errorContent;
		String details = "";
		if (errorDom != null) {
			Element root = errorDom.getDocumentElement();
			String errorId = root.getAttribute(ID_ATTRIBUTE);
			NodeList children = root.getElementsByTagName(PARAMETER_NODE);
			List<String> parameters = new ArrayList<String>();
			for (int i = 0; i < children.getLength(); i++) {
				Element child = (Element) children.item(i);
				parameters.add(child.getTextContent());
			}
			message = getBundleMessage(errorId);
			details = StringUtils.replaceParameters(message, parameters);
		}
		return details;
	}
	/**
	 * A missing key gives the empty string rather than null.
	 */
	private String getBundleMessage(String resourceKey){	
		String message = getModuleResourceProvider().getString(resourceKey+".LABEL");
		if(message == null){
			return "";
		}
		return message;
	}
	public String getErrorMessage(){
		return errorMessage;
	}

	/**
	 * Errors from dispose are printed, and the field is cleared anyway, so getInteractor will
	 * create a fresh interactor.
	 */
	public void reset() {
		if(interactor!=null){
			try {
				interactor.disposeInteractor();
			} catch (PaswException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			interactor=null;
		}
	}
	

}
