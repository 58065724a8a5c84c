/*
 * Stand-in for the Firebase SDK (not served by any registry here): only what the app calls.
 */
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)
