/*
 * Applies the saved night-mode setting once at process start, before any activity is created, by
 * reading an int from private preferences and passing it to AppCompatDelegate.
 */
package com.dalratix.av.musiccastcontroller.devices;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * アプリデータクラス
 */
public final class TempData extends Application
{
    @Override
    public void onCreate()
    {
    	super.onCreate();

    	// アプリの設定情報からテーマを設定。
    	SharedPreferences sp = getSharedPreferences("app_theme.dat", Context.MODE_PRIVATE);
    	// -1 is the fallback when nothing has been stored; on API 29 and above it is passed
    	// through unchanged.
    	int theme = sp.getInt("key_app_theme", -1);

    	if (Build.VERSION.SDK_INT < 29)
    	{
    		// Android 10 未満はテーマ「未設定」時に「電池消費量の節約」を設定する
			theme = (theme == -1) ? 3 : theme;
		}

    	AppCompatDelegate.setDefaultNightMode(theme);
    }
}
