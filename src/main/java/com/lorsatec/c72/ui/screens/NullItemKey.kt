/*
 * A single shared key function that ignores its argument and always returns null.
 */
package com.lorsatec.c72.ui.screens

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
