/*
 * Null-and-empty checks for common types, plus small helpers for RecyclerView item visibility,
 * delayed EditText errors and activity state.
 */
package no.rensavo.lib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.Map;

public class ValidationUtils {
	
	public static boolean present(Object obj) {
		return obj != null;
	}
	
	public static boolean present(String str) {
		// A string of only whitespace counts as not present.
		return str != null && str.trim().length() > 0;
	}
	
	public static boolean present( Collection<?> col )
	{
		return col!=null && col.size()>0;
	}

	public static boolean present(Map<?, ?> map) {
		return map != null && map.size() > 0;
	}
	
	public static boolean present(Object[] array) {
		if (array == null || array.length == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false as soon as any player value is at least playOrder, and true otherwise,
	 * including for an empty array: playOrder 3 with {1, 2} gives true, and with {1, 3} it gives
	 * false.
	 */
	static public boolean checkPlayOrder(int playOrder, int[] players) {
		boolean isSet = true;
		for (int player : players) {
			if (player >= playOrder) {
				return !isSet;
			}
		}
		return isSet;
	}
	
	 static public void  setRVItemVisibility(View view, boolean visibility) {
		// The layout params must be RecyclerView.LayoutParams or the cast throws; hiding also sets
		// the size to zero so the item takes no space in the list.
		RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
		if (visibility) {
			 params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			 params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
			params.height = 0;
			params.width = 0;
		}
		view.setLayoutParams(params);
	}

	static public void setEditTextError(EditText etText, String text) {
		// The error appears half a second later on the main thread, from whatever thread this is
		// called.
		new Handler(Looper.getMainLooper()).postDelayed(
				() -> etText.setError(text), 500);
	}

	/**
	 * True only for an AppCompatActivity that is finishing or changing configuration; any other
	 * context is logged and reported as not destroyed.
	 */
	static public boolean checkContextIsDestroyed(Context context) {
		if (context instanceof AppCompatActivity) {
			AppCompatActivity appCompatActivity = (AppCompatActivity) context;
			if (appCompatActivity.isChangingConfigurations() || appCompatActivity.isFinishing()) {
				return true;
			} else {
				return false;
			}
		} else {
			Logger.e(" GlideUtils.checkContextIsDestroyed() - not AppCompatActivity !");
			return false;
		}
	}


}
