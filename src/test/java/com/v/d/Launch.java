// The start: does the Android launcher's part under Robolectric (run by `mvn -q test -Dtest=Launch`). Not a test.
package com.v.d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.android.vending.billing.PlayStoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Native graphics mode draws real pixels, so the PNG written by start() shows the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	
	// Binds the Play Store stand-in, starts the launcher activity of com.v.d and lets it load.
	static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Any bindService to this component gets the stub's binder, which answers the billing
		// library's calls.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", PlayStoreBillingService.class.getName()), new PlayStoreBillingService());
		// The activity is found through the manifest's launcher entry, and tests that need its own
		// methods cast the result to InappActivity.
		Intent main = app.getPackageManager().getLaunchIntentForPackage("com.v.d");
		// setup() runs the activity through create, start, resume and visible before its views are
		// read.
		Activity activity = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
		LottieAnimationView lottie = activity.findViewById(R.id.lottie1);
		// Lottie and the billing history load on other threads, then post back to the main looper.
		for (int i = 0; i < 500 && (lottie.getComposition() == null || !ShadowToast.showedToast("onPurchaseHistoryRestored")); i++) {
			// Each round runs the tasks posted to the main looper and then waits 10 ms. After 500
			// rounds, about 5 seconds, the activity is returned whether or not loading has
			// finished.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return activity;
	}
	
	@Test
	public void start() throws Exception {
		Activity activity = launch();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, which is the project folder under Maven.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + activity.getComponentName().getClassName() + "; its screen is in target/screen.png");
	}
}
