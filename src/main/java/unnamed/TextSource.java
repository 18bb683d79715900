package unnamed;

/**
 * Source of a text range.
 */
public interface TextSource
{
}
