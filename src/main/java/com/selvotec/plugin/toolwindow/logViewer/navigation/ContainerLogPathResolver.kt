package com.selvotec.plugin.toolwindow.logViewer.navigation

import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.util.PathMappingSettings
import com.jetbrains.php.config.PhpProjectConfigurationFacade
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager
import com.selvotec.plugin.integrations.docker.DockerComposeLocator
import com.selvotec.plugin.integrations.docker.DockerComposeParsingUtil
import org.jetbrains.yaml.psi.YAMLFile
import java.nio.file.Paths

class ContainerLogPathResolver(private val project: Project) {

    /**
     * Converts a remote host file path to a local [VirtualFile] by trying
     * all configured mappings.
     */
    fun resolveLocal(remotePath: String): VirtualFile? {
        return candidateLocalPaths(remotePath)
            .firstNotNullOfOrNull { LocalFileSystem.getInstance().findFileByPath(it) }
    }

    /**
     * Returns all candidate local paths for a given remote path.
     */
    fun candidateLocalPaths(remotePath: String): List<String> {
        // Only absolute Unix-style paths can be container paths. Anything else gets no candidates,
        // so resolveLocal returns null.
        if (!remotePath.startsWith("/")) return emptyList()

        // Interpreter mappings come before compose volume mappings, so resolveLocal prefers them
        // when both match. A result equal to the input means no mapping prefix applied, and it is
        // dropped.
        return buildMappings()
            .map { it.convertToLocal(remotePath) }
            .filter { it != remotePath }
    }

    private fun buildMappings(): List<PathMappingSettings> {
        // Either source may be null when it is not configured or fails, and is then skipped.
        return listOfNotNull(interpreterMappings(), composeVolumeMappings())
    }

    private fun interpreterMappings(): PathMappingSettings? {
        return tryAndCatch {
            val interpreter = PhpProjectConfigurationFacade.getInstance(project).interpreter
            // A local interpreter already sees host paths, so it needs no mapping.
            if (interpreter == null || !interpreter.isRemote) return@tryAndCatch null

            val manager = PhpRemoteInterpreterManager.getInstance() ?: return@tryAndCatch null
            manager.createPathMappings(project, interpreter.phpSdkAdditionalData)
        }
    }

    private fun composeVolumeMappings(): PathMappingSettings? {
        return tryAndCatch {
            val composeFile = DockerComposeLocator.findComposeFile(project)
                ?: return@tryAndCatch null
            val composeDir = composeFile.parent ?: return@tryAndCatch null
            val yamlFile = PsiManager.getInstance(project).findFile(composeFile)
                as? YAMLFile
                ?: return@tryAndCatch null

            // All volumes are collected into one settings object. If the compose file has no
            // volumes, this yields null instead of an empty mapping.
            DockerComposeParsingUtil.extractVolumeMappings(yamlFile)
                .fold(PathMappingSettings()) { settings, mapping ->
                    val hostResolved = resolveHostPath(mapping.hostPath, composeDir.path)
                    settings.apply {
                        addMapping(hostResolved, mapping.containerPath)
                    }
                }
                .takeIf { it.pathMappings.isNotEmpty() }
        }
    }

    /**
     * Resolves a volume `host` value relative to the docker-compose file directory.
     *   - `./logs`     → `./logs` resolved against composeDir
     *   - `../logs`    → `../logs` resolved against composeDir
     *   - `/var/logs`  → absolute path as-is
     */
    private fun resolveHostPath(host: String, composeDir: String): String {
        // For example, composeDir /home/app with host ../logs gives /home/logs, and ./logs gives
        // /home/app/logs.
        val resolved = if (host.startsWith("/")) host
            else Paths.get(composeDir).resolve(host).normalize().toString()
        return FileUtil.toSystemIndependentName(resolved)
    }

    /**
     * Executes [operation], catching any [Exception]s and rethrowing any `ProcessCanceledException`s.
     *
     * @return The result of [operation], or null if an [Exception] occurred during execution
     */
    private inline fun tryAndCatch(operation: () -> PathMappingSettings?): PathMappingSettings? {
        return try {
            operation()
        } catch (e: ProcessCanceledException) {
            // ProcessCanceledException is itself an Exception, so it must be caught first and
            // rethrown. Otherwise cancellation would be swallowed as a null result.
            throw e
        } catch (e: Exception) {
            null
        }
    }
}
