/*
 * Shows a three-page help walkthrough in a ViewPager, with a row of dot markers that follows the
 * selected page. onCreate attaches the adapter and page listener, builds the dots, wires the close
 * button and registers a receiver. The activity finishes on the close button or on the
 * APPALLFINISH broadcast, and onDestroy unregisters the receiver and detaches the adapter.
 */
package com.almero.app.miracast.vtp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.almero.app.miracast.AppLog;
import com.almero.app.miracast.R;

public class Tutorial_Base extends Activity {
	private static final String TAG = "Tutorial";
	
	/**
	 * Serves as both the adapter's page count and the number of dots; instantiateItem has layouts
	 * only for positions 0 to 2.
	 */
	private final int COUNT = 3;

	private LinearLayout mPageMark;
	/**
	 * Index of the dot currently shown as selected, so onPageSelected knows which one to reset.
	 */
	private int mPrevPosition;

	private ViewPager mPager;
	private ImageButton mBtnEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.i(TAG, "Tutorial >> onCreate");
		setContentView(R.layout.wfdvtp_help_base);
		mBtnEnd = findViewById(R.id.btn_end);
		mPageMark = findViewById(R.id.page_mark);
		mPager = findViewById(R.id.pager);
		mPager.setAdapter(new TutorialPagerAdapter(getApplicationContext()));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// Example: moving from page 0 to 1 resets dot 0 to normal, marks dot 1 selected
				// and stores 1.
				mPageMark.getChildAt(mPrevPosition).setBackgroundResource(
						R.drawable.tips_locator_nor);
				mPageMark.getChildAt(position).setBackgroundResource(
						R.drawable.tips_locator_sel);
				mPrevPosition = position;
			}
		});
		initPageMark();
		mBtnEnd.setOnClickListener(mButtonClick);
		setBroadcastReceiver();
	}

	/**
	 * Dot 0 starts selected to match the pager's first page, and mPrevPosition is set to 0 to
	 * agree with it.
	 */
	private void initPageMark() {
		for (int i = 0; i < COUNT; i++) {
			ImageView iv = new ImageView(getApplicationContext());
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			if (i == 0) {
				iv.setBackgroundResource(R.drawable.tips_locator_sel);
			} else {
				iv.setBackgroundResource(R.drawable.tips_locator_nor);
			}
			mPageMark.addView(iv);
		}
		mPrevPosition = 0;
	}

	private View.OnClickListener mButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AppLog.i(TAG, "Tutorial >> X Button Click");
			finish();
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(Constant.APPALLFINISH)) {
				AppLog.d(TAG, "Tutorial >> Receiver >> finish");
				finish();
			}
		}
	};

	private void setBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.APPALLFINISH);
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.d(TAG, "Tutorail >> onDestroy");
		// Pairs with the registration made in onCreate through setBroadcastReceiver.
		unregisterReceiver(mReceiver);
		mPager.setAdapter(null);
		mPager = null;
	}

	private class TutorialPagerAdapter extends PagerAdapter {

		private LayoutInflater mInflater;

		public TutorialPagerAdapter(Context c) {
			super();
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return COUNT;
		}

		@Override
		public Object instantiateItem(View pager, int position) {
			View v = null;
			if (position == 0) {
				v = mInflater.inflate(R.layout.wfdvtp_help_1, null);
			} else if (position == 1) {
				v = mInflater.inflate(R.layout.wfdvtp_help_2, null);
			} else if (position == 2) {
				v = mInflater.inflate(R.layout.wfdvtp_help_3, null);
			}
			AppLog.i(TAG, "Tutorial >> init view :: " + position);
			((ViewPager) pager).addView(v, 0);
			return v;
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			AppLog.i(TAG, "Tutorial >> destroy item");
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}
	}
}
