package app.view;

/**
 * Switches the status and navigation bar icons between light and dark; one subclass per API
 * level range.
 */
public abstract class SystemBarController {
    /** True asks for dark icons on a light status bar. */
    public abstract void setLightStatusBars(boolean light);

    /** True asks for dark icons on a light navigation bar. */
    public abstract void setLightNavigationBars(boolean light);
}
