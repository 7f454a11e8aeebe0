package tech.jalvalor.cracklertbsdk.vast

internal class RetryLambda(
    private val controller: VastParser,
) {
    // Parses again until it succeeds or five attempts have been made
    suspend fun invoke(): VastAd? {
        // At a depth of five or more, nothing is parsed and the current ad is returned.
        if (controller.depth >= 5) return controller.ad
        while (controller.parse(controller).not()) {
            controller.depth++
            if (controller.depth >= 5) return controller.ad
        }
        return controller.ad
    }
}
