/*
 * Guesses a console command name from a command class name, using existing pairs of class name and
 * command name to pick a naming pattern. A class name containing a delimiter is turned straight
 * into "namespace:rest" in kebab case. Otherwise it is snake-cased and split into words. Eighteen
 * strategies (three morphs × three joiners × direct or reversed) each start from a fixed prior
 * weight. Each old pair a strategy reproduces adds 1 to its weight, and the heaviest strategy is
 * then used for every guess.
 */
package com.selvotec.plugin.generation.fieldProviders.consoleCommand

import com.selvotec.plugin.common.getClassNameFromFqn
import com.lorlalin.plugin_pack.strings.changeAllDelimitersTo
import com.lorlalin.plugin_pack.strings.fromCamelToKebabCase
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase
import com.lorlalin.plugin_pack.strings.getDelimitedByFirst
import com.lorlalin.plugin_pack.strings.pluralize
import com.lorlalin.plugin_pack.strings.singularize

class CommandNameGuess(oldNames: List<Pair<String, String>>)
{
    /**
     * Chosen once, in the constructor. Later guesses do not change it.
     */
    private val theBestStrategy: GuessNameStrategy = getTheBestStrategy(oldNames)

    private class ClassName(name: String)
    {
        val guessResult: String?
        val classParts: List<String>

        init {
            val fields = getFields(name)
            guessResult = fields.first
            classParts = fields.second
        }

        private fun getFields(className: String): Pair<String?, List<String>> {
            // "Action" is removed before "Command", so "CreateUserCommandAction" becomes
            // "CreateUser", but "CreateActionCommand" keeps "Action".
            val cleared = className.removeSuffix("Action").removeSuffix("Command").changeAllDelimitersTo('\\')

            val hasColonSeparation = cleared.getDelimitedByFirst('\\')
            if (hasColonSeparation != null) {
                val (namespace, classNameFromCommand) = hasColonSeparation
                if (classNameFromCommand.isNotEmpty()) {
                    // The backslash removal applies only to the part after the first delimiter, so
                    // deeper nesting is collapsed into one kebab word after the colon.
                    val result = namespace.fromCamelToKebabCase() + ":" + classNameFromCommand.fromCamelToKebabCase()
                        .replace("\\", "")
                    return result to emptyList()
                }
            }

            val cutClassName = cleared.getClassNameFromFqn().fromCamelToSnakeCase()
            val splitName = cutClassName.split('_')
            // String.split never returns an empty list, so when this returns null the parts list
            // always holds at least two words. ReversedStrategy relies on that when it reads
            // classParts[1].
            if (splitName.size == 1) {
                return splitName.first() to emptyList()
            }
            return null to splitName
        }
    }

    fun guess(className: String): String
    {
        val name = ClassName(className)

        // Class names with a delimiter, or with a single word, bypass the learned strategy
        // entirely.
        return name.guessResult ?: (name.classParts.let { theBestStrategy.guess(it) })
    }


    private class Weight(var value: Double)

    private fun getTheBestStrategy(oldNames: List<Pair<String, String>>): GuessNameStrategy
    {
        val morphs: List<Morph> = listOf(NoMorph, UnPluralizeMorph, PluralizeMorph)
        val names = listOf(OneName, ManyNames, ManyNamesColon)
        // Each strategy's prior weight is below 1 (the highest is Direct+NoMorph+ManyNames at
        // 0.5+0.1+0.2 = 0.8). A single extra matching old name therefore outweighs any difference
        // between priors.
        val strategies = morphs.flatMap { morph -> names.map { morph to it } }.flatMap { (morph, names) ->
            listOf(DirectStrategy(morph, names), ReversedStrategy(morph, names))
        }.map { strategy -> strategy to Weight(strategy.weight()) }

        oldNames.forEach { (className, commandName) ->
            val name = ClassName(className)
            // Only old names that would actually reach a strategy are counted as evidence.
            if(name.guessResult == null) {
                strategies.forEach { (strategy, weight) ->
                    if (strategy.guess(name.classParts) == commandName) {
                        weight.value++
                    }
                }
            }
        }
        // maxByOrNull keeps the first maximum, so ties go to the strategy listed earlier, with
        // direct strategies before reversed ones.
        return strategies.maxByOrNull { it.second.value }?.first ?: strategies.first().first
    }

    private interface GuessNameStrategy
    {
        fun guess(classParts: List<String>): String
        fun weight(): Double
    }

    private interface Morph
    {
        fun morph(s: String): String
        fun weight(): Double
    }

    private object PluralizeMorph: Morph
    {
        override fun morph(s: String): String
        {
            return s.pluralize()
        }

        override fun weight(): Double
        {
            return 0.0
        }
    }

    private object UnPluralizeMorph: Morph
    {
        override fun morph(s: String): String
        {
            return s.singularize()
        }

        override fun weight(): Double
        {
            return 0.0
        }
    }

    private object NoMorph: Morph
    {
        override fun morph(s: String): String
        {
            return s
        }

        override fun weight(): Double
        {
            return 0.1
        }
    }

    private interface Names
    {
        fun get(parts: List<String>): String
        fun weight(): Double
    }

    private object OneName: Names
    {
        override fun get(parts: List<String>): String
        {
            return parts.first()
        }

        override fun weight(): Double
        {
            return 0.1
        }
    }

    private object ManyNames: Names
    {
        override fun get(parts: List<String>): String
        {
            return parts.joinToString("-")
        }

        override fun weight(): Double
        {
            return 0.2
        }
    }

    private object ManyNamesColon: Names
    {
        override fun get(parts: List<String>): String
        {
            return parts.joinToString(":")
        }

        override fun weight(): Double
        {
            return 0.0
        }
    }

    private class DirectStrategy(private val morph: Morph, private val names: Names): GuessNameStrategy
    {
        override fun guess(classParts: List<String>): String
        {
            // First word, morphed, then a colon and the remaining words. For ["user", "create",
            // "admin"] with NoMorph and ManyNames, this gives "user:create-admin".
            return morph.morph(classParts.first()) + ":" + names.get(classParts.drop(1))
        }

        override fun weight(): Double
        {
            return 0.5 + morph.weight() + names.weight()
        }
    }

    private class ReversedStrategy(private val morph: Morph, private val names: Names): GuessNameStrategy
    {
        override fun guess(classParts: List<String>): String
        {
            // The second word leads, and the first word moves to the front of the rest. For
            // ["user", "create", "admin"] with NoMorph and OneName, this gives "create:user".
            return morph.morph(classParts[1]) + ":" + names.get(listOf(classParts[0]) + classParts.drop(2))
        }

        override fun weight(): Double
        {
            // Reversed strategies start at 0.0 instead of 0.5, with a 0.2 bonus only for OneName.
            // The best reversed prior is therefore NoMorph+OneName at 0.4.
            return 0.0 + morph.weight() + names.weight() + if(names == OneName) 0.2 else 0.0
        }
    }
}
