/*
 * Converts a JSON array string into a Toc. Each element is an object with "name", "target" (four
 * integer position indices), "targetIdentifier" and an optional "children" array of the same
 * shape, parsed recursively. Any JSONException is logged and null is returned, so one malformed
 * entry discards the whole table.
 */
package fi.selbenix.booklibraryui.books;

import fi.selbenix.common.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TocParser {

    static Toc parseTocFromJSONString(String jsonString) {
        try {
            JSONArray topLevelEntriesJSONArray = new JSONArray(jsonString);
            List<TocEntry> topLevelEntries = TocParser.parseTOCEntries(topLevelEntriesJSONArray);
            return new Toc(topLevelEntries);
        } catch (JSONException e) {
            Log.error("Parsing TOC failed.", e);
        }
        return null;
    }

    /**
     * A null array, from a missing "children" key, produces an empty list, so leaf entries get an
     * empty children list rather than null.
     */
    private static List<TocEntry> parseTOCEntries(JSONArray jsonArray) throws JSONException {
        List<TocEntry> tocEntries = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // getString throws when the key is missing, so "name" and "targetIdentifier" are
                // required in every entry.
                String title = jsonObject.getString("name");

                JSONObject targetJSONObject = jsonObject.getJSONObject("target");
                PositionMarker target = parsePositionMarker(targetJSONObject);

                String targetIdentifier = jsonObject.getString("targetIdentifier");

                // optJSONArray returns null when the key is absent or not an array.
                JSONArray childrenArray = jsonObject.optJSONArray("children");
                List<TocEntry> children = TocParser.parseTOCEntries(childrenArray);

                TocEntry tocEntry = new TocEntry(title, target, targetIdentifier, children);
                tocEntries.add(tocEntry);
            }
        }

        return tocEntries;
    }

    /**
     * All four keys are required integers; a missing or non-numeric value throws JSONException.
     */
    private static PositionMarker parsePositionMarker(JSONObject jsonObject) throws JSONException {
        int chapterIndex = jsonObject.getInt("chapterIndex");
        int paragraphIndex = jsonObject.getInt("paragraphIndex");
        int spanIndex = jsonObject.getInt("spanIndex");
        int characterIndex = jsonObject.getInt("characterIndex");
        return new PositionMarker(chapterIndex, paragraphIndex, spanIndex, characterIndex);
    }
}
