/*
 * Supplies the DispatchTrait instances whose process calls generate dispatch methods.
 */
package com.selvotec.plugin.helperCodeGeneration.dispatch

interface DispatchTraitsProvider {
    fun getDispatchMethods(): List<DispatchTrait>
}
