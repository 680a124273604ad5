// Stand-in for the Firebase Realtime Database (not served here): names the type a snapshot's value is read as.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
