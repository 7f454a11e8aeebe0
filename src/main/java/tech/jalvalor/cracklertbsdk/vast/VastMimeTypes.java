package tech.jalvalor.cracklertbsdk.vast;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Fixed lists of MIME types treated as playable media or displayable images for VAST creatives.
 */
public abstract class VastMimeTypes {

    /**
     * Despite its name, this list also holds streaming manifest types (DASH, HLS) and audio-only
     * types.
     */
    public static final List<String> supportedVideoTypes = CollectionsKt.listOf(new String[]{
            "video/webm",
            "video/mp4",
            "video/3gpp",
            "application/dash+xml",
            "application/x-mpegurl",
            "audio/mp3",
            "audio/ogg",
            "audio/mp4"
    });

    /**
     * Only PNG, JPEG and WebP images are listed; GIF and SVG are not.
     */
    public static final List<String> supportedImageTypes = CollectionsKt.listOf(new String[]{
            "image/png",
            "image/jpeg",
            "image/webp"
    });
}
