/*
 * Shared resolver instances, one static and one deep, created once at load.
 */
@file:JvmName("StringValueResolverKt")

package com.selvotec.plugin.common.stringValues

val staticStringValueResolver = StaticStringValueResolver()
val deepStringValueResolver = DeepStringValueResolver()
