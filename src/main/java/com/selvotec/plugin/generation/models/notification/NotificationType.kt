/*
 * Models each notification channel the generator can add: its name, whether it can be offered for
 * the current settings, and the PHP lines of its to* method. Framework channels are always
 * available and build code from the class code alone. Package channels look up a package version
 * in the plugin settings, and only call their code builder when a version exists, passing that
 * version in. The companion getAll() supplies the full catalogue that the code generator matches
 * selected names against.
 */
package com.selvotec.plugin.generation.models.notification

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode

/**
 * The name is what the type option is matched against and what via() returns after quoting.
 */
abstract class NotificationType(
    val name: String,
) {
    abstract fun isAvailable(settings: LaravelIdeaSettings): Boolean
    /**
     * Implementations may register a class through classCode.addFqn and interpolate its result
     * into the method signature and body.
     */
    abstract fun getMethodCode(settings: LaravelIdeaSettings, classCode: ClassCode): List<String>

    class FrameworkNotificationType(
        name: String,
        private val getCode: (classCode: ClassCode) -> List<String>,
    ) : NotificationType(name) {
        // No settings lookup is made, so these types are always offered.
        override fun isAvailable(settings: LaravelIdeaSettings): Boolean {
            return true
        }

        // The settings argument is ignored; only classCode reaches the builder.
        override fun getMethodCode(settings: LaravelIdeaSettings, classCode: ClassCode): List<String> {
            return getCode(classCode)
        }
    }

    class PackageNotificationType(
        name: String,
        private val packageName: String,
        private val getCode: (classCode: ClassCode, version: Int) -> List<String>,
    ) : NotificationType(name) {
        /**
         * Available only while getPackageVersion returns a non-null version for this package.
         */
        override fun isAvailable(settings: LaravelIdeaSettings): Boolean {
            return settings.packages.getPackageVersion(packageName) != null
        }

        override fun getMethodCode(settings: LaravelIdeaSettings, classCode: ClassCode): List<String> {
            // The version is fetched again rather than kept from isAvailable(), so a missing
            // package at this point yields an empty list and the builder is never called.
            val version = settings.packages.getPackageVersion(packageName)
            return if (version != null) {
                getCode(classCode, version)
            } else {
                listOf()
            }
        }
    }

    companion object {
        /**
         * Builds new instances on every call: three framework types (mail, database, broadcast)
         * and four package types (slack, vonage, nexmo, telegram).
         */
        fun getAll(): List<NotificationType> {
            return listOf(
                FrameworkNotificationType("mail") { classCode ->
                    val mailMessage = classCode.addFqn("\\Illuminate\\Notifications\\Messages\\MailMessage")

                    listOf(
                        "public function toMail(\$notifiable): $mailMessage",
                        "{",
                        "return (new $mailMessage)",
                        "->line('');",
                        "}",
                    )
                },
                FrameworkNotificationType("database") {
                    // The builder ignores classCode, so no class is registered for this channel.
                    listOf(
                        "public function toDatabase(\$notifiable): array",
                        "{",
                        "return [];",
                        "}",
                    )
                },
                FrameworkNotificationType("broadcast") { classCode ->
                    val broadcastMessage = classCode.addFqn("\\Illuminate\\Notifications\\Messages\\BroadcastMessage")

                    // BroadcastMessage is registered through addFqn and built with an empty data
                    // array.
                    listOf(
                        "public function toBroadcast(\$notifiable): $broadcastMessage",
                        "{",
                        "return new $broadcastMessage([]);",
                        "}",
                    )
                },
                PackageNotificationType("slack", "laravel/slack-notification-channel") { classCode, version ->
                    if (version >= 300) {
                        // Versions of 300 or more, for example 300 itself, take this branch. It
                        // uses the Slack namespace class, registered through addFqn, and calls
                        // text().
                        val slackMessage = classCode.addFqn("\\Illuminate\\Notifications\\Slack\\SlackMessage")
                        listOf(
                            "public function toSlack(\$notifiable): $slackMessage",
                            "{",
                            "return (new $slackMessage)",
                            "->text('');",
                            "}",
                        )
                    } else {
                        // Lower versions, for example 299, write the fully qualified Messages
                        // class inline, so nothing is registered with classCode, and the builder
                        // calls content().
                        val slackMessage = "\\Illuminate\\Notifications\\Messages\\SlackMessage"
                        listOf(
                            "public function toSlack(\$notifiable): $slackMessage",
                            "{",
                            "return (new $slackMessage)",
                            "->content('');",
                            "}",
                        )
                    }
                },
                PackageNotificationType("vonage", "laravel/vonage-notification-channel") { classCode, _ ->
                    val vonageMessage = classCode.addFqn("\\Illuminate\\Notifications\\Messages\\VonageMessage")

                    // The version argument is ignored, so every installed version produces the
                    // same method.
                    listOf(
                        "public function toVonage(\$notifiable): $vonageMessage",
                        "{",
                        "return (new $vonageMessage)",
                        "->content('');",
                        "}",
                    )
                },
                PackageNotificationType("nexmo", "laravel/nexmo-notification-channel") { classCode, _ ->
                    val nexmoMessage = classCode.addFqn("\\Illuminate\\Notifications\\Messages\\NexmoMessage")

                    // As with vonage, the version is ignored and the message class is registered
                    // through addFqn.
                    listOf(
                        "public function toNexmo(\$notifiable): $nexmoMessage",
                        "{",
                        "return (new $nexmoMessage)",
                        "->content('');",
                        "}",
                    )
                },
                PackageNotificationType("telegram", "laravel-notification-channels/telegram") { classCode, _ ->
                    val telegramMessage = classCode.addFqn("\\NotificationChannels\\Telegram\\TelegramMessage")

                    // Unlike the other channels, this one builds its message with the static
                    // create() rather than new.
                    listOf(
                        "public function toTelegram(\$notifiable): $telegramMessage",
                        "{",
                        "return $telegramMessage::create()",
                        "->content('');",
                        "}",
                    )
                },
            )
        }
    }
}
