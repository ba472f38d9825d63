/*
 * Formats a Long datestamp into a String.
 */
package com.welrolix.nanoengine.model.configuration

interface DatestampFormatFactory {

    fun formatDate(datestamp: Long): String
}
