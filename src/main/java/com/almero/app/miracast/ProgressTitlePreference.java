/*
 * Preference category header that can show a progress bar and an optional status text. The start
 * and stop methods record the wanted state in flags and also update the bar and text views when
 * these already exist. onCreateView inflates a fresh layout and applies the flags, so a view
 * created after startProgress or stopProgress still shows the right state. An "off" state built by
 * onCreateView is INVISIBLE and keeps its space, while stopProgress uses GONE.
 */
package com.almero.app.miracast;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressTitlePreference extends PreferenceCategory{
	private static final String TAG = "ProgressTitlePreference";
	private TextView mProgressBarText;
	private ProgressBar mProgressBar;
	/**
	 * Set by both constructors; onCreateView falls back to getContext() if it is still null.
	 */
	private Context mContext = null;
	private boolean isProgressBarOn = false;
	private boolean isProgressTextOn = false;
	/**
	 * Stored so that a view created later shows the same text that was last passed to
	 * startProgress.
	 */
	private CharSequence mProgressText = null;
	

	public ProgressTitlePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		isProgressBarOn = false;
		isProgressTextOn = false;
		
		AppLog.d(TAG, "ProgressTitlePreference >> constructor >> isProgressBarOn:"+isProgressBarOn+", isProgressTextOn : "+isProgressTextOn);
	}
	public ProgressTitlePreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		isProgressBarOn = false;
		isProgressTextOn = false;
		AppLog.d(TAG, "ProgressTitlePreference >> constructor >> isProgressBarOn:"+isProgressBarOn+", isProgressTextOn : "+isProgressTextOn);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent){
		View view = null;
		
		AppLog.d(TAG, "ProgressTitlePreference >> onCreateView >> isProgressBarOn:"+isProgressBarOn+", isProgressTextOn : "+isProgressTextOn);
		if (mContext == null)
			mContext = getContext();
		
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the Preference framework does the attaching.
		view = inflater.inflate(R.layout.preference_progress_title, null, false);
		
		// These fields are replaced on each call, so start and stop later update only the most
		// recently created view.
		mProgressBar = view.findViewById(R.id.progressBar_img);
		mProgressBarText = view.findViewById(R.id.progressBar_text_refresh);		
		
		// Off here means INVISIBLE, not GONE, so a fresh view reserves room for the bar.
		if(isProgressBarOn)
			mProgressBar.setVisibility(View.VISIBLE);
		else
			mProgressBar.setVisibility(View.INVISIBLE);
		if(isProgressTextOn) {
			mProgressBarText.setVisibility(View.VISIBLE);
			mProgressBarText.setText(mProgressText);
		}
		else
			mProgressBarText.setVisibility(View.INVISIBLE);
		
		return view;
	}
	public void startProgress()
	{
		AppLog.d(TAG, "ProgressTitlePreference >> startProgress >> isProgressBarOn:"+isProgressBarOn+", isProgressTextOn : "+isProgressTextOn);
		
		isProgressBarOn = true;
		// mProgressText is left as it was, but with the flag false onCreateView will not show it.
		isProgressTextOn = false;
		
		if(mProgressBar!=null)
			mProgressBar.setVisibility(View.VISIBLE);

		if(mProgressBarText!=null)
			mProgressBarText.setVisibility(View.INVISIBLE);
		
	}
	public void startProgress(String progressText)
	{
		AppLog.d(TAG, "ProgressTitlePreference >> startProgress(string) >> isProgressBarOn:"+isProgressBarOn+", isProgressTextOn : "+isProgressTextOn);
		
		isProgressBarOn = true;
		isProgressTextOn = true ;
		mProgressText = progressText;

		if(mProgressBar!=null)
			mProgressBar.setVisibility(View.VISIBLE);

		if(mProgressBarText!=null)
		{
			mProgressBarText.setVisibility(View.VISIBLE);
			mProgressBarText.setText(progressText);
		}
	}
	public void startProgress(int progressTextID)
	{
		AppLog.d(TAG, "ProgressTitlePreference >>startProgress(int) >> isProgressBarOn:"+isProgressBarOn+", isProgressTextOn : "+isProgressTextOn);
		
		isProgressBarOn = true;
		isProgressTextOn = true ;
		// The resource is resolved once so onCreateView can reuse the CharSequence, while the
		// existing view is set by id.
		mProgressText = getContext().getText(progressTextID);

		if(mProgressBar!=null)
			mProgressBar.setVisibility(View.VISIBLE);

		if(mProgressBarText!=null)
		{
			mProgressBarText.setVisibility(View.VISIBLE);
			mProgressBarText.setText(progressTextID);
		}
	}
	public void stopProgress()
	{
		AppLog.d(TAG, "ProgressTitlePreference >> stopProgress >>  isProgressBarOn:"+isProgressBarOn+", isProgressTextOn : "+isProgressTextOn);
		// GONE collapses the bar and text, unlike the INVISIBLE used when a view is created in the
		// off state.
		isProgressBarOn = false;
		isProgressTextOn = false;

		if(mProgressBar!=null)
			mProgressBar.setVisibility(View.GONE);

		if(mProgressBarText!=null)
			mProgressBarText.setVisibility(View.GONE);
	}
}
