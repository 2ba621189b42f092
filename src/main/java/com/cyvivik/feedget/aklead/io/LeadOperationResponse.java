package com.cyvivik.feedget.aklead.io;

import java.io.Serializable;

/**
 * Result of a call to the lead web service: its status, its error and its parsed content. It
 * goes from the service to the screens in a local broadcast, which hands the object on as is.
 */
public class LeadOperationResponse implements Serializable {

	private static final long serialVersionUID = 1312161452L;

	protected boolean mWsStatus;
	protected int mErrorCode = -1;
	protected String mErrorMessage;
	/** A parsed object, a list of them, or null */
	protected transient Object mContent;

	public boolean getWsStatus() {
		return mWsStatus;
	}

	public void setWsStatus(boolean wsStatus) {
		mWsStatus = wsStatus;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public Object getContent() {
		return mContent;
	}

	public void setContent(Object content) {
		mContent = content;
	}

	@Override
	public String toString() {
		return "LeadOperationResponse status=" + mWsStatus + " errorCode=" + mErrorCode + " errorMessage=" + mErrorMessage + " content=" + mContent;
	}
}
