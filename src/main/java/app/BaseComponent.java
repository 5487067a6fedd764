package app;

/**
 * Empty base of the components in app.services.internal.
 */
public class BaseComponent {
}
