// Stand-in for Firebase (not served here): the database in this folder lives in the process's memory,
// so initializing the app has nothing to set up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	
	/**
	 * Returns nothing here, unlike Firebase's, which returns the FirebaseApp.
	 */
	public static void initializeApp(Context _context) {
	}
}
