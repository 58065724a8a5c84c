/*
 * Loads the movie list and a user's profile from Firestore, and writes profile, favourite and
 * subscription changes for the signed-in user. Each outcome is exposed through a pair of LiveData:
 * one for the result and one for an error message. Every public method launches a coroutine on the
 * IO dispatcher and posts its outcome with postValue, so observers receive it on the main thread.
 * Reads await the Firestore task, while writes attach success and failure listeners instead.
 * Because Firestore's update fails on a missing document, createUser must run before updateUser,
 * addFavt, removeFavt or updateSubscription, and those four also need a signed-in user.
 */
package com.zenreria.angurapp.firebase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.zenreria.angurapp.Constants
import com.zenreria.angurapp.data.MovieData
import com.zenreria.angurapp.data.UserData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class AngoorViewmodel : ViewModel()
{
    private val firestore = FirebaseFirestore.getInstance()
    private val firebaseAuth = FirebaseAuth.getInstance()
    private val moviesCollection = firestore.collection(Constants.MOVIESCOLLECTION)
    private val userCollection = firestore.collection(Constants.USERSCOLLECTION)

    private val _allMovies: MutableLiveData<List<MovieData>> = MutableLiveData()
    var allMovies: LiveData<List<MovieData>> = _allMovies

    private val _errorMovies: MutableLiveData<String?> = MutableLiveData()
    var errorMovies: LiveData<String?> = _errorMovies

    /**
     * Suspends on await until the query finishes, so both success and failure pass through this
     * try. An empty collection posts an empty list, not an error.
     */
    fun getAllMovies() = viewModelScope.launch(Dispatchers.IO)
    {
        try
        {
            val res = moviesCollection.get().await()

            val dataResponses =
                res.toObjects(MovieData::class.java)

            _allMovies.postValue(dataResponses)

        }
        catch (e: Exception)
        {
            _errorMovies.postValue(e.message)
        }
    }

    private val _userCreatedLive: MutableLiveData<String?> = MutableLiveData()
    var userCreatedLive: LiveData<String?> = _userCreatedLive

    private val _errorUserCreatedLive: MutableLiveData<String?> = MutableLiveData()
    var errorUserCreatedLive: LiveData<String?> = _errorUserCreatedLive

    /**
     * set replaces the whole document keyed by userId, so calling it for an existing user
     * overwrites what is stored there. Nothing waits on the task, so the try catches only errors
     * raised while building the request; Firestore failures arrive through the failure listener.
     */
    fun createUser(userData: UserData) = viewModelScope.launch(Dispatchers.IO)
    {
        try
        {
            userCollection.document(userData.userId).set(userData).addOnSuccessListener {
                _userCreatedLive.postValue("Success")
            }.addOnFailureListener {
                _errorUserCreatedLive.postValue(it.message)
            }

        }
        catch (e: Exception)
        {
            _errorUserCreatedLive.postValue(e.message)
        }
    }

    /**
     * Shared by updateUser, addFavt and removeFavt, so observers tell them apart by the posted
     * text: Success, Added or Removed.
     */
    private val _userFavtLive: MutableLiveData<String?> = MutableLiveData()
    var userFavtLive: LiveData<String?> = _userFavtLive

    private val _errorUserFavtLive: MutableLiveData<String?> = MutableLiveData()
    var errorUserFavtLive: LiveData<String?> = _errorUserFavtLive

    fun updateUser(name: String, email: String, phone: String) = viewModelScope.launch(
        Dispatchers.IO)
    {
        try
        {
            // The uid!! throws when no user is signed in, and the catch below turns that into a
            // message on _errorUserFavtLive.
            userCollection.document(firebaseAuth.uid!!)
                .update(mapOf("userName" to name, "mobile" to phone, "place" to email))
                .addOnSuccessListener {
                    _userFavtLive.postValue("Success")
                }.addOnFailureListener {
                    _errorUserFavtLive.postValue(it.message)
                }

        }
        catch (e: Exception)
        {
            _errorUserFavtLive.postValue(e.message)
        }
    }
    fun addFavt(movieId: String) = viewModelScope.launch(Dispatchers.IO)
    {
        try
        {
            userCollection.document(firebaseAuth.uid!!)
                .update("favtMovies", FieldValue.arrayUnion(movieId))
                .addOnSuccessListener {
                    _userFavtLive.postValue("Added")
                }.addOnFailureListener {
                    _errorUserFavtLive.postValue(it.message)
                }

        }
        catch (e: Exception)
        {
            _errorUserFavtLive.postValue(e.message)
        }
    }

    fun removeFavt(movieId: String) = viewModelScope.launch(Dispatchers.IO)
    {
        try
        {
            userCollection.document(firebaseAuth.uid!!)
                .update("favtMovies", FieldValue.arrayRemove(movieId))
                .addOnSuccessListener {
                    _userFavtLive.postValue("Removed")
                }.addOnFailureListener {
                    _errorUserFavtLive.postValue(it.message)
                }

        }
        catch (e: Exception)
        {
            _errorUserFavtLive.postValue(e.message)
        }
    }

    private val _userSubscriptionLive: MutableLiveData<String?> = MutableLiveData()
    var userSubscriptionLive: LiveData<String?> = _userSubscriptionLive

    private val _errorUserSubscriptionLive: MutableLiveData<String?> = MutableLiveData()
    var errorUserSubscriptionLive: LiveData<String?> = _errorUserSubscriptionLive
    fun updateSubscription(plan: String, subscribedDate: Long) = viewModelScope.launch(Dispatchers.IO)
    {
        try
        {
            // Writes plan and subscribedDate in one update, so both fields change together or
            // neither does.
            userCollection.document(firebaseAuth.uid!!)
                .update(mapOf("plan" to plan, "subscribedDate" to subscribedDate))
                .addOnSuccessListener {
                    _userSubscriptionLive.postValue("Success")
                }.addOnFailureListener {
                    _errorUserSubscriptionLive.postValue(it.message)
                }

        }
        catch (e: Exception)
        {
            _errorUserSubscriptionLive.postValue(e.message)
        }
    }

    private val _userLive: MutableLiveData<UserData> = MutableLiveData()
    var userLive: LiveData<UserData> = _userLive

    private val _errorUserLive: MutableLiveData<String?> = MutableLiveData()
    var errorUserLive: LiveData<String?> = _errorUserLive
    fun getUser(userId: String) = viewModelScope.launch(Dispatchers.IO)
    {
        try
        {
            val res = userCollection.document(userId).get().await()
            val resData = res.toObject(UserData::class.java)
            // toObject gives null when the document does not exist. That case is reported as the
            // literal text null rather than an exception message.
            if (resData != null)
            {
                _userLive.postValue(resData)
            }else{
                _errorUserLive.postValue("null")
            }


        }
        catch (e: Exception)
        {
            _errorUserLive.postValue(e.message)
        }
    }
}
