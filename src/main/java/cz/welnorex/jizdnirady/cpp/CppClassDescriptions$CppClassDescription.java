/*
 * Parcelable record of an id, a text, a plugin string and an int lang, all fixed at construction.
 * One constructor takes the values directly and the other restores them from a parcel in the order
 * save writes them, so a saved description reads back field for field.
 */
package cz.welnorex.jizdnirady.cpp;

import apidata.ParcelReader;
import apidata.ParcelWriter;
import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

public class CppClassDescriptions$CppClassDescription extends ApiBase$ApiParcelable {
    public static final String FOOTER = "***FOOTER***";
    public static final String HEADER = "***HEADER***";
    public static final ParcelableCreator CREATOR = new CppParcelCreators(1);

    private final String id;
    private final String text;
    private final String plugin;
    private final int lang;

    public CppClassDescriptions$CppClassDescription(String id, String text, String plugin, int lang) {
        this.id = id;
        this.text = text;
        this.plugin = plugin;
        this.lang = lang;
    }

    /**
     * Field order here must match save: id, text, plugin, then lang; reordering either side
     * misreads every later value.
     */
    public CppClassDescriptions$CppClassDescription(ParcelReader reader) {
        this.id = reader.readString();
        this.text = reader.readString();
        this.plugin = reader.readString();
        this.lang = reader.readInt();
    }

    public String getId() {
        return id;
    }

    public int getLang() {
        return lang;
    }

    public String getPlugin() {
        return plugin;
    }

    public String getText() {
        return text;
    }

    @Override
    public void save(ParcelWriter writer, int i) {
        writer.write(this.id);
        writer.write(this.text);
        writer.write(this.plugin);
        writer.write(this.lang);
    }
}
