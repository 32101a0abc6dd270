// The start: does Unity's part for MainActivity under Robolectric. It launches the activity from
// the manifest as the launcher would and prints the app's log lines, the messages to the game
// among them (tag "Unity"). Then each line of standard input names a MainActivity method, with an
// optional text argument after a space; the method is called, and every activity that it started
// is printed. The end of input ends it.
package com.elvinia.cqkg.guopan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] call = line.trim().split(" ", 2);
			System.out.println("> " + line);
			try {
				if (call.length > 1) {
					MainActivity.class.getDeclaredMethod(call[0], String.class).invoke(activity, call[1]);
				} else {
					MainActivity.class.getDeclaredMethod(call[0]).invoke(activity);
				}
			} catch (ReflectiveOperationException e) {
				System.out.println(e);
			}
			for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
				System.out.println("started " + started.toUri(0));
			}
		}
	}
}
