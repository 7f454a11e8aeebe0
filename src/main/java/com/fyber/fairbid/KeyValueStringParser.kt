/*
 * Turns brace-wrapped text into maps without a JSON parser. Each function strips the braces,
 * splits at commas chosen by a lookahead, drops blank pieces and splits each piece at its first
 * colon. Pieces without a colon are dropped, and input that is not wrapped in braces gives an
 * empty result.
 */
package com.fyber.fairbid

internal abstract class KeyValueStringParser {

    companion object {
        /**
         * Splits only at commas followed by a quote or by word=". For example, {"a":x,y,"b":z}
         * gives the keys "a" and "b", with their quotes kept, and the lists [x, y] and [z].
         */
        fun parseEvents(eventsString: String): Map<String, List<String>> =
            if (eventsString.startsWith("{") && eventsString.endsWith("}")) {
                eventsString
                    .removeSurrounding("{", "}")
                    .split(",(?=\\w+=\"|\")".toRegex())
                    .filter { it.isNotBlank() }
                    .mapNotNull {
                        val (key, value) = it.split(":", limit = 2)
                            .takeIf { list -> list.size == 2 }
                            ?: return@mapNotNull null
                        key.trim() to value.trim().split(",").filter { filterIt -> filterIt.isNotBlank() }
                    }.toMap()
            } else {
                emptyMap()
            }

        /**
         * Insertion order is kept, and a repeated key keeps its first position but takes the last
         * value. The split needs a quote, a word and then a colon, so {x:1,y:2} stays one piece
         * with key x and value 1,y:2.
         */
        fun parseJsonMap(jsonString: String): LinkedHashMap<String, String> {
            val jsonMap = LinkedHashMap<String, String>()
            if (jsonString.startsWith("{") && jsonString.endsWith("}")) {
                jsonString
                    .removeSurrounding("{", "}")
                    .split(",(?=\\w+=\"|\"\\w+:)".toRegex())
                    .filter { it.isNotBlank() }
                    .mapNotNull {
                        val (key, value) = it.split(":", limit = 2)
                            .takeIf { list -> list.size == 2 }
                            ?: return@mapNotNull null
                        jsonMap[key.trim()] = value.trim()
                    }
            }
            return jsonMap
        }

        fun parseKeyValues(keyValueString: String): Map<String, String> {
            return if (keyValueString.startsWith("{") && keyValueString.endsWith("}")) {
                keyValueString
                    .removeSurrounding("{", "}")
                    .split(",(?=\\w+=\"|\"\\w+:)".toRegex())
                    .filter { it.isNotBlank() }
                    .mapNotNull { pair ->
                        val (key, value) = pair.split(":", limit = 2)
                            .takeIf { it.size == 2 } ?: return@mapNotNull null
                        // When a key repeats, toMap keeps the last value.
                        key.trim() to value.trim()
                    }.toMap()
            } else {
                emptyMap()
            }
        }
    }
}
