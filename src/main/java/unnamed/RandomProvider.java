/*
 * Returns the Random held by its RandomThreadLocal, cast from the stored Object.
 */
package unnamed;

import java.util.Random;

public final class RandomProvider extends PlatformRandom {
    public final RandomThreadLocal randoms = new RandomThreadLocal(0);

    @Override
    public final Random getRandom() {
        Object random = this.randoms.get();
        return (Random) random;
    }
}
