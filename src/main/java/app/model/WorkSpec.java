package app.model;

/**
 * A piece of work, known by its id.
 */
public class WorkSpec {
    public String id;
}
