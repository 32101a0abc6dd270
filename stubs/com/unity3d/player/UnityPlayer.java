// Stand-in for the Unity engine, which is not rebuilt: records each message to the game as an
// android.util.Log line under the tag "Unity", as "object method text".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String obj, String method, String text) {
		Log.i("Unity", obj + " " + method + " " + text);
	}
}
