package com.selvotec.plugin.common.templates.parser

import com.selvotec.plugin.common.templates.parser.tokens.Text
import com.selvotec.plugin.common.templates.parser.tokens.Token
import com.selvotec.plugin.common.templates.parser.tokens.Variable

/**
 * Single-pass state machine that splits the template into Text and Variable tokens, e.g. "Hi
 * ${user|upper}!" gives Text("Hi "), Variable("user", [("upper", null)], "${user|upper}"),
 * Text("!").
 */
class Parser(private val code: String) {
    /**
     * Состояние
     */
    private enum class State {
        TEXT, // простой текст, не внутри переменной
        VARIABLE,  // переменная (первая доллар, анализируется наличие фигурной скобки)
        VARIABLE_BRACKETS, // переменная в фигурных скобках (после открывающей скобки ожидается первый символ имени)
        VARIABLE_BRACKETS_NAME, // переменная в фигурных скобках: набор названия переменной (набираются символы, которые могут быть в названиях переменной)
        VARIABLE_BRACKETS_MUTATOR, // переменная в фигурных скобках: набор функции (набираются символы функции вида <text>:<params или конец есть фигурная скобка завершения>)
        VARIABLE_END // завершение интерпретации переменой переменная завершена закрывающей фигурной скобкой
    }


    companion object {
        /**
         * Возможные символы в названии переменной
         */
        private val nameChars = emptySet<Char>() +
                ('a'..'z') +
                ('A'..'Z') +
                ('0'..'9') +
                '_'
    }

    private val result = mutableListOf<Token>()

    /**
     * Текущий текст для токена
     */
    private var currentText = ""

    /**
     * Инфа о текущей перменной
     */
    private class CurrentVariable(
        var name: String = "",
        var mutators: MutableList<Pair<String, String?>> = mutableListOf()
    )

    /**
     * Текущая переменная
     */
    private var currentVariable = CurrentVariable()

    /**
     * Текущий обрабатываемый функция модификатор для переменной
     */
    private var currentVariableMutator = ""

    /**
     * Парсит переданный код
     */
    fun parse(): List<Token> {
        var state = State.TEXT

        currentText = ""
        val iterator = code.iterator()

        // Every consumed character lands in currentText in every state, so a Variable keeps its
        // exact source and a broken one stays literal.
        while (iterator.hasNext()) {
            val c = iterator.nextChar()

            state = when (state) {
                State.TEXT, State.VARIABLE_END -> {
                    // A finished variable is emitted on the character after '}', before that
                    // character is appended, so its source ends exactly at '}'.
                    if (state == State.VARIABLE_END) {
                        // если завершена переменная, то добавляем текущий токен переменной
                        createVariable()
                    }

                    if (c == '$') {
                        // Flush the preceding text so the variable's source starts at '$'.
                        createText()
                        State.VARIABLE
                    } else {
                        State.TEXT
                    }
                }

                State.VARIABLE ->
                    if (c == '{') {
                        currentVariable = CurrentVariable()
                        State.VARIABLE_BRACKETS
                    } else {
                        // '$' not followed by '{' stays text; in "$${a}" the second '$' does not
                        // start a variable either.
                        State.TEXT
                    }

                State.VARIABLE_BRACKETS ->
                    when {
                        nameChars.contains(c) -> {
                            // любые подходящие символы
                            currentVariable.name += c
                            State.VARIABLE_BRACKETS_NAME
                        }

                        else -> {
                            State.TEXT
                        }
                    }

                State.VARIABLE_BRACKETS_NAME ->
                    when {
                        nameChars.contains(c) -> {
                            // любые подходящие символы
                            currentVariable.name += c
                            State.VARIABLE_BRACKETS_NAME
                        }

                        c == '|' -> { // черта - начало функции модификатора
                            currentVariableMutator = ""
                            State.VARIABLE_BRACKETS_MUTATOR
                        }

                        c == '}' -> {
                            // переменная завершена
                            State.VARIABLE_END
                        }

                        else -> {
                            // The collected "${a" stays in currentText, so "${a b}" comes out as a
                            // single Text token.
                            State.TEXT
                        }
                    }

                State.VARIABLE_BRACKETS_MUTATOR ->
                    when (c) {
                        '|' -> {
                            // разделено
                            createVariableMutator() // завершаем прошлый
                            State.VARIABLE_BRACKETS_MUTATOR // уже всё готово для следующего
                        }

                        '}' -> {
                            createVariableMutator() // завершаем прошлый
                            State.VARIABLE_END
                        }

                        '\\' -> {
                            // экранированный символ добавляется как есть
                            if (iterator.hasNext()) {
                                // A backslash at the very end of input is dropped without adding
                                // anything to the mutator.
                                currentVariableMutator += iterator.nextChar()
                            }
                            State.VARIABLE_BRACKETS_MUTATOR
                        }

                        else -> {
                            // любые символы можем писать
                            currentVariableMutator += c
                            State.VARIABLE_BRACKETS_MUTATOR
                        }
                    }
            }

            currentText += c
        }

        // Input ending inside an unfinished variable, such as "${abc", is emitted as Text.
        if (state == State.VARIABLE_END) {
            // если завершена переменная, то добавляем текущий токен переменной
            createVariable()
        } else {
            createText()
        }

        return result
    }

    /**
     * Создает токен текст
     */
    private fun createText() {
        if (currentText.isEmpty()) {
            return
        }

        result += Text(currentText)
        currentText = ""
    }

    /**
     * Создает токен переменной
     */
    private fun createVariable() {
        // The mutators list is handed over without copying; the next '{' creates a fresh
        // CurrentVariable, so later mutators never reach this token.
        result += Variable(currentVariable.name, currentVariable.mutators, currentText)
        currentText = ""
    }

    /**
     * Добавляет функцию модификатор текущей переменной
     */
    private fun createVariableMutator() {
        // Split at the first colon: "pad:5:0" gives ("pad", "5:0"), "upper" gives ("upper", null),
        // ":x" is skipped, and an empty segment from "||" gives ("", null).
        val afterDelimiter = currentVariableMutator.indexOf(':')

        if (afterDelimiter == 0) {
            // пустое имя функции - модификатор пропускается
            currentVariableMutator = ""
            return
        }

        currentVariable.mutators += if (afterDelimiter > 0) {
            Pair(
                currentVariableMutator.substring(0, afterDelimiter),
                currentVariableMutator.substring(afterDelimiter + 1)
            )
        } else {
            Pair(currentVariableMutator, null)
        }

        currentVariableMutator = ""
    }
}
