/*
 * Holds one comment message as ten public string fields, filled by the constructor and posted as a
 * ParameterMap whose keys are the POST_ constants. getPostParameters pairs each constant with its
 * field, and toString walks that same map to print every key with its value.
 */
package com.cyvivik.feedget.rating.models;

import com.cyvivik.feedget.networkclient.ParameterMap;

import java.io.Serializable;
import java.util.Set;

/**
 * Model class to send comments, feedback etc.
 */
public class CommentModel implements Serializable{

    /** Set this to keep our class serializable */
    private static final long serialVersionUID = -7966559119402126264L;

    /**
     * Each constant is the post key for the field of the same name; getPostParameters adds all
     * ten.
     */
    public static final String POST_TOKEN = "token";
    public static final String POST_TO = "to";
    public static final String POST_CC = "cc";
    public static final String POST_BCC = "bcc";
    public static final String POST_TITLE = "title";
    public static final String POST_HTMLCONTENT = "htmlcontent";
    public static final String POST_TXTCONTENT = "txtcontent";
    public static final String POST_REPLY = "reply";
    public static final String POST_SOFTWARE = "software";
    public static final String POST_VERSION = "version";

    public String mToken;
    public String mTo;
    public String mCc;
    public String mBcc;
    public String mTitle;
    public String mHtmlContent;
    public String mTxtContent;
    public String mReply;
    public String mSoftware;
    public String mVersion;

    /**
     * The text content argument comes before the HTML one, unlike the field order, so callers that
     * swap them would post HTML under txtcontent.
     */
    public CommentModel(String pToken, String pTo, String pCc, String pBcc, String pTitle,
            String pTextContent, String pHtmlContent, String pReply, String pSoftware,
            String pVersion) {
        this.mToken = pToken;
        this.mTo = pTo;
        this.mCc = pCc;
        this.mBcc = pBcc;
        this.mTitle = pTitle;
        this.mHtmlContent = pHtmlContent;
        this.mTxtContent = pTextContent;
        this.mReply = pReply;
        this.mSoftware = pSoftware;
        this.mVersion = pVersion;
    }

    /**
     * Builds a new map on each call from the current field values, so fields changed after
     * construction show up in the next call.
     */
    public ParameterMap getPostParameters() {
        ParameterMap ret = new ParameterMap();
        
        ret.add(POST_TOKEN,mToken);
        ret.add(POST_TO,mTo);
        ret.add(POST_CC,mCc);
        ret.add(POST_BCC,mBcc);
        ret.add(POST_TITLE,mTitle);
        ret.add(POST_HTMLCONTENT,mHtmlContent);
        ret.add(POST_TXTCONTENT,mTxtContent);
        ret.add(POST_REPLY,mReply);
        ret.add(POST_SOFTWARE,mSoftware);
        ret.add(POST_VERSION,mVersion);
        return  ret;
    }
    
    @Override
    public String toString(){
        
        StringBuilder sb = new StringBuilder();
        
        sb.append("Comment:{\n");
        
        Set<String> keyset = getPostParameters().keySet();
        
        for(String key : keyset){
            sb.append(key);
            sb.append(" : ");
            // Each lookup builds the map again, so with ten keys toString builds it eleven times
            // in all, counting the build for the key set.
            sb.append(getPostParameters().get(key));
            sb.append(", ");
        }
        
        return sb.toString();
        
    }
}
