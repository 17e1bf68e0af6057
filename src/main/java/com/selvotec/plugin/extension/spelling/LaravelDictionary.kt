/*
 * Supplies a fixed list of Laravel-related words that the spellchecker should accept. Both
 * contains and lookup read the list through getWords, so this one set answers every query. The
 * companion exposes a single shared instance for the runtime provider to hand out.
 */
package com.selvotec.plugin.extension.spelling

import com.intellij.spellchecker.dictionary.Dictionary

class LaravelDictionary : Dictionary {
    /**
     * Every entry is lowercase and is compared exactly, so a word matches only in the listed form;
     * the repeated "infolists" collapses to one entry because this is a set.
     */
    private val initWords = setOf(
        "authenticatable",
        "fillable", "arrayable",

        "notifiabletype",

        "bootstrappers", "contextful", "conditionable",

        "excluder", "obfuscator", "obfuscators",
        "targetable",

        "webhook", "webhooks",

        // owners
        "barryvdh", "fideloper", "guzzlehttp", "livewire", "fzaninotto", "nunomaduro",

        "confirmable", "csrf", "encrypter",


        "autoloaded",

        "websockets",

        "dynamodb", "sasl",

        "pgsql", "sslmode", "sqlsrv", "phpredis",

        "bcrypt", "errorlog", "papertrail", "smtp",
        "mailgun", "facto", "beanstalkd",

        "uuids", "tokenable",

        "otwell",

        "heroicon", "prunable", "mailable",
        "nwidart", "adriel", "lorisleiva", "wendelladriel", "ulid", "fbclid", "autoloading",
        // Others
        "astrotomic", "heroicons", "infolists", "kirschbaum",
        "lody", "lwwcas", "termwind", "voke", "failer", "stringable",
        "fakerphp", "endfragment", "tpetry", "staudenmeir", "vonage", "infolist", "infolists"
    )

    @Deprecated("Deprecated in Java")
    override fun contains(word: String): Boolean {
        // Performs the same exact membership test as lookup, but returns it as a boolean.
        return word in words
    }

    override fun lookup(word: String): Dictionary.LookupStatus {
        // Example: "livewire" yields Present, while "Livewire" and any unlisted word yield Alien
        // rather than Absent.
        return when (word) {
            in words -> Dictionary.LookupStatus.Present
            else -> Dictionary.LookupStatus.Alien
        }
    }

    override fun getWords(): Set<String> {
        return initWords
    }

    override fun getName() = "Laravel Idea dictionary"

    companion object {
        /**
         * The instance that LaravelRuntimeDictionaryProvider returns on every call.
         */
        val INSTANCE = LaravelDictionary()
    }
}
