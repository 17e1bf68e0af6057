/*
 * An exception that carries only a message.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.api

class ApiException(message: String) : Exception(message)
