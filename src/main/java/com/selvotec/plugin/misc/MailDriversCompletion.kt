/*
 * Completes mailer names from the keys under mail.mailers.
 */
package com.selvotec.plugin.misc

class MailDriversCompletion : ConfigRootBasedCompletion("mail.mailers")
