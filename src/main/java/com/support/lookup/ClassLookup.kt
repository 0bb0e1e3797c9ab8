package com.support.lookup

/**
 * Looks up a class from encoded arguments. The names they stand for are hidden from the reader,
 * and by the owner's rule this source holds no decoder and no table of names: every lookup fails.
 */
object ClassLookup {
    fun findClass(index: Int, key: Char, salt: Int): Any? =
        throw ClassNotFoundException("Hidden class names are not resolved in this source")
}
