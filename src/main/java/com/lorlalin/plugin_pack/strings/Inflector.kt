package com.lorlalin.plugin_pack.strings

import java.util.LinkedList
import java.util.regex.Pattern

/**
 * Converts English words between singular and plural using ordered regex rules. The first rule
 * that matches anywhere in the word wins. Whole-word exception lists are checked before any rule.
 */
class Inflector {

    /**
     * Plural rules in insertion order. Irregular pairs are added before the general patterns, so
     * they are tried first.
     */
    private val plurals = LinkedList<Rule>()
    /**
     * Singular rules, ordered the same way as the plural rules.
     */
    private val singulars = LinkedList<Rule>()
    /**
     * Words left unchanged in both directions. They are checked with Regex.matches, so a pattern
     * must match the whole trimmed word. Unlike the rules, these checks are case-sensitive:
     * "Maltese" matches but "maltese" does not.
     */
    private val exceptions = LinkedHashSet<Regex>()
    /**
     * Consulted only by singularize.
     */
    private val singularExceptions = LinkedHashSet<Regex>()
    /**
     * Consulted only by pluralize.
     */
    private val pluralExceptions = LinkedHashSet<Regex>()

    /**
     * Runs after the property initializers because it is declared below them. Moved above the
     * fields, initialize would see collections that are still null.
     */
    init {
        initialize()
    }

    companion object {
        /**
         * Shared instance, created once when the companion object is first loaded. Its rule lists
         * are written only during construction.
         */
        val INSTANCE = Inflector()
    }

    fun pluralize(word: String): String {
        // Matching and conversion use the trimmed text, but the empty and exception paths return
        // the untrimmed argument, so " sheep " comes back as " sheep ".
        val wordStr = word.trim()
        if (wordStr.isEmpty()) {
            return word
        }

        // last() cannot fail here because the empty case has already returned. A trailing digit
        // appends "_s", so "item2" becomes "item2_s", which singularize reverses.
        if (wordStr.last() in '0'..'9') {
            return wordStr + "_s"
        }

        // A hit in either set stops conversion. For example, "software" fully matches "\\w+ware$".
        if (pluralExceptions.any { it.matches(wordStr) } || exceptions.any { it.matches(wordStr) }) {
            return word
        }

        // The plural rules always produce a result because the last one, "$" to "s", finds a match
        // in any string.
        val word2 = convertWord(wordStr, plurals)
        return word2
    }

    fun singularize(word: String): String {
        val wordStr = word.trim()
        // Reverses the digit suffix added by pluralize, so "item2_s" gives "item2". This runs
        // before the exception checks and returns the trimmed text.
        if (wordStr.endsWith("_s")) {
            return wordStr.removeSuffix("_s")
        }
        if (singularExceptions.any { it.matches(wordStr) } || exceptions.any { it.matches(wordStr) }) {
            return word
        }
        // When no singular rule matches, as with "box", the word is returned unchanged.
        return convertWord(wordStr, singulars)
    }

    /**
     * Tries the rules in list order and returns the first non-null rewrite. A null from Rule.apply
     * means no match, so the next rule is tried; the unchanged word is the fallback.
     */
    private fun convertWord(word: String, rules: List<Rule>): String {
        // Covers the singularize path, which has no empty check of its own.
        if (word.isEmpty()) {
            return word
        }
        return rules.firstNotNullOfOrNull { it.apply(word) } ?: word
    }

    private fun addPlural(rule: String, replacement: String) {
        val rule = Rule(rule, replacement)
        plurals.add(rule)
    }

    private fun addSingular(rule: String, replacement: String) {
        val rule = Rule(rule, replacement)
        singulars.add(rule)
    }

    private fun setSingulars(vararg pairs: Pair<String, String>) {
        pairs.forEach { addSingular(it.first, it.second) }
    }

    private fun setPlurals(vararg pairs: Pair<String, String>) {
        pairs.forEach { pair ->
            addPlural(pair.first, pair.second)
        }
    }

