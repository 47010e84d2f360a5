/*
 * Signals that ClearOldCache has finished a clear pass; it carries no result.
 */
package com.mirilor.special

interface DoneCallback {
    fun onDone()
}
