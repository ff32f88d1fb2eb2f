package app.access;

/**
 * Node info a provider hands out for a virtual view.
 */
public class Alternative {
}
