/*
 * Robolectric tests that start the app's launcher activity through Launch.launch() and then check
 * its screen, its billing flow, how purchases are recorded and how crashes are handled. Purchases
 * go to the Play Store billing service of the stubs folder, which refuses every buy. Records go to
 * the in-memory Firebase database of the stubs folder. The activity and the tests share three
 * things: the "prs" preferences key "scan", which holds the plan being bought; the toasts that
 * ShadowToast counts; and the "purchase" node keyed by Build.HOST. The private fields rp and
 * readyToPurchase, and the processor's eventHandler, are read by reflection, so renaming them
 * breaks these tests.
 */
package com.v.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class InappActivityTest {
	
	/**
	 * This is the preferences file the activity writes to, so after a click the tests can read
	 * which plan is held under "scan".
	 */
	private final SharedPreferences prs = RuntimeEnvironment.getApplication().getSharedPreferences("prs", Context.MODE_PRIVATE);
	
	@Test
	public void opensTheScreenWithItsParts() throws Exception {
		// launch() returns only after the Lottie composition has loaded and the history toast has
		// appeared, or after its wait runs out.
		Activity activity = Launch.launch();
		Toolbar toolbar = activity.findViewById(R.id._toolbar);
		assertNotNull(toolbar.getNavigationIcon());
		LottieAnimationView lottie = activity.findViewById(R.id.lottie1);
		assertNotNull(lottie.getComposition());
		assertEquals(1, lottie.getRepeatCount());
		for (int id : new int[] {R.id.materialbutton1, R.id.materialbutton2, R.id.materialbutton3, R.id.textview21, R.id.textview29, R.id.textview25}) {
			// The typeface's shadow records the asset path the typeface was built from, so each of
			// these views must use fonts/lbc.ttf.
			ShadowLegacyTypeface font = Shadow.extract(((TextView) activity.findViewById(id)).getTypeface());
			assertEquals("fonts/lbc.ttf", font.getFontDescription().getFamilyName());
		}
		for (int id : new int[] {R.id.materialbutton1, R.id.materialbutton2, R.id.materialbutton3, R.id.paypal2D, R.id.cardview2, R.id.cardview1}) {
			// The cast throws ClassCastException unless the background is a GradientDrawable, so
			// this also checks the background's type.
			assertEquals(50f, ((GradientDrawable) activity.findViewById(id).getBackground()).getCornerRadius(), 0f);
		}
		TextView textview = activity.findViewById(R.id.textview);
		assertEquals(View.GONE, textview.getVisibility());
		// Build.HOST is also the key and the email of the purchase record checked in
		// completedPurchaseIsRecordedForItsPlan.
		assertEquals(Build.HOST, textview.getText().toString());
	}
	
	@Test
	public void toolbarArrowFinishes() throws Exception {
		Activity activity = Launch.launch();
		Toolbar toolbar = activity.findViewById(R.id._toolbar);
		// The navigation arrow has no id in R, so the loop finds it as the toolbar's ImageButton
		// child and clicks it.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
		}
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void billingStartsAndRestoresHistory() throws Exception {
		Activity activity = Launch.launch();
		// The stub's getPurchases returns empty lists, and restoring that history must give
		// exactly one toast during launch.
		assertTrue(ShadowToast.showedToast("onPurchaseHistoryRestored"));
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(((BillingProcessor) ReflectionHelpers.getField(activity, "rp")).isInitialized());
		assertTrue(ReflectionHelpers.<Boolean>getField(activity, "readyToPurchase"));
	}
	
	@Test
	public void planButtonsAskToBuyAndTheRefusalIsShown() throws Exception {
		Activity activity = Launch.launch();
		String[] plans = {"month", "sixmonth", "12month"};
		int[] buttons = {R.id.materialbutton1, R.id.materialbutton2, R.id.materialbutton3};
		for (int i = 0; i < plans.length; i++) {
			// The count is reset before each click, so it covers only the toast from that click.
			ShadowToast.reset();
			activity.findViewById(buttons[i]).performClick();
			// The chosen plan is stored before the buy is attempted, and it stays after the stub
			// refuses, which surfaces as a single error toast with code 101.
			assertEquals(plans[i], prs.getString("scan", ""));
			assertEquals("BillingProcessor Error :101", ShadowToast.getTextOfLatestToast());
			assertEquals(1, ShadowToast.shownToastCount());
		}
	}
	
	@Test
	public void billingErrorsAreShownButAnInvalidSignatureIsSilent() throws Exception {
		InappActivity activity = (InappActivity) Launch.launch();
		ShadowToast.reset();
		// The RESPONSE_CODE extra of a cancelled result is passed through as it is: 1 gives
		// "BillingProcessor Error :1".
		activity.onActivityResult(32459, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals("BillingProcessor Error :1", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		prs.edit().putString("scan", "month").commit();
		// The signature "forged" does not verify, so no toast is shown and "scan" still holds
		// "month", which means no purchase is recorded.
		activity.onActivityResult(32459, Activity.RESULT_OK, new Intent()
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"month\"}").putExtra("INAPP_DATA_SIGNATURE", "forged"));
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("month", prs.getString("scan", ""));
	}
	
	@Test
	public void completedPurchaseIsRecordedForItsPlan() throws Exception {
		Activity activity = Launch.launch();
		// The stub service never completes a purchase, so the test calls the processor's handler
		// directly.
		BillingProcessor.IBillingHandler handler = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "rp"), "eventHandler");
		HashMap<String, HashMap<String, Object>> records = new HashMap<>();
		// The stub database calls onChildAdded at once for existing children and again on each
		// update. It calls onChildChanged when the key already existed, which is forwarded here so
		// that both cases land in records.
		FirebaseDatabase.getInstance().getReference("purchase").addChildEventListener(new ChildEventListener() {
			public void onChildAdded(DataSnapshot _snapshot, String _previous) {
				records.put(_snapshot.getKey(), _snapshot.getValue(new GenericTypeIndicator<HashMap<String, Object>>() {}));
			}
			public void onChildChanged(DataSnapshot _snapshot, String _previous) {
				onChildAdded(_snapshot, _previous);
			}
			public void onChildMoved(DataSnapshot _snapshot, String _previous) {}
			public void onChildRemoved(DataSnapshot _snapshot) {}
			public void onCancelled(DatabaseError _error) {}
		});
		Date today = new Date();
		HashMap<String, Object> expected = new HashMap<>();
		expected.put("email", Build.HOST);
		// The date parts are zero-padded strings, e.g. March gives "03"; "on" is the string
		// "true", not a boolean.
		expected.put("year", new SimpleDateFormat("yyyy").format(today));
		expected.put("month", new SimpleDateFormat("MM").format(today));
		expected.put("day", new SimpleDateFormat("dd").format(today));
		expected.put("on", "true");
		// Each pair is the plan key and the value stored as "data": "12month" is recorded as
		// "year", and the other two under their own names.
		for (String[] plan : new String[][] {{"month", "month"}, {"sixmonth", "sixmonth"}, {"12month", "year"}}) {
			ShadowToast.reset();
			records.clear();
			prs.edit().putString("scan", plan[0]).commit();
			handler.onProductPurchased(plan[0], null);
			expected.put("data", plan[1]);
			assertEquals(expected, records.get(Build.HOST));
			assertEquals("purchase successful", ShadowToast.getTextOfLatestToast());
			// A recorded purchase sets "scan" to the string "null".
			assertEquals("null", prs.getString("scan", ""));
		}
		records.clear();
		// With "scan" at "null" no plan matches, so a further purchase adds and changes nothing
		// under "purchase".
		handler.onProductPurchased("month", null);
		assertTrue(records.isEmpty());
	}
	
	@Test
	public void crashOpensDebugActivityWithTheTrace() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The security manager allows every permission but turns System.exit into a
		// SecurityException carrying the status, so the JVM keeps running and the exit code can be
		// checked.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission _permission) {}
			@Override
			public void checkExit(int _status) {
				throw new SecurityException("exit " + _status);
			}
		});
		try {
			// The default uncaught-exception handler in place for this application receives an
			// exception with a cause, and both messages must reach the trace shown later.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom", new IllegalStateException("root cause")));
		} catch (SecurityException _exit) {
			assertEquals("exit 2", _exit.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// The handler scheduled an alarm before exiting; sending its PendingIntent starts the
		// activity that the test then reads.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(DebugActivity.class.getName(), intent.getComponent().getClassName());
		// innerText gathers the text of every view under the decor view, including the TextView
		// inside the ScrollView.
		String shown = ShadowView.innerText(Robolectric.buildActivity(DebugActivity.class, intent).setup().get().getWindow().getDecorView());
		assertTrue(shown, shown.contains("boom") && shown.contains("root cause"));
	}
	
	@Test
	public void helperCallsWorkAsWritten() throws Exception {
		InappActivity activity = (InappActivity) Launch.launch();
		for (int i = 0; i < 50; i++) {
			// Over 50 draws, both bounds are inclusive: every value lies from 1 to 3.
			int random = activity.getRandom(1, 3);
			assertTrue(random >= 1 && random <= 3);
		}
		// getDip scales by display density; at density 2, getDip(10) is 20.
		assertEquals(10 * activity.getResources().getDisplayMetrics().density, activity.getDip(10), 0.001f);
		ListView list = new ListView(activity);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
		list.setItemChecked(0, true);
		list.setItemChecked(2, true);
		list.setItemChecked(0, false);
		// Unchecking position 0 leaves only position 2, which is returned as a Double: [2.0].
		assertEquals(Arrays.asList(2.0), activity.getCheckedItemPositionsToArray(list));
		activity.showMessage("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}
}
