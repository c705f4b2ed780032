/*
 * Gson model of one recommendations list: recommended ids plus its title.
 */
package fi.selbenix.booklibraryui.recommendations

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid

data class Recommendations(
    @SerializedName("recommendations") val recommendations: List<Guid>,
    @SerializedName("title") val title: String
)
