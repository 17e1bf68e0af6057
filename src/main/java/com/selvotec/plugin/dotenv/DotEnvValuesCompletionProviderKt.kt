/*
 * Maps .env keys to the sources that supply their values. Fixed value lists use
 * PreparedDotEnvCompletion. Values read from the project's config use
 * ConfigRootKeysDotEnvCompletion with a dotted path such as "database.connections". Time zones use
 * TimeZoneDotEnvCompletion. Several keys share one instance, so a change to that instance affects
 * all of them. JvmName keeps the generated class named DotEnvValuesCompletionProviderKt.
 */
@file:JvmName("DotEnvValuesCompletionProviderKt")

package com.selvotec.plugin.dotenv

/**
 * Regions are offered in the order listed here. One instance serves AWS_REGION, AWS_DEFAULT_REGION
 * and S3_REGION.
 */
private val awsRegions = PreparedDotEnvCompletion(
    "af-south-1",
    "ap-east-1",
    "ap-east-2",
    "ap-northeast-1",
    "ap-northeast-2",
    "ap-northeast-3",
    "ap-south-1",
    "ap-south-2",
    "ap-southeast-1",
    "ap-southeast-2",
    "ap-southeast-3",
    "ap-southeast-4",
    "ap-southeast-5",
    "ap-southeast-6",
    "ap-southeast-7",
    "ca-central-1",
    "ca-west-1",
    "cn-north-1",
    "cn-northwest-1",
    "eu-central-1",
    "eu-central-2",
    "eu-north-1",
    "eu-south-1",
    "eu-south-2",
    "eu-west-1",
    "eu-west-2",
    "eu-west-3",
    "il-central-1",
    "me-central-1",
    "me-south-1",
    "mx-central-1",
    "sa-east-1",
    "us-east-1",
    "us-east-2",
    "us-gov-east-1",
    "us-gov-west-1",
    "us-west-1",
    "us-west-2"

)

/**
 * One instance is shared by FILESYSTEM_DRIVER, FILESYSTEM_DISK and FILESYSTEM_CLOUD, because all
 * three name a configured disk.
 */
private val filesystemDisksCompletion = ConfigRootKeysDotEnvCompletion("filesystems.disks")

/**
 * Older and newer key names, such as CACHE_DRIVER and CACHE_STORE, point to the same source. A key
 * absent from this map gets no completions or navigation. If a key were repeated in mapOf, the
 * later entry would win.
 */
internal val completions = mapOf(
    "APP_ENV" to PreparedDotEnvCompletion("local", "staging", "production"),
    "APP_DEBUG" to PreparedDotEnvCompletion("true", "false"),
    "APP_LOG" to PreparedDotEnvCompletion("single", "daily", "syslog", "errorlog"),
    "DB_CONNECTION" to ConfigRootKeysDotEnvCompletion("database.connections"),
    "BROADCAST_DRIVER" to ConfigRootKeysDotEnvCompletion("broadcasting.connections"),
    "CACHE_DRIVER" to ConfigRootKeysDotEnvCompletion("cache.stores"),
    "CACHE_STORE" to ConfigRootKeysDotEnvCompletion("cache.stores"),
    "LOG_CHANNEL" to ConfigRootKeysDotEnvCompletion("logging.channels"),
    "SESSION_DRIVER" to PreparedDotEnvCompletion("file", "cookie", "database", "apc", "memcached", "redis", "array"),
    "FILESYSTEM_DRIVER" to filesystemDisksCompletion,
    "FILESYSTEM_DISK" to filesystemDisksCompletion,
    "FILESYSTEM_CLOUD" to filesystemDisksCompletion,
    "QUEUE_DRIVER" to ConfigRootKeysDotEnvCompletion("queue.connections"),
    "QUEUE_CONNECTION" to ConfigRootKeysDotEnvCompletion("queue.connections"),
    "MAIL_DRIVER" to PreparedDotEnvCompletion("smtp", "sendmail", "mailgun", "mandrill", "ses", "sparkpost", "log", "array"),
    "MAIL_MAILER" to ConfigRootKeysDotEnvCompletion("mail.mailers"),
    "AWS_REGION" to awsRegions,
    "AWS_DEFAULT_REGION" to awsRegions,
    "S3_REGION" to awsRegions,
    "APP_TIMEZONE" to TimeZoneDotEnvCompletion()
)
