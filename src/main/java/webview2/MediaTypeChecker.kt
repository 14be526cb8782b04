/*
 * Classifies file chooser accept types as media. isMediaOnly needs every entry to be media, while
 * acceptsMediaType needs just one entry matching the given kind.
 */
package webview2

import com.pridalio.android.gamebase.webview.uploader.MediaType

/**
 * Matches file chooser accept types against media MIME prefixes and known media file extensions.
 */
object MediaTypeChecker {
    private val mediaTypePrefixes = setOf("audio", "image", "video")

    private val imageExtensions = setOf(
        ".avif", ".bmp", ".gif", ".ico",
        ".jpeg", ".jpg", ".png", ".svg",
        ".tif", ".tiff", ".webp"
    )

    private val videoExtensions = setOf(
        ".avi", ".mp4", ".mpeg", ".ogv",
        ".ts", ".webm", ".3gp", ".3g2"
    )

    private val audioExtensions = setOf(
        ".aac", ".mid", ".midi", ".mp3",
        ".mpeg", ".oga", ".opus", ".wav",
        ".weba", ".3gp", ".3g2"
    )

    /**
     * Union of the three sets; .mpeg, .3gp and .3g2 appear in both the video and audio sets.
     */
    private val allMediaExtensions =
        imageExtensions + videoExtensions + audioExtensions

    fun isMediaOnly(acceptTypes: Array<String>): Boolean {
        // An empty array returns true, since all holds vacuously. An entry with a slash is judged
        // by its prefix alone, so image/png passes and text/plain fails. An entry with only a dot
        // must match an extension exactly, so .PNG fails.
        return acceptTypes.all { type ->
            when {
                // MIME type (e.g., image/*, video/mp4)
                type.contains("/") -> {
                    val prefix = type.substringBefore("/")
                    prefix in mediaTypePrefixes
                }
                // Extension type (e.g., .png, .jpg)
                type.contains(".") -> type in allMediaExtensions
                // Invalid type
                else -> false
            }
        }
    }

    fun acceptsMediaType(acceptTypes: Array<String>, targetType: MediaType): Boolean {
        val (extensions, prefix) = when (targetType) {
            MediaType.IMAGE -> imageExtensions to "image"
            MediaType.VIDEO -> videoExtensions to "video"
            MediaType.AUDIO -> audioExtensions to "audio"
        }

        return acceptTypes.any { type ->
            when {
                type.contains("/") -> type.substringBefore("/") == prefix
                type.contains(".") -> type in extensions
                else -> false
            }
        }
    }
}
