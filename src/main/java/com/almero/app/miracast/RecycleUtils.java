package com.almero.app.miracast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases a destroyed window's view tree: each view's background and each ImageView's drawable
 * are dropped and each ViewGroup is emptied. Bitmaps are left to the resource cache that shares
 * them, so none is recycled here.
 */
public class RecycleUtils {

	public static void recursiveRecycle(View root) {
		if (root == null)
			return;

		root.setBackground(null);

		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// An AdapterView does not support removeAllViews; its adapter owns the children.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}

		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}
}
