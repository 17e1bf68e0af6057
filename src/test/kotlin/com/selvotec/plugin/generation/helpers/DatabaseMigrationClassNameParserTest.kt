package com.selvotec.plugin.generation.helpers

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DatabaseMigrationClassNameParserTest {
    /**
     * All four results are compared as one list, so a failure shows every part at once.
     */
    private fun parse(input: String) = DatabaseMigrationClassNameParser(input).let {
        listOf(it.className, it.fileNamePart, it.isCreateTable, it.possibleTableName)
    }

    @Test
    fun `a migration name gives its class, file part, kind and table`() {
        assertEquals(listOf("CreateUsersTable", "create_users_table", true, "users"), parse("create_users_table"))
        assertEquals(listOf("AddVotesToUsersTable", "add_votes_to_users_table", false, "users"), parse("AddVotesToUsersTable"))
        // Spaces split words like underscores, and "make" counts as a create prefix like "create".
        assertEquals(listOf("MakeBlogPosts", "make_blog_posts", true, "blog_posts"), parse("make blog posts"))
        assertEquals(listOf("DropAvatarFromProfiles", "drop_avatar_from_profiles", false, "profiles"), parse("drop_avatar_from_profiles"))
        // the first prefix in the list wins, and a prefix at the end names no table
        assertEquals("to_do_items", DatabaseMigrationClassNameParser("create_to_do_items_table").possibleTableName)
        assertEquals(listOf("AddIndexTo", "add_index_to", false, null), parse("add_index_to"))
        // too short to tell whether it creates a table
        assertEquals(listOf("Users", "users", null, null), parse("users"))
    }
}
