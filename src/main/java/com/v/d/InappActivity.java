/*
 * Sells three purchase plans through an anjlab BillingProcessor and records each successful
 * purchase under the Firebase Realtime Database node "purchase". onCreate binds the views and
 * listeners first, and then initializeLogic styles the screen and calls _InApp, which sets the
 * product IDs and builds the processor. A button starts a purchase only after onBillingInitialized
 * has set readyToPurchase. Each button stores its plan in the "scan" preference before purchasing,
 * and onProductPurchased reads that preference back to choose which record to write, then resets
 * it to "null".
 */
package com.v.d;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public class InappActivity extends AppCompatActivity {
	
	private FirebaseDatabase _firebase = FirebaseDatabase.getInstance();
	
	private AppBarLayout _app_bar;
	private CoordinatorLayout _coordinator;
	private Toolbar _toolbar;
	private ScrollView vscroll1;
	private LinearLayout linear1;
	private LottieAnimationView lottie1;
	private TextView textview;
	private CardView paypal2D;
	private CardView cardview2;
	private CardView cardview1;
	private LinearLayout linear12;
	private TextView textview21;
	private MaterialButton materialbutton1;
	private LinearLayout linear14;
	private TextView textview29;
	private MaterialButton materialbutton2;
	private LinearLayout linear13;
	private TextView textview25;
	private MaterialButton materialbutton3;
	
	/**
	 * These start empty and get their IDs only in _InApp, which initializeLogic calls during
	 * onCreate; the button handlers pass them to the processor as IDs.
	 */
	private String PRODUCT_ID = "";
	private String SUBSCRIPTION_ID = "";
	private String LOG_TAG = "";
	private String SixMonth = "";
	private String year = "";
	private HashMap<String, Object> map = new HashMap<>();
	
	/**
	 * Stays null until _InApp runs; onActivityResult and updateInfoBilling dereference it
	 * directly.
	 */
	private BillingProcessor rp;
	/**
	 * Remains false until the processor calls onBillingInitialized; a tap before that only writes
	 * the "scan" preference and starts no purchase.
	 */
	private boolean readyToPurchase = false;
	private ArrayList<HashMap<String, Object>> mpll = new ArrayList<>();
	/**
	 * Replaced with a fresh instance in each purchase branch, so the stored date is the time of
	 * the callback and not of activity creation.
	 */
	private Calendar c = Calendar.getInstance();
	/**
	 * Its "scan" key carries the chosen plan from the button click to the later onProductPurchased
	 * callback, which has no other link to the button that was pressed.
	 */
	private SharedPreferences prs;
	private DatabaseReference purchase = _firebase.getReference("purchase");
	private ChildEventListener _purchase_child_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.inapp);
		// The views and prs must be bound here before initializeLogic styles them and before any
		// click handler or billing callback reads prs.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_app_bar = findViewById(R.id._app_bar);
		_coordinator = findViewById(R.id._coordinator);
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		vscroll1 = findViewById(R.id.vscroll1);
		linear1 = findViewById(R.id.linear1);
		lottie1 = findViewById(R.id.lottie1);
		textview = findViewById(R.id.textview);
		paypal2D = findViewById(R.id.paypal2D);
		cardview2 = findViewById(R.id.cardview2);
		cardview1 = findViewById(R.id.cardview1);
		linear12 = findViewById(R.id.linear12);
		textview21 = findViewById(R.id.textview21);
		materialbutton1 = findViewById(R.id.materialbutton1);
		linear14 = findViewById(R.id.linear14);
		textview29 = findViewById(R.id.textview29);
		materialbutton2 = findViewById(R.id.materialbutton2);
		linear13 = findViewById(R.id.linear13);
		textview25 = findViewById(R.id.textview25);
		materialbutton3 = findViewById(R.id.materialbutton3);
		prs = getSharedPreferences("prs", Activity.MODE_PRIVATE);
		
		// The plan is committed synchronously before the purchase begins, so onProductPurchased
		// reads "month" and not a stale value when it runs later.
		materialbutton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					prs.edit().putString("scan", "month").commit();
					if (readyToPurchase) {
						rp.purchase(InappActivity.this, PRODUCT_ID);
						rp.consumePurchase(PRODUCT_ID);
					}
				}
			});
		
		materialbutton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					prs.edit().putString("scan", "sixmonth").commit();
					if (readyToPurchase) {
						rp.purchase(InappActivity.this, SixMonth);
						rp.consumePurchase(SixMonth);
					}
				}
			});
		
		materialbutton3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					prs.edit().putString("scan", "12month").commit();
					if (readyToPurchase) {
						rp.purchase(InappActivity.this, year);
						rp.consumePurchase(year);
					}
				}
			});
		
		_purchase_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
			}
			
			@Override
			public void onChildChanged(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
			}
			
			@Override
			public void onChildMoved(DataSnapshot _param1, String _param2) {
				
			}
			
			@Override
			public void onChildRemoved(DataSnapshot _param1) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
			}
			
			@Override
			public void onCancelled(DatabaseError _param1) {
				final int _errorCode = _param1.getCode();
				final String _errorMessage = _param1.getMessage();
				
			}
		};
		purchase.addChildEventListener(_purchase_child_listener);
	}
	
	private void initializeLogic() {
		// The hidden text is not shown but still used: onProductPurchased reads it as both the
		// database child key and the "email" value of the record.
		textview.setText(Build.HOST);
		textview.setVisibility(View.GONE);
		// Billing is set up here, during creation, so initialization can finish and enable the
		// buttons before the user taps one.
		_InApp();
		lottie1.setAnimation("18631-pepapp-no-ads.json");
		// A repeat count of 1 means the animation plays once and then repeats once, two runs in
		// total.
		lottie1.setRepeatCount(1);
		// The radius and elevation are passed as raw pixel values and are not converted from dp.
		_radius_to(materialbutton1, 50, 50, "#2196F3");
		_radius_to(materialbutton2, 50, 50, "#2196F3");
		_radius_to(materialbutton3, 50, 50, "#2196F3");
		_radius_to(paypal2D, 50, 50, "#FFFFFF");
		_radius_to(cardview2, 50, 50, "#FFFFFF");
		_radius_to(cardview1, 50, 50, "#FFFFFF");
		// Each call loads the font from assets again; all six views get the same face in bold.
		materialbutton1.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/lbc.ttf"), Typeface.BOLD);
		materialbutton2.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/lbc.ttf"), Typeface.BOLD);
		materialbutton3.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/lbc.ttf"), Typeface.BOLD);
		textview21.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/lbc.ttf"), Typeface.BOLD);
		textview29.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/lbc.ttf"), Typeface.BOLD);
		textview25.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/lbc.ttf"), Typeface.BOLD);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// handleActivityResult returns true when the result belonged to the billing flow. Only
		// results it does not claim go on to the default handling.
		if (!rp.handleActivityResult(requestCode, resultCode, data))
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void _GetResponseBilling() {
	}
	
	/**
	 * Queries ownership of PRODUCT_ID and subscription to SUBSCRIPTION_ID. For example, if "month"
	 * is not owned, the first builder yields "month is  not purchased" with two spaces, because "
	 * not" follows " is ".
	 */
	private void updateInfoBilling() {
		new StringBuilder(String.valueOf(PRODUCT_ID))
		.append(" is ")
		.append(rp.isPurchased(PRODUCT_ID) ? "" : " not")
		.append(" purchased")
		.toString();
		
		new StringBuilder(String.valueOf(SUBSCRIPTION_ID))
		.append(" is ")
		.append(rp.isSubscribed(SUBSCRIPTION_ID) ? "" : " not")
		.append(" subscribed")
		.toString();
	}
	
	
	/**
	 * Assigns the IDs before constructing the processor, because the handler callbacks and the
	 * buttons read these fields.
	 */
	public void _InApp() {
		LOG_TAG = "";
		SUBSCRIPTION_ID = "sup";
		PRODUCT_ID = "month";
		SixMonth = "sixmonth";
		year = "12month";
		
		BillingProcessor.isIabServiceAvailable(this);
		rp = new BillingProcessor(this,
		"YOUR_LICENSE_KEY", 
		"YOUR_MERCHANT_ID",
		new BillingProcessor.IBillingHandler() {
			@Override
			public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
				if (prs.getString("scan", "").equals("month")) {
					SketchwareUtil.showMessage(getApplicationContext(), "purchase successful");
					c = Calendar.getInstance();
					map = new HashMap<>();
					map.put("email", textview.getText().toString());
					map.put("data", "month");
					map.put("year", new SimpleDateFormat("yyyy").format(c.getTime()));
					map.put("month", new SimpleDateFormat("MM").format(c.getTime()));
					map.put("day", new SimpleDateFormat("dd").format(c.getTime()));
					map.put("on", "true");
					// updateChildren merges these keys into the child named by the hidden text, so
					// other keys already stored under that child stay in place.
					purchase.child(textview.getText().toString()).updateChildren(map);
					map.clear();
					// Resetting to "null" means a later purchase callback that was not preceded by
					// a button click writes no record.
					prs.edit().putString("scan", "null").commit();
				}
				else {
					if (prs.getString("scan", "").equals("sixmonth")) {
						SketchwareUtil.showMessage(getApplicationContext(), "purchase successful");
						c = Calendar.getInstance();
						map = new HashMap<>();
						map.put("email", textview.getText().toString());
						map.put("data", "sixmonth");
						map.put("year", new SimpleDateFormat("yyyy").format(c.getTime()));
						map.put("day", new SimpleDateFormat("dd").format(c.getTime()));
						map.put("on", "true");
						map.put("month", new SimpleDateFormat("MM").format(c.getTime()));
						purchase.child(textview.getText().toString()).updateChildren(map);
						map.clear();
						prs.edit().putString("scan", "null").commit();
					}
					else {
						if (prs.getString("scan", "").equals("12month")) {
							SketchwareUtil.showMessage(getApplicationContext(), "purchase successful");
							c = Calendar.getInstance();
							map = new HashMap<>();
							map.put("email", textview.getText().toString());
							map.put("data", "year");
							map.put("year", new SimpleDateFormat("yyyy").format(c.getTime()));
							map.put("month", new SimpleDateFormat("MM").format(c.getTime()));
							map.put("day", new SimpleDateFormat("dd").format(c.getTime()));
							map.put("on", "true");
							purchase.child(textview.getText().toString()).updateChildren(map);
							map.clear();
							prs.edit().putString("scan", "null").commit();
						}
					}
				}
				// Runs after every branch, including the case where no branch matched.
				updateInfoBilling();
			}
			
			@Override
			public void onBillingError(int errorCode, @Nullable Throwable error) {
				String value = Integer.toString(errorCode);
				// error code 102 is not reported to the user
				if(errorCode != Constants.BILLING_ERROR_INVALID_SIGNATURE){
					// Other codes appear as a short message with the number appended, for example
					// "BillingProcessor Error :1" for code 1.
					SketchwareUtil.showMessage(getApplicationContext(), "BillingProcessor Error :".concat(value));
				}
			}
			
			@Override
			public void onBillingInitialized() {
				// This opens the gate that all three purchase buttons check.
				readyToPurchase = true;
				updateInfoBilling();
			}
			
			@Override
			public void onPurchaseHistoryRestored() {
				// Logs each owned product and subscription ID on its own line, then shows a
				// message and refreshes the status.
				for (String sku : rp.listOwnedProducts()) {
					Log.d(LOG_TAG, "Owned Managed Product: " + sku);
				}
				for (String sku : rp.listOwnedSubscriptions()) {
					Log.d(LOG_TAG, "Owned Subscription: " + sku);
				}
				SketchwareUtil.showMessage(getApplicationContext(), "onPurchaseHistoryRestored");
				updateInfoBilling();
			}
		});
	}
	
	
	/**
	 * Replaces the view's current background with a new solid fill that has rounded corners.
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a hex
	 * value without a leading "#".
	 */
	public void _radius_to(final View _view, final double _radius, final double _elevation, final String _color) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor(_color));
		gd.setCornerRadius((float)_radius);
		_view.setElevation((float)_elevation);
		_view.setBackground(gd);
	}
	
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int[] _location = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int[] _location = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions() ;
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
}
