/*
 * Persists a book's guid, optional source URL and archive version as a UTF-8 JSON object in a
 * DataStore. loadFromFile rebuilds an instance from the stored bytes, and save writes the current
 * fields back.
 */
package fi.selbenix.booklibraryui.books;

import fi.selbenix.common.Guid;
import fi.selbenix.common.Log;
import fi.selbenix.common.files.DataStore;

import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONObject;

class Metadata {
    private final Guid mGuid;
    private final DataStore mDataStore;
    private int mArchiveVersion;
    private URL mUrl;

    /**
     * Returns null when the store has no data, when Guid.newGuid yields null, or when any
     * exception occurs (such as bad JSON, a missing "guid" key or a malformed URL). Exceptions are
     * logged.
     */
    static Metadata loadFromFile(DataStore dataStore) {
        byte[] archiveJsonData = dataStore.read();
        if (archiveJsonData == null) {
            return null;
        }
        try {
            JSONObject archiveJson = new JSONObject(
                    new String(archiveJsonData,
                    Charset.forName("UTF-8")));
            Guid guid = Guid.newGuid(archiveJson.getString("guid"));
            if (guid == null) {
                return null;
            }
            URL url = null;
            // org.json's optString gives "" for a missing key, so an absent or empty "url" leaves
            // the URL null.
            String urlString = archiveJson.optString("url");
            if (urlString != null && urlString.length() > 0) {
                url = new URL(urlString);
            }
            Metadata metadata = new Metadata(guid, dataStore);
            if (url != null) {
                metadata.setUrl(url);
            }
            // optInt gives 0 for a missing key, so hasArchiveVersion is then false.
            metadata.setArchiveVersion(archiveJson.optInt("archiveVersion"));
            return metadata;
        } catch (Exception e) {
            Log.error("Reading book metadata failed.", e);
        }
        return null;
    }

    Metadata(Guid guid, DataStore dataStore) {
        mGuid = guid;
        mDataStore = dataStore;
        setArchiveVersion(0);
        setUrl(null);
    }

    Guid getGuid() { return mGuid; }

    void save() throws Exception {
        JSONObject metadataJson = new JSONObject();
        metadataJson.put("guid", mGuid.toString());
        // The key is omitted when there is no URL, which loadFromFile reads back as null.
        if (mUrl != null) {
            metadataJson.put("url", mUrl.toString());
        }
        metadataJson.put("archiveVersion", mArchiveVersion);
        byte[] metadataJsonData = metadataJson.toString().getBytes(Charset.forName("UTF-8"));
        mDataStore.write(metadataJsonData);
    }

    void setArchiveVersion(int archiveVersion) {
        mArchiveVersion = archiveVersion;
    }

    int getArchiveVersion() {
        return mArchiveVersion;
    }

    /**
     * Any version of 0 or below counts as having no version.
     */
    boolean hasArchiveVersion() {
        return getArchiveVersion() > 0;
    }

    void setUrl(URL url) { mUrl = url; }

    URL getUrl() { return mUrl; }
}
