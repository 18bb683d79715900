package unnamed;

/**
 * A running fetch of the image cache; none is ever started.
 */
final class ImageFetchTask {
}
