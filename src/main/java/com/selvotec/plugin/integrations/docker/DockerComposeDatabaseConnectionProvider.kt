package com.selvotec.plugin.integrations.docker

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.selvotec.plugin.common.virtualFiles.getFullText
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.integrations.database.DatabaseConnectionConfig
import com.selvotec.plugin.integrations.database.providers.DatabaseConnectionProvider
import org.jetbrains.yaml.psi.YAMLFile

class DockerComposeDatabaseConnectionProvider : DatabaseConnectionProvider {
    /**
     * Used only when the compose file declares no env_file. They are read in this order, so keys
     * in .env override those in .docker.env.
     */
    private val defaultEnvFiles = listOf(".docker.env", ".env")

    override fun getConnectionInfos(project: Project): List<DatabaseConnectionConfig> {
        val settings = LaravelIdeaSettings.getInstance(project)
        val composeFile =
            DockerComposeLocator.findComposeFile(project) ?: return emptyList()
        // Env file paths are resolved relative to this directory.
        val composeFileDir = composeFile.parent ?: return emptyList()
        val psiFile =
            PsiManager.getInstance(settings.project).findFile(composeFile) as? YAMLFile ?: return emptyList()

        // Read env vars from the env files next to the compose file that actually exist
        val envVars = loadEnvVars(psiFile, composeFileDir)

        return DockerComposeParsingUtil.extractDatabaseServices(psiFile, envVars)
    }

    /**
     * Loads environment variables from the env file(s) declared in docker-compose
     * service env_file entries. Falls back to common defaults (.docker.env, .env) when none declared.
     * Values from docker environment/service definitions take precedence over env-file values.
     */
    private fun loadEnvVars(yamlFile: YAMLFile, composerFileDir: VirtualFile): Map<String, String> {
        val declaredEnvFiles = DockerComposeParsingUtil.extractEnvFilePaths(yamlFile)
        // Declared env files replace the defaults entirely rather than adding to them.
        val envFilesToTry = declaredEnvFiles.ifEmpty { defaultEnvFiles }

        val envVars = mutableMapOf<String, String>()

        for (envFileName in envFilesToTry) {
            val envFile = composerFileDir.findFileByRelativePath(envFileName) ?: continue
            try {
                val parsed = DotEnvParser.parse(envFile.getFullText())
                // Later files override keys from earlier ones.
                envVars.putAll(parsed)
            } catch (_: Throwable) {
                // Ignore parse errors; try next candidate
            }
        }

        // Service environment values are resolved against the env-file values and then override
        // them.
        val envFromServices = DockerComposeParsingUtil.extractAllEnvironmentVars(yamlFile, envVars)
        envVars.putAll(envFromServices)

        return envVars
    }
}
