/* The app's start on this machine: brings the stand-ins up, points the settings at them, then runs
   the launcher ActMain in Robolectric, the host, and prints the screen that it opens. See the README. */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrador.taxiwebgps.ActMain;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

public class Host {

	public static void main(String[] args) throws Exception {
		StandIns standIns = new StandIns(0).usar();
		Result result = JUnitCore.runClasses(Start.class);
		standIns.stop();
		System.out.println(result.wasSuccessful() ? "" : result.getFailures());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Start {
		@Test
		public void start() throws Exception {
			Activity main = Robolectric.buildActivity(ActMain.class).setup().get();
			Thread.sleep(1600);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(main).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			System.out.println("Screen: " + screen.getClass().getName());
			print(screen.getWindow().getDecorView());
		}

		private static void print(View view) {
			if (view instanceof TextView) {
				System.out.println("  [" + ((TextView) view).getText() + "]");
			} else if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
