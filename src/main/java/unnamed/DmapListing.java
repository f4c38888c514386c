package unnamed;

import java.util.ArrayList;

/**
 * A DMAP container tag, whose value is the tags in items.
 */
public final class DmapListing extends DmapField {
    public ArrayList items = new ArrayList();

    public DmapListing(String code, String name) {
        super(code, name);
    }
}
