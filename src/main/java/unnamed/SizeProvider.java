package unnamed;

public interface SizeProvider extends ClassFactory {
    /**
     * The only member added to ClassFactory; implementations return an int measure.
     */
    int measure(Options view);
}
