/*
 * Checks the PHP text that a NamespacesMap renders from classes built in Kotlin. Classes are added
 * to the map first. They are then filled by creating ClassProperty, ClassTraits, ClassField,
 * MethodCode and ClassMixin objects with the class as the first argument; the results are never
 * kept, so these objects attach themselves. getCode prints each namespace as a braced block with
 * sorted imports, and each class with its docblock, traits, fields and methods.
 */
package com.selvotec.plugin.helperCodeGeneration.methods

import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.common.classNames.Fqn
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class HelperCodeRenderingTest {
    @Test
    fun `a namespace renders its classes with uses, docs, traits, fields and methods`() {
        val settings = EmptyLaravelProject.settings()
        settings.changePhpVersion(800)
        val namespaces = NamespacesMap()
        // addClass returns the class so members can be hung on it. The parent's name comes out
        // shortened to Model, with an import.
        val user = namespaces.addClass(Fqn.createFromString("App\\Models\\User"), ParentClassCode.createClass("Illuminate\\Database\\Eloquent\\Model"))
        user.addInterface(Fqn.createFromString("Illuminate\\Contracts\\Auth\\Authenticatable"))
        user.setClassFinal()
        // A read-only property becomes @property-read in the class docblock.
        ClassProperty(user, "id", listOf("int"), readOnly = true)
        // The text holds a closing comment mark and a line break. The output writes them as "* /"
        // and a space, so the docblock stays whole. The Carbon type is shortened by an import, and
        // null stays in the union.
        ClassProperty(user, "created_at", listOf("\\Illuminate\\Support\\Carbon", "null"), text = "set on insert */\nby Eloquent")
        // A second property named id is left out, and the first one stays.
        ClassProperty(user, "id", listOf("string"))
        // Traits are written in one use statement, shortened and sorted by name.
        ClassTraits(user, setOf("\\Illuminate\\Notifications\\Notifiable", "\\App\\Models\\Concerns\\HasTeams"))
        ClassField(user, "table", "protected", "'users'")
        MethodCode(user, settings, "posts", listOf("\\Illuminate\\Database\\Eloquent\\Relations\\HasMany"), body = listOf("    return \$this->hasMany(Post::class);"))
        // A second posts method is left out as well, so the HasMany one keeps its body.
        MethodCode(user, settings, "posts", listOf("int"))
        // The constructor is printed with its parameter string and no return type, even though
        // self was given.
        MethodCode(user, settings, "__construct", listOf("self"), parametersString = "array \$attributes = []")
        // A method given no return types is declared void.
        MethodCode(user, settings, "boot", modifiers = "public static")
        // A class with no members renders as class Post {}. It is printed before User although it
        // was added later.
        namespaces.addClass(Fqn.createFromString("App\\Models\\Post"))
        // a class of another namespace with the same short name gets an alias
        ClassMixin(namespaces.addClass(Fqn.createFromString("App\\Other\\Team")), Fqn.createFromString("App\\Models\\Team"), shortenFqn = true)

        // The expected text starts and ends with a blank line, and each namespace's code is
        // indented inside its braces.
        assertEquals(
            """
            |
            |namespace App\Models {
            |
            |    use App\Models\Concerns\HasTeams;
            |    use Illuminate\Contracts\Auth\Authenticatable;
            |    use Illuminate\Database\Eloquent\Model;
            |    use Illuminate\Database\Eloquent\Relations\HasMany;
            |    use Illuminate\Notifications\Notifiable;
            |    use Illuminate\Support\Carbon;
            |    
            |    class Post {}
            |    
            |    /**
            |     * @property-read int ${'$'}id
            |     * @property Carbon|null ${'$'}created_at set on insert * / by Eloquent
            |     */
            |    final class User extends Model implements Authenticatable {
            |        use HasTeams, Notifiable;
            |        
            |        protected ${'$'}table = 'users';
            |        
            |        public function posts(): HasMany 
            |        {
            |            return ${'$'}this->hasMany(Post::class);
            |        }
            |        
            |        public function __construct(array ${'$'}attributes = [])
            |        {
            |        }
            |        
            |        public static function boot(): void 
            |        {
            |        }
            |    }
            |}
            |
            |namespace App\Other {
            |
            |    use App\Models\Team as ModelsTeam;
            |    
            |    /**
            |     * @mixin ModelsTeam
            |     */
            |    class Team {}
            |}
            |
            """.trimMargin(),
            namespaces.getCode(settings.codeGeneration)
        )
    }
}
