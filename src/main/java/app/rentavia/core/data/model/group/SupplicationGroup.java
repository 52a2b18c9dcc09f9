/*
 * Describes one supplication group by its numeric id and the resource ids of its texts, audio
 * files, title and references. All fields are final and set only by the constructor. Every getter
 * returns one of these five values unchanged, and many are aliases of each other. A change to a
 * field's meaning therefore affects every alias that returns it.
 */
package app.rentavia.core.data.model.group;

/**
 * One group of supplications inside a category: its id (the DB type), its texts, audio files,
 * title and references. Callers read the same field under several getter names.
 */
public class SupplicationGroup {

    private final int id;
    private final int textsRes;
    private final int audiosRes;
    private final int titleRes;
    private final int referencesRes;

    public SupplicationGroup(int id, int textsRes, int audiosRes, int titleRes, int referencesRes) {
        this.id = id;
        this.textsRes = textsRes;
        this.audiosRes = audiosRes;
        this.titleRes = titleRes;
        this.referencesRes = referencesRes;
    }

    // The group id, also the list type and favorite id of its rows.
    public int getId() {
        return id;
    }

    /**
     * getGroupId, getFavoriteId, getTypeId and getItemId all return the same id.
     */
    public int getGroupId() {
        return id;
    }

    public int getFavoriteId() {
        return id;
    }

    public int getTypeId() {
        return id;
    }

    public int getItemId() {
        return id;
    }

    // The texts array.
    public int getTextsArrayRes() {
        return textsRes;
    }

    /**
     * getTextsArrayId, getArrayRes and getItemsRes all return the same texts array resource.
     */
    public int getTextsArrayId() {
        return textsRes;
    }

    public int getArrayRes() {
        return textsRes;
    }

    public int getItemsRes() {
        return textsRes;
    }

    // The audio file names array.
    public int getAudiosArrayRes() {
        return audiosRes;
    }

    /**
     * getAudiosArrayId and getAudioFilesArrayRes return the same audio array resource.
     */
    public int getAudiosArrayId() {
        return audiosRes;
    }

    public int getAudioFilesArrayRes() {
        return audiosRes;
    }

    // The title string.
    public int getTitleRes() {
        return titleRes;
    }

    /**
     * getTitleId, getHeaderId, getItemRes and getGroupTitleRes all return the same title resource,
     * despite their differing names.
     */
    public int getTitleId() {
        return titleRes;
    }

    public int getHeaderId() {
        return titleRes;
    }

    public int getItemRes() {
        return titleRes;
    }

    public int getGroupTitleRes() {
        return titleRes;
    }

    // The references array, -1 when there is none.
    public int getReferencesArrayRes() {
        return referencesRes;
    }

    /**
     * Returns the references array too, including -1 when there is none, so callers must test for
     * -1 before loading it.
     */
    public int getResourcesArrayId() {
        return referencesRes;
    }
}
