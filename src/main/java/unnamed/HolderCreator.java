/*
 * One method whose holder comes back as an Object, so callers cast it.
 */
package unnamed;

/**
 * Creates the page holder ({@link com.qualaza.epaper.widget.ConvenientBanner.Holder}) of each
 * page a ConvenientBanner shows.
 */
public interface HolderCreator {
    Object createHolder();
}
