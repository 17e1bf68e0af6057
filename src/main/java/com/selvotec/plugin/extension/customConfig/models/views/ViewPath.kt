/*
 * Pairs one view directory path with a namespace string.
 */
package com.selvotec.plugin.extension.customConfig.models.views

class ViewPath {
    var path: String = ""
    var namespace: String = ""
}
