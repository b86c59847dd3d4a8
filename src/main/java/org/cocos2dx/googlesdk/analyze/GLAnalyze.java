package org.cocos2dx.googlesdk.analyze;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class GLAnalyze {
	
	static private GLAnalyze m_glAnalyze = null;
	static private FirebaseAnalytics mFirebaseAnalytics = null;
	

	/**
	 * Lazy singleton without locking.
	 */
	static public GLAnalyze getInstance()
	{
		if(m_glAnalyze == null)
		{
			m_glAnalyze = new GLAnalyze();
		}
		
		return m_glAnalyze;
	}
	
	public void initAnalyze(Context context)
	{
		// Later calls do nothing once set, and a null context leaves logging disabled.
		if(mFirebaseAnalytics == null && context != null)
		{
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
		}
	}
	
	public void setUserProperty(String key, String value)
	{
		// Before initAnalyze succeeds, calls are silently ignored.
		if(mFirebaseAnalytics != null)
		{
			mFirebaseAnalytics.setUserProperty(key, value);
		}
	}
	
	public void logEvent(String event, Bundle params)
	{
		if(mFirebaseAnalytics != null)
		{
			mFirebaseAnalytics.logEvent(event, params);
		}
	}
	
	public void logEvent(String event, String contentType, String itemId)
	{
		// Only SELECT_CONTENT is logged; any other event name is dropped. A null event throws
		// here, before the analytics check.
		if(event.equals(FirebaseAnalytics.Event.SELECT_CONTENT))
		{
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
            // Item name is the constant "name"; itemId becomes the item id and contentType the
            // content type.
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "name");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
            
            if(mFirebaseAnalytics != null)
            {
            	mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
		}
		
	}
}
