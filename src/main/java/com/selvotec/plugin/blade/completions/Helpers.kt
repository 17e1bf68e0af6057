/*
 * Turns array-style input names into dot notation: user[address][city] becomes user.address.city,
 * tags[] becomes tags.
 */
package com.selvotec.plugin.blade.completions

fun String.convertInputName() = this.replace("[]", "").replace("[", ".").replace("]", "")
