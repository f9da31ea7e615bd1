/**
 * Child entry of an EntryRecord; it holds nothing.
 */
public final class Element {
}
