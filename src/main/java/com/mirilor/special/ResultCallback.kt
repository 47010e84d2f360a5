/*
 * Carries a yes/no answer; ClearOldCache passes true when unowned cache files exist.
 */
package com.mirilor.special

interface ResultCallback {
    fun onResult(result:Boolean)
}
