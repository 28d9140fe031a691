/* Stand-in for Google Play services' Tasks API: a task that is already complete when handed out. */
package com.google.android.gms.tasks

class Task<TResult> private constructor(private val result: TResult?, private val exception: Exception?) {
    /**
     * Listeners run within this call here, while the real Task posts them to the main thread.
     */
    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> {
        @Suppress("UNCHECKED_CAST")
        if (exception == null) listener.onSuccess(result as TResult)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        exception?.let { listener.onFailure(it) }
        return this
    }

    companion object {
        internal fun <TResult> forResult(result: TResult) = Task(result, null)
        internal fun <TResult> forException(exception: Exception) = Task<TResult>(null, exception)
    }
}

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