    /**
     * Each pair becomes two anchored whole-word rules that capture the first letter, so its case
     * survives. "child"/"children" yields "^(c)hild$" to "$1hildren", turning "Child" into
     * "Children". Both strings must be non-empty because index 0 is read. A duplicate pair such as
     * "criterion" adds rules that never fire, since the identical earlier rule matches first.
     */
    private fun setIrregulars(vararg pairs: Pair<String, String>) {
        for (o in pairs) {
            val singular = o.first
            val plural = o.second
            // A one-letter word leaves an empty remainder, so its pattern becomes "^(x)$".
            val singularRemainder = if (singular.length > 1) singular.substring(1) else ""
            val pluralRemainder = if (plural.length > 1) plural.substring(1) else ""
            addPlural("^(" + singular[0] + ")" + singularRemainder + "$", "$1$pluralRemainder")
            addSingular("^(" + plural[0] + ")" + pluralRemainder + "$", "$1$singularRemainder")
        }
    }

    private fun setExceptions(vararg rules: String) {
        exceptions.addAll(rules.map { Regex(it) })
    }
    private fun setPluralExceptions(vararg rules: String) {
        pluralExceptions.addAll(rules.map { Regex(it) })
    }
    private fun setSingularExceptions(vararg rules: String) {
        singularExceptions.addAll(rules.map { Regex(it) })
    }

