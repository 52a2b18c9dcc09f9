/*
 * Holds a list's rows as six parallel lists, where row i is read at index i in each list. The
 * lists must therefore stay the same length and order, except references, which may be empty.
 * Nothing here checks the lengths.
 */
package app.rentavia.core.data.model.group;

import java.util.ArrayList;

/**
 * The rows of a list as parallel lists: text, audio file, index in its group, group id, group
 * title and reference. references may be empty when the groups have none.
 */
public class SupplicationData {

    private final ArrayList<String> texts;
    private final ArrayList<String> audios;
    private final ArrayList<Integer> ids;
    private final ArrayList<Integer> favs;
    private final ArrayList<String> typeTexts;
    private final ArrayList<String> references;

    public SupplicationData(ArrayList<String> texts, ArrayList<String> audios, ArrayList<Integer> ids,
                            ArrayList<Integer> favs, ArrayList<String> typeTexts,
                            ArrayList<String> references) {
        // The constructor stores the caller's lists themselves, and the getters hand out those
        // same lists, so changes made through either side affect both.
        this.texts = texts;
        this.audios = audios;
        this.ids = ids;
        this.favs = favs;
        this.typeTexts = typeTexts;
        this.references = references;
    }

    public ArrayList<String> getTexts() {
        return texts;
    }

    public ArrayList<String> getAudios() {
        return audios;
    }

    /**
     * Returns the same list as getAudios.
     */
    public ArrayList<String> getAudioFiles() {
        return audios;
    }

    /**
     * Returns the same list as getAudios.
     */
    public ArrayList<String> getAudioUrls() {
        return audios;
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }

    public ArrayList<Integer> getFavs() {
        return favs;
    }

    public ArrayList<String> getTypeTexts() {
        return typeTexts;
    }

    /**
     * Returns the same list as getTypeTexts.
     */
    public ArrayList<String> getTypes() {
        return typeTexts;
    }

    /**
     * May be empty when the groups have none, so indexing it by row needs a size check first.
     */
    public ArrayList<String> getReferences() {
        return references;
    }
}
