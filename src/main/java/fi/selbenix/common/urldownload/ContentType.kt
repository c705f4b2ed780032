/*
 * Names two request body encodings and their MIME type strings.
 */
package fi.selbenix.common.urldownload

enum class ContentType {
    JSON, FORM;

    val typeName: String get() {
        return when (this) {
            JSON -> "application/json"
            FORM -> "application/x-www-form-urlencoded"
        }
    }
}