    private fun initialize() {
        // Whole-word, case-sensitive patterns. "\\w+media" covers words such as "multimedia", and
        // "sea[- ]bass" accepts either a hyphen or a space.
        setExceptions(
            "\\w+media", "advice", "aircraft", "amoyese", "art", "audio", "baggage",
            "bison", "borghese", "bream", "breeches", "britches", "buffalo",
            "butter", "cantus",
            "carp", "cattle", "chassis", "clippers",
            "clothing", "coal", "cod", "coitus",
            "compensation", "congoese", "contretemps",
            "coreopsis", "corps", "cotton",
            "data", "debris", "deer",
            "diabetes", "djinn",
            "education", "eland", "elk",
            "emoji", "equipment", "evidence",
            "faroese", "feedback", "fish", "flounder", "flour",
            "foochowese", "food", "furniture",
            "gallows", "genevese", "genoese", "gilbertese", "gold",
            "headquarters", "herpes", "hijinks", "homework", "hottentotese",
            "impatience", "information", "innings",
            "jackanapes", "jeans", "jedi", "kin", "kiplingese", "knowledge", "kongoese",
            "leather", "love", "lucchese",
            "luggage", "mackerel", "Maltese",
            "management", "metadata", "mews",
            "money", "moose", "mumps", "music",
            "nankingese", "news", "nexus", "niasese", "nutrition",
            "offspring", "oil",
            "patience", "pekingese", "piedmontese", "pincers", "pistoiese",
            "plankton", "pliers", "pokemon", "police",
            "polish", "portuguese", "proceedings",
            "progress",
            "rabies", "rain", "research",
            "rhinoceros", "rice",
            "salmon", "sand", "sarawakese", "scissors", "sea[- ]bass", "series",
            "shavese", "shears", "sheep", "siemens",
            "silk", "sms", "soap", "social media", "spam", "species",
            "staff", "sugar", "swine",
            "talent", "toothpaste", "traffic", "travel", "trousers",
            "trout", "tuna",
            "us", "vermontese", "vinegar",
            "weather", "wenchowese", "wheat", "whiting", "wildebeest",
            "wood", "wool",
            "yengeese",
            "trivia"
        )
        // Keeps forms that are already plural, such as "people", from gaining another "s" through
        // the catch-all rule.
        setPluralExceptions("people", "\\w+ware\$", "media")
        // ".*ss" stops the final singular rule, "s$" to "", from turning "glass" into "glas".
        setSingularExceptions(".*ss", "clothes", "fascia", "fuchsia", "galleria", "mafia", "militia", "pants", "petunia", "sepia", "utopia")
        // Registered before setPlurals and setSingulars, so these exact words override the general
        // patterns.
        setIrregulars(
            "atlas" to "atlases", "axe" to "axes", "beef" to "beefs", "blouse" to "blouses", "brother" to "brothers",
            "cafe" to "cafes", "cave" to "caves", "chateau" to "chateaux", "niveau" to "niveaux",
            "child" to "children", "canvas" to "canvases", "cookie" to "cookies", "corpus" to "corpuses",
            "cow" to "cows", "criterion" to "criteria", "curriculum" to "curricula", "demo" to "demos",
            "domino" to "dominoes", "echo" to "echoes", "foot" to "feet",
            "fungus" to "fungi", "ganglion" to "ganglions", "gas" to "gases", "genie" to "genies",
            "genus" to "genera", "goose" to "geese", "graffito" to "graffiti",
            "hippopotamus" to "hippopotami", "hoof" to "hoofs", "human" to "humans",
            "iris" to "irises", "larva" to "larvae", "leaf" to "leaves",
            "lens" to "lenses", "loaf" to "loaves", "man" to "men",
            "medium" to "media", "memorandum" to "memoranda",
            "money" to "monies", "mongoose" to "mongooses", "motto" to "mottoes", "move" to "moves",
            "mythos" to "mythoi", "niche" to "niches", "nucleus" to "nuclei", "numen" to "numina",
            "occiput" to "occiputs", "octopus" to "octopuses",
            "opus" to "opuses", "ox" to "oxen", "passerby" to "passersby",
            "penis" to "penises", "person" to "people",
            "plateau" to "plateaux", "runner-up" to "runners-up",
            "safe" to "safes", "sex" to "sexes",
            "sieve" to "sieves", "soliloquy" to "soliloquies", "son-in-law" to "sons-in-law",
            "syllabus" to "syllabi", "testis" to "testes", "thief" to "thieves",
            "tooth" to "teeth", "tornado" to "tornadoes", "trilby" to "trilbys",
            "turf" to "turfs", "valve" to "valves", "volcano" to "volcanoes",
            "abuse" to "abuses", "avalanche" to "avalanches", "cache" to "caches",
            "criterion" to "criteria", "curve" to "curves", "emphasis" to "emphases",
            "foe" to "foes", "grave" to "graves", "hoax" to "hoaxes",
            "medium" to "media", "neurosis" to "neuroses", "save" to "saves",
            "wave" to "waves", "oasis" to "oases", "valve" to "valves"
            ,"zombie" to "zombies"
        )
        // Order matters here. Latin "-us" words such as "cactus" hit the "i" rule before "us$" to
        // "uses", which then handles "bonus" to "bonuses". In the "fe"/"f" rule only one group
        // takes part, and the other group is replaced by nothing: "knife" gives "kni"+"ves", and
        // "wolf" gives "wo"+"l"+"ves". "s$" to "s" leaves words ending in s unchanged, and "$" to
        // "s" handles the rest, as in "car" to "cars".
        setPlurals(
            "(s)tatus$" to "$1tatuses",
            "(quiz)$" to "$1zes",
            "^(ox)$" to "$1en",
            "([m|l])ouse$" to "$1ice",
            "(matr|vert|ind)(ix|ex)$" to "$1ices",
            "(x|ch|ss|sh)$" to "$1es",
            "([^aeiouy]|qu)y$" to "$1ies",
            "(hive|gulf)$" to "$1s",
            "(?:([^f])fe|([lr])f)$" to "$1$2ves",
            "sis$" to "ses",
            "([ti])um$" to "$1a",
            "(tax)on$" to "$1a",
            "(c)riterion$" to "$1riteria",
            "(p)erson$" to "$1eople",
            "(m)an$" to "$1en",
            "(c)hild$" to "$1hildren",
            "(f)oot$" to "$1eet",
            "(buffal|her|potat|tomat|volcan)o$" to "$1oes",
            "(alumn|bacill|cact|foc|fung|nucle|radi|stimul|syllab|termin|vir)us$" to "$1i",
            "us$" to "uses",
            "(alias)$" to "$1es",
            "(analys|ax|cris|test|thes)is$" to "$1es",
            "s$" to "s",
            "^$" to "",
            "$" to "s"
        )

        // "(s)tatus$" and "(c)ampus$" map to themselves, so the final "s$" to "" rule never strips
        // them. "ouses$" comes before "([^a])uses$", so "houses" becomes "house" rather than
        // "hous", while "buses" still becomes "bus". The last rule drops any trailing s, as in
        // "cars" to "car".
        setSingulars("(s)tatuses\$" to "$1tatus",
            "(s)tatus\$" to "$1tatus",
            "(c)ampus\$" to "$1ampus",
            "^(.*)(menu)s\$" to "$1$2",
            "(quiz)zes\$" to "$1",
            "(matr)ices\$" to "$1ix",
            "(vert|ind)ices\$" to "$1ex",
            "^(ox)en" to "$1",
            "(alias)(es)*\$" to "$1",
            "(buffal|her|potat|tomat|volcan)oes\$" to "$1o",
            "(alumn|bacill|cact|foc|fung|nucle|radi|stimul|syllab|termin|viri?)i\$" to "$1us",
            "([ftw]ax)es" to "$1",
            "(analys|ax|cris|test|thes)es\$" to "$1is",
            "(shoe|slave)s\$" to "$1",
            "(o)es\$" to "$1",
            "ouses\$" to "ouse",
            "([^a])uses\$" to "$1us",
            "([m|l])ice\$" to "$1ouse",
            "(x|ch|ss|sh)es\$" to "$1",
            "(m)ovies\$" to "$1ovie",
            "(s)eries\$" to "$1eries",
            "([^aeiouy]|qu)ies\$" to "$1y",
            "([lr])ves\$" to "$1f",
            "(tive)s\$" to "$1",
            "(hive)s\$" to "$1",
            "(drive)s\$" to "$1",
            "(dive)s\$" to "$1",
            "(olive)s\$" to "$1",
            "([^fo])ves\$" to "$1fe",
            "(^analy)ses\$" to "$1sis",
            "(analy|diagno|^ba|(p)arenthe|(p)rogno|(s)ynop|(t)he)ses\$" to "$1sis",
            "(tax)a\$" to "$1on",
            "(c)riteria\$" to "$1riterion",
            "([ti])a\$" to "$1um",
            "(p)eople\$" to "$1erson",
            "(m)en\$" to "$1an",
            "(c)hildren\$" to "$1hild",
            "(f)eet\$" to "$1oot",
            "(n)ews\$" to "$1ews",
            "eaus\$" to "eau",
            "^tights\$" to "tights",
            "^shorts\$" to "shorts",
            "s\$" to "")

    }

