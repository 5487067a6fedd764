/**
 * Empty public class with no fields, methods or declared constructor.
 */
public class Placeholder {
}
