/*
 * Completes cache store names from the keys under cache.stores.
 */
package com.selvotec.plugin.misc

class CacheDriversCompletion : ConfigRootBasedCompletion("cache.stores")
