package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Iterates either the values of a map (empty while no map is set) or the items of a list.
 *
 * @param <T> item type
 */
public final class IterableCollection<T> implements Iterable<T> {
    public Object source;
    public final int kind;// 0 for map, 1 for list


    /**
     * Starts in map mode with no source set, so iteration yields nothing until a map is assigned.
     */
    public IterableCollection(){
        kind = 0;
    }

    public IterableCollection(ArrayList<T> list){
        kind = 1;
        source = list;
    }


    @Override
    public Iterator<T> iterator(){
        switch (kind){
            case 0: {

                LinkedHashMap map = (LinkedHashMap) source;
                // Iterates in the map's insertion order.
                if (map == null ) {return Collections.emptyIterator();  }
                return  (Iterator<T>)map.values().iterator();// 线程不安全
            }
            default:
                // Any kind other than 0 treats the source as an ArrayList.
                return ((ArrayList<T>)source).iterator();
        }
    }
}
