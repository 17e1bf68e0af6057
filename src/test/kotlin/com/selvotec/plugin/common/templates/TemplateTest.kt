/*
 * Checks that Template replaces placeholders of the form ${NAME|mutator|...}, applying the
 * mutators from left to right, and leaves any text it cannot resolve unchanged.
 */
package com.selvotec.plugin.common.templates

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TemplateTest {
    @Test
    fun `a template fills its variables through their mutators and keeps the rest as text`() {
        val template = Template(
            "<?php\${FQN|namespaceString}\nclass \${NAME|upperCamelCase} extends \${BASE|className} // \${MISSING}\n" +
                "\$plain \${ spaced} \$5 \${PATH|trim:/|upperCase} \${W|replace:-,\\|} \${NAME|shout} \${NAME|:x}\n" +
                "\${MODEL|plural|snakeCase} \${DATE|format:yyyy/MM} create_\${TABLE|convertToClassName}_table \${NAME"
        )
        val variables = mapOf(
            "FQN" to "\\App\\Models\\UserProfile", "NAME" to "user_profile", "BASE" to "App\\Models\\Model",
            "PATH" to "/app/models/", "W" to "a-b", "MODEL" to "BlogPost", "DATE" to "2024-03-05 10:00:00",
            "TABLE" to "user-profiles list",
        )
        assertEquals(
            "<?php\nnamespace App\\Models;\n\nclass UserProfile extends Model // \${MISSING}\n" +
                "\$plain \${ spaced} \$5 APP/MODELS a|b user_profile user_profile\n" +
                "blog_posts 2024/03 create_user_profiles_list_table \${NAME",
            template.getText(variables)
        )
        // A value without a backslash has no namespace, so namespaceString adds nothing; an empty
        // value leaves an empty gap.
        assertEquals("<?php\nclass  extends Other //", Template("<?php\${FQN|namespaceString}\nclass \${NAME} extends \${BASE|className} //").getText(mapOf("FQN" to "Plain", "NAME" to "", "BASE" to "Other")))
    }
}
