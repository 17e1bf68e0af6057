/*
 * Checks the faker expression that a database factory generator writes for one model field. Each
 * field is built from a name and a column type. It is handed, with the project's date class name,
 * to the generator's private getFakerStringForField through reflection, so no PHP index is needed.
 * One test walks the name and type rules of the class-based factory. The other shows how the kind
 * of generator and two settings change the faker object and the call style.
 */
package com.selvotec.plugin.generation.codeGenerators.factory

import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.common.getNormalizedNamespaceWithoutFirstSlash
import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType
import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType.ARRAY
import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType.BOOLEAN
import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType.DECIMAL
import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType.FLOAT
import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType.INT
import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType.STRING
import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType.TIMESTAMP
import com.selvotec.plugin.eloquent.meta.field.EloquentDatabaseBasedField
import com.selvotec.plugin.eloquent.meta.field.EloquentField
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.databaseFactory.DatabaseClassFactoryCodeGenerationSettings
import com.selvotec.plugin.generation.models.settings.databaseFactory.DatabaseFactoryCodeGenerationSettings
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** The factory line of each field; the field list itself needs the PHP index, so the private step is called. */
class FactoryFakerStringTest {
    /**
     * The method is looked up once per test instance by its two parameter types. Making it
     * accessible lets the private method be invoked.
     */
    private val method = BaseDatabaseFactoryCodeGenerator::class.java
        .getDeclaredMethod("getFakerStringForField", EloquentField::class.java, String::class.java)
        .apply { isAccessible = true }

    private fun fakerStrings(generator: BaseDatabaseFactoryCodeGenerator, settings: LaravelIdeaSettings, fields: List<Pair<String, DatabaseTableFieldType>>): List<String> {
        // The configured default date class is passed without its leading backslash. The TIMESTAMP
        // case below, which expects Carbon::now(), is the one that uses it.
        val carbon = settings.frameworkClasses.defaultDateClassFqn.getNormalizedNamespaceWithoutFirstSlash()
        // Fields keep the order of the list, so each result lines up with the expected string at
        // the same index.
        return fields.map { (name, type) -> method.invoke(generator, EloquentDatabaseBasedField(name, type, false), carbon) as String }
    }

    private fun classFactory(settings: LaravelIdeaSettings) =
        DatabaseClassFactoryCodeGenerationSettings().getCodeGenerator(GenerationClassName("UserFactory"), settings)

    @Test
    fun `each field gets the faker call its name or type suggests`() {
        val settings = EmptyLaravelProject.settings()
        // The spelling of a name does not matter here: first_name, lastName and firstname all give
        // firstName(). A name holding a known word can still fall to its type: city_id as INT
        // gives randomNumber() like votes, while home_city gives city(). title has no rule of its
        // own and gets the STRING default, word().
        val fields = listOf(
            "email" to STRING, "first_name" to STRING, "lastName" to STRING, "firstname" to STRING, "user_name" to STRING,
            "username" to STRING, "name" to STRING, "description" to STRING, "ip" to STRING, "slug" to STRING,
            "phone_number" to STRING, "lat" to STRING, "longitude" to STRING, "uuid" to STRING, "home_city" to STRING,
            "city_id" to INT, "country" to STRING, "company" to STRING, "zip" to STRING, "address2" to STRING,
            "image_url" to STRING, "url" to STRING, "password" to STRING, "remember_token" to STRING, "street" to STRING,
            "email_verified_at" to TIMESTAMP, "votes" to INT, "price" to DECIMAL, "ratio" to FLOAT, "active" to BOOLEAN,
            "tags" to ARRAY, "title" to STRING,
        )
        // The escaped dollar keeps $this literal, so f is the property-based faker prefix used by
        // the class factory.
        val f = "\$this->faker->"
        assertEquals(
            listOf(
                "${f}unique()->safeEmail()", "${f}firstName()", "${f}lastName()", "${f}firstName()", "${f}userName()",
                "${f}userName()", "${f}name()", "${f}text()", "${f}ipv4()", "${f}slug()",
                "${f}phoneNumber()", "${f}latitude()", "${f}longitude()", "${f}uuid()", "${f}city()",
                "${f}randomNumber()", "${f}country()", "${f}company()", "${f}postcode()", "${f}address()",
                "${f}imageUrl()", "${f}url()", "bcrypt(${f}password())", "Str::random(10)", "${f}streetName()",
                "Carbon::now()", "${f}randomNumber()", "${f}randomFloat()", "${f}randomFloat()", "${f}boolean()",
                "${f}words()", "${f}word()",
            ),
            fakerStrings(classFactory(settings), settings, fields)
        )
    }

    @Test
    fun `the faker object and its call style follow the settings`() {
        val settings = EmptyLaravelProject.settings()
        // The other factory settings class gives a generator whose faker is the $faker variable
        // and not $this->faker.
        val legacy = DatabaseFactoryCodeGenerationSettings().getCodeGenerator(GenerationClassName("UserFactory"), settings)
        assertEquals(listOf("\$faker->word()"), fakerStrings(legacy, settings, listOf("title" to STRING)))

        // Turning fakerUseMethods off drops the parentheses after the last faker member.
        // useGlobalFakerCall replaces the faker object with fake(). In the email case the unique()
        // call keeps its own parentheses.
        settings.codeGeneration.fakerUseMethods = false
        settings.codeGeneration.useGlobalFakerCall = true
        // The class factory is built again after the settings change, so it reads the new values.
        // The two results follow the order of the field list.
        assertEquals(listOf("fake()->word", "fake()->unique()->safeEmail"), fakerStrings(classFactory(settings), settings, listOf("title" to STRING, "email" to STRING)))
    }
}
