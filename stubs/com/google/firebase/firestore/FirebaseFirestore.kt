/*
 * Stand-in for Cloud Firestore, a server that can't be had here: a small working document store
 * in memory. Each document is a field map (a Gson JsonObject) made from the object's fields, and
 * read back into the class asked for. Collections list their documents in document id order, as
 * the service does. Nothing is preloaded: a run or a test puts its documents in through set().
 * Results come as play-services Tasks, whose listeners run on the main thread.
 */
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.TreeMap

internal val gson = Gson()

class FirebaseFirestore private constructor() {
    internal val collections = HashMap<String, TreeMap<String, JsonObject>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    companion object {
        private var instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance

        /** For tests: empties every collection. */
        internal fun reset() {
            instance = FirebaseFirestore()
        }
    }
}

class CollectionReference internal constructor(internal val db: FirebaseFirestore, private val path: String) {
    internal fun documents() = db.collections.getOrPut(path) { TreeMap() }

    fun document(documentPath: String) = DocumentReference(this, documentPath)

    fun get(): Task<QuerySnapshot> = synchronized(db) {
        Tasks.forResult(QuerySnapshot(documents().values.map { QueryDocumentSnapshot(it.deepCopy()) }))
    }
}

class DocumentReference internal constructor(private val collection: CollectionReference, private val id: String) {

    fun set(data: Any): Task<Void> = synchronized(collection.db) {
        collection.documents()[id] = gson.toJsonTree(data).asJsonObject
        Tasks.forResult(null)
    }

    fun get(): Task<DocumentSnapshot> = synchronized(collection.db) {
        Tasks.forResult(DocumentSnapshot(collection.documents()[id]?.deepCopy()))
    }

    /** Fails, as the service does, when the document doesn't exist. */
    fun update(data: Map<String, Any?>): Task<Void> = synchronized(collection.db) {
        val fields = collection.documents()[id]
            ?: return Tasks.forException(FirebaseException("NOT_FOUND: No document to update: $id"))
        for ((field, value) in data) {
            fields.add(field, if (value is FieldValue) value.applyTo(fields.get(field)) else gson.toJsonTree(value))
        }
        Tasks.forResult(null)
    }

    fun update(field: String, value: Any?): Task<Void> = update(mapOf(field to value))
}

open class DocumentSnapshot internal constructor(internal val fields: JsonObject?) {
    /** Null when the document doesn't exist. */
    open fun <T> toObject(valueType: Class<T>): T? = fields?.let { gson.fromJson(it, valueType) }
}

class QueryDocumentSnapshot internal constructor(fields: JsonObject) : DocumentSnapshot(fields) {
    override fun <T> toObject(valueType: Class<T>): T = gson.fromJson(fields, valueType)
}

class QuerySnapshot internal constructor(private val documents: List<QueryDocumentSnapshot>) :
    Iterable<QueryDocumentSnapshot> {
    override fun iterator() = documents.iterator()

    fun <T> toObjects(clazz: Class<T>): List<T> = documents.map { it.toObject(clazz) }
}

/** Array union adds the items the array lacks; array remove takes out every copy of each item. */
abstract class FieldValue internal constructor(private val elements: List<JsonElement>) {
    internal fun applyTo(current: JsonElement?): JsonArray {
        val array = if (current is JsonArray) current.deepCopy() else JsonArray()
        for (element in elements) change(array, element)
        return array
    }

    protected abstract fun change(array: JsonArray, element: JsonElement)

    companion object {
        @JvmStatic
        fun arrayUnion(vararg elements: Any): FieldValue = object : FieldValue(elements.map(gson::toJsonTree)) {
            override fun change(array: JsonArray, element: JsonElement) {
                if (!array.contains(element)) array.add(element)
            }
        }

        @JvmStatic
        fun arrayRemove(vararg elements: Any): FieldValue = object : FieldValue(elements.map(gson::toJsonTree)) {
            override fun change(array: JsonArray, element: JsonElement) {
                while (array.remove(element)) continue
            }
        }
    }
}
