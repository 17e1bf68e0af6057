/*
 * Checks the Laravel schema builder lines that the new model wizard writes into a migration. Each
 * part is asked for its migration code under the code generation settings and a shared import set.
 * The lists are flattened and joined by NewModelPart.makeMigrationCode. The tests cover every
 * field type, the id key and the timestamp options with the Laravel version they depend on, and
 * the relation column styles, which can add imports to the set.
 */
package com.selvotec.plugin.generation.newModel

import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.newModel.models.ModelEditorIndexType
import com.selvotec.plugin.generation.newModel.models.NewModelField
import com.selvotec.plugin.generation.newModel.models.NewModelFieldType
import com.selvotec.plugin.generation.newModel.models.parts.NewModelFieldPart
import com.selvotec.plugin.generation.newModel.models.parts.NewModelIdField
import com.selvotec.plugin.generation.newModel.models.parts.NewModelPart
import com.selvotec.plugin.generation.newModel.models.parts.NewModelRelationFieldPart
import com.selvotec.plugin.generation.newModel.models.parts.NewModelSoftDeletesPart
import com.selvotec.plugin.generation.newModel.models.parts.NewModelTimestampsPart
import com.selvotec.plugin.generation.newModel.settings.NewRelationMigrationCode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class NewModelMigrationCodeTest {
    /**
     * JUnit creates a new test instance for each test method by default, so the imports gathered
     * here belong to a single test. The set starts from an empty namespace.
     */
    private val usages = ClassUsagesSet(Fqn.EMPTY, false)

    /**
     * Parts that give no code return null and are skipped. A part may give several lines, hence
     * the flatten.
     */
    private fun migration(parts: List<NewModelPart>, settings: com.selvotec.plugin.extension.settings.LaravelIdeaSettings) =
        NewModelPart.makeMigrationCode(parts.mapNotNull { it.getMigrationCode(settings.codeGeneration, usages) }.flatten())

    @Test
    fun `each field type of the wizard becomes its schema call`() {
        // The version 9_30 is the lowest one that still lists ulid, as the 9_29 check at the end
        // shows.
        val settings = EmptyLaravelProject.settings(9_30)
        val types = NewModelFieldType.getAllTypes(settings)
        val names = listOf(
            "string", "integer", "boolean", "unsignedBigInteger", "text", "longText", "float", "decimal",
            "timestamp", "dateTime", "date", "time", "bigInteger", "smallInteger", "mediumInteger", "tinyInteger",
            "unsignedInteger", "unsignedSmallInteger", "unsignedMediumInteger", "unsignedTinyInteger",
            "mediumText", "tinyText", "double", "unsignedFloat", "unsignedDouble", "json", "jsonb", "uuid", "year", "ulid",
        )
        assertEquals(names, types.map { it.name })
        // Single quotes are the default, so a field named after its type becomes
        // $table->type('type'). For example, the json field gives $table->json('json');.
        assertEquals(
            names.joinToString("\n") { "\$table->$it('$it');" },
            migration(types.map { NewModelFieldPart(NewModelField(it.name, it, nullable = false)) }, settings)
        )
        // ulid keys come with Laravel 9.30
        assertEquals(names - "ulid", NewModelFieldType.getAllTypes(EmptyLaravelProject.settings(9_29)).map { it.name })
    }

    @Test
    fun `options of the fields, the key and the timestamps shape the migration in its order`() {
        val settings = EmptyLaravelProject.settings(10_99)
        val newModel = settings.codeGeneration.newModelSettings
        // Timezone variants apply to timestamp, dateTime, time, soft deletes and timestamps. The
        // date field keeps its plain call.
        newModel.generateDateTimeFieldWithTimezones = true
        // The double quote setting makes every column name below use double quotes.
        settings.codeGeneration.preferredQuote = "\""
        fun field(name: String, type: NewModelFieldType, nullable: Boolean = false) = NewModelFieldPart(NewModelField(name, type, nullable))
        // The parts are listed out of order on purpose. The expected text puts the id first, the
        // fields next in list order, then soft deletes and timestamps. So the joined code follows
        // each line's rank, which getMigrationCode returns with the line as the relation cases
        // show, and not the order of the list.
        val parts = listOf(
            NewModelSoftDeletesPart(), NewModelTimestampsPart(),
            field("published_at", NewModelFieldType.timestamp, nullable = true),
            field("starts", NewModelFieldType.dateTime), field("opens", NewModelFieldType.time),
            field("born", NewModelFieldType.date), NewModelIdField(settings),
        )
        assertEquals(
            """
            |${'$'}table->id();
            |${'$'}table->timestampTz("published_at")->nullable();
            |${'$'}table->dateTimeTz("starts");
            |${'$'}table->timeTz("opens");
            |${'$'}table->date("born");
            |${'$'}table->softDeletesTz();
            |${'$'}table->timestampsTz();
            """.trimMargin(),
            migration(parts, settings)
        )

        settings.codeGeneration.preferredQuote = "'"
        // Each pair is an id type and a name. Integer gives increments('id'), while ulid and uuid
        // add primary() and bigInteger gives id('code'). The uuid key named uuid is written as
        // uuid() with no argument, just as the id key named id was written id() above.
        val keys = listOf("integer" to "id", "uuid" to "uuid", "ulid" to "key", "bigInteger" to "code")
        assertEquals(
            listOf("\$table->increments('id');", "\$table->uuid()->primary();", "\$table->ulid('key')->primary();", "\$table->id('code');"),
            keys.map { (type, name) ->
                newModel.idFieldType = type
                newModel.idFieldName = name
                // The id part is created after the settings change, so each pass sees the new type
                // and name.
                migration(listOf(NewModelIdField(settings)), settings)
            }
        )
        // id() came with Laravel 7
        val laravel6 = EmptyLaravelProject.settings(6_99)
        // The Laravel 6 settings must be used both to build the id part and to render it, so the
        // older key call is chosen.
        assertEquals("\$table->bigIncrements('id');", migration(listOf(NewModelIdField(laravel6)), laravel6))
    }

    @Test
    fun `a relation field follows the chosen relation style`() {
        val settings = EmptyLaravelProject.settings()
        val newModel = settings.codeGeneration.newModelSettings
        val user = Fqn.createFromString("App\\Models\\User")
        fun relation(field: String, nullable: Boolean) = migration(listOf(NewModelRelationFieldPart(settings, field, user, nullable)), settings)

        // With constrained relations on, a nullable field only adds nullable() after foreignId.
        newModel.constrainedRelations = true
        assertEquals("\$table->foreignId('author_id')->nullable();", relation("author_id", true))
        // constrained() needs the related model's table, which an unknown model doesn't give
        assertEquals("\$table->foreignId('author_id');", relation("author_id", false))

        // The model style names the model and not the column. user_id is not written out, while
        // author_id is passed as the second argument.
        newModel.relationsStyle = "model"
        assertEquals("\$table->foreignIdFor(User::class);", relation("user_id", false))
        assertEquals("\$table->foreignIdFor(User::class, 'author_id')->nullable();", relation("author_id", true))
        // The User import is recorded once, even though both calls used it. The short User::class
        // in those lines relies on it.
        assertEquals(listOf("use App\\Models\\User;"), usages.getUsagesCode())

        // The fields style writes a plain column whose type follows idFieldType. It is
        // unsignedBigInteger by default and unsignedInteger once the id type is integer.
        newModel.relationsStyle = "fields"
        assertEquals("\$table->unsignedBigInteger('author_id');", relation("author_id", false))
        newModel.idFieldType = "integer"
        // Built directly, the relation code returns its line paired with rank 20. The nullable
        // flag adds nullable(), and the index type adds index() or unique().
        assertEquals(
            listOf(20 to "\$table->unsignedInteger('owner_id')->nullable()->index();"),
            NewRelationMigrationCode(settings, "owner_id", user, null, true, ModelEditorIndexType.INDEX).getMigrationCode(usages)
        )
        assertEquals(
            listOf(20 to "\$table->unsignedInteger('owner_id')->unique();"),
            NewRelationMigrationCode(settings, "owner_id", user, null, false, ModelEditorIndexType.UNIQUE).getMigrationCode(usages)
        )
        // The part's own field list carries the same unsignedInteger type.
        assertEquals(listOf("unsignedInteger"), NewModelRelationFieldPart(settings, "owner_id", user, true).fields.map { it.type.name })
    }
}
