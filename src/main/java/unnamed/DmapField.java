package unnamed;

/**
 * One DMAP (DAAP) tag: a four-letter code and a text value, as AirPlay receivers take track
 * metadata. name is the tag's long name, for logs only.
 */
public class DmapField {
    public final String code;
    public final String name;
    public String value;

    public DmapField(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