    /**
     * Pairs a case-insensitive pattern with a Java replacement string, in which "$1" and "$2"
     * refer to captured groups.
     */
    private class Rule(private val expression: String, private val replacement: String = "") {

        /**
         * Compiled once per rule at construction, so an invalid pattern fails while Inflector is
         * being built.
         */
        private val expressionPattern: Pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE)

        /**
         * Applies the Rule to the given word.
         *
         * @param input The word.
         * @return The resulting string after applying the rule.
         */
        fun apply(input: String): String? {
            val matcher = expressionPattern.matcher(input)
            // find searches anywhere in the input, so a rule is tied to the word's start or end
            // only through "^" or "$". Returning null tells convertWord to try the next rule.
            return if (!matcher.find()) {
                // replaceAll resets the matcher and rewrites every match, not only the one that
                // find located.
                null
            } else matcher.replaceAll(replacement)
        }

        /**
         * Equality and hashing look only at the expression. Two rules with different replacements
         * but the same expression compare equal.
         */
        override fun hashCode(): Int {
            return expression.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (other === this) {
                return true
            }
            // A Rule is never equal to an object of any other class.
            if (other == null || other.javaClass != javaClass) {
                return false
            } else {
                val that = other as Rule
                return this.expression.equals(that.expression, ignoreCase = true)
            }
        }

        override fun toString(): String {
            // Produces text such as "s$, s".
            return "$expression, $replacement"
        }

    }
}
